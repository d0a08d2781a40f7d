/*
 * Robolectric tests of downloading web GIFs, run against an in-process HttpServer on a free
 * loopback port. serve starts the server, points the app's search URL preference at it, walks to
 * the download page and waits for the first search. Each request's URI is logged in requests, so
 * the tests can wait on what the app actually fetched. The tests check that a found GIF is saved
 * byte for byte into GifMaker and opens in the editor, that a 500 or an HTML body fails without
 * saving anything, and that unbinding the download service mid-save keeps the earlier download.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.GifEditFragment;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.service.DownLoadPictureService;
import com.lordavia.gifmaker.utils.FileUtils;
import com.lordavia.gifmaker.utils.ImageSearcher;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * My GIFs -> download from the web, against a local server: its results page lists
 * "http://host/<keyword>.gif" for each keyword searched (a GIF), plus "error.gif" (status 500)
 * and "page.gif" (an HTML page).
 */
@RunWith(RobolectricTestRunner.class)
public class WebGifTest {

    /**
     * Written from the server's handler threads and read by the test thread, hence the
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Every .gif path answers with these bytes except page.gif; a saved download must equal them.
     */
    private byte[] gif;
    private MainActivity main;

    @Before
    public void serve() throws Exception {
        gif = makeGif();
        // Port 0 lets the system choose a free port, which the host string reads back after
        // binding.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Logged raw with its query, e.g. /images/async?async=content&q=gif&first=1&count=20,
            // so the waits can match an exact search page.
            requests.add(exchange.getRequestURI().toString());
            byte[] body = gif;
            // Only /error.gif gets 500, and its body is still the GIF bytes.
            int status = path.equals("/error.gif") ? 500 : 200;
            String type = "image/gif";
            if (path.equals("/images/async")) {
                StringBuilder page = new StringBuilder("<html>");
                // getQuery returns the decoded query, so q=funny%20cat yields "funny cat", which
                // is split into two words below.
                String q = exchange.getRequestURI().getQuery().replaceAll(".*q=([^&]*).*", "$1");
                // Each searched word plus error and page becomes one link, so the search "funny
                // cat" lists funny.gif, cat.gif, error.gif and page.gif in that order.
                for (String word : (q + " error page").split(" ")) {
                    // The m attribute holds HTML-escaped JSON whose murl is the full picture and
                    // whose turl is a thumbnail name.
                    page.append("<a m=\"{&quot;murl&quot;:&quot;").append(host).append('/').append(word)
                            .append(".gif&quot;,&quot;turl&quot;:&quot;x.jpg&quot;}\"></a>");
                }
                body = page.toString().getBytes("UTF-8");
                type = "text/html";
            } else if (path.equals("/page.gif")) {
                body = "<html>moved</html>".getBytes("UTF-8");
                type = "text/html";
            }
            exchange.getResponseHeaders().add("Content-Type", type);
            // Giving the exact body length sends a fixed-length response rather than a chunked
            // one.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The preference is written with commit before the app starts, so the search page already
        // reads the local URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ImageSearcher.SEARCH_URL, host + "/images/async").commit();

        main = AppHost.start();
        AppHost.click(main, R.id.my_gif);
        AppHost.click(main, R.id.btn_down);
        // The page opens with a search for the type word itself
        AppHost.until(() -> requests.contains("/images/async?async=content&q=gif&first=1&count=20") && shown(R.id.content));
    }

    @After
    public void stop() {
        // Stops with no delay, releasing this test's port before the next test binds its own.
        server.stop(0);
    }

    @Test
    public void foundGifIsDownloadedIntoMyGifsAndOpens() throws Exception {
        ((EditText) main.findViewById(R.id.key)).setText("funny cat");
        AppHost.click(main, R.id.choose_ok);
        // The logged request carries the space percent-encoded as %20.
        AppHost.until(() -> requests.contains("/images/async?async=content&q=funny%20cat&first=1&count=20") && shown(R.id.content));
        // The grid shows the server's pictures (their thumbnails are fetched) and "get more" last
        RecyclerView grid = main.findViewById(R.id.gif_list);
        AppHost.until(() -> requests.contains("/funny.gif") && requests.contains("/cat.gif"));
        // Four links (funny, cat, error, page) plus the get-more row.
        assertEquals(5, grid.getAdapter().getItemCount());
        grid.getChildAt(4).findViewById(R.id.text_get_more).performClick();
        // The second page asks from first=21, twenty past the first page.
        AppHost.until(() -> requests.contains("/images/async?async=content&q=funny%20cat&first=21&count=20") && shown(R.id.content));
        // The second page adds four more links: 8 pictures plus the get-more row.
        assertEquals(9, grid.getAdapter().getItemCount());

        // Row 1 is cat.gif, a valid GIF.
        grid.getChildAt(1).findViewById(R.id.gif_thumbnail).performClick();
        AppHost.idle(500);
        assertTrue(shown(R.id.Dialog));
        AppHost.click(main, R.id.DownLoad);
        // Waits for the dialog shown once the download has finished.
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.download_finish), ShadowToast.getTextOfLatestToast());

        // Exactly one GIF sits in GifMaker, and its bytes equal the served file, so it was stored
        // unchanged.
        List<Photo> saved = MediaStoreUtils.queryGifs("GifMaker");
        assertEquals(1, saved.size());
        assertArrayEquals(gif, read(saved.get(0).getUri()));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the saved GIF in the editor, whose arguments carry the
        // media-store URI under _uri.
        assertTrue(AppHost.top(main) instanceof GifEditFragment);
        assertEquals(saved.get(0).getUri(), AppHost.top(main).getArguments().getParcelable("_uri"));
    }

    @Test
    public void failedDownloadsTellTheUserAndOpenNothing() throws Exception {
        // error.gif: the server answers 500, the download fails and nothing is saved
        download(1);
        // In the first search's list (gif, error, page), row 1 is error.gif; the wait ends when
        // the error toast appears.
        AppHost.until(() -> main.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        // Images are queried as well, so not even a non-GIF row may be left behind.
        assertEquals(0, MediaStoreUtils.queryImages("GifMaker").size());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // After the failure, a tap on BlurredPic must leave the preview dialog hidden.
        AppHost.click(main, R.id.BlurredPic);
        assertTrue(!shown(R.id.Dialog));
        // page.gif: an HTML page, which is no picture: it fails the same way
        ShadowToast.reset();
        // Row 2 of the same list is page.gif, whose body is HTML.
        download(2);
        AppHost.until(() -> main.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, MediaStoreUtils.queryImages("GifMaker").size());
        assertEquals(0, MediaStoreUtils.queryGifs(null).size());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Opens the preview by tapping a result's thumbnail, lets it settle, then presses its download
     * button; the position counts from the grid's first visible child.
     */
    private void download(int position) {
        RecyclerView grid = main.findViewById(R.id.gif_list);
        grid.getChildAt(position).findViewById(R.id.gif_thumbnail).performClick();
        AppHost.idle(500);
        AppHost.click(main, R.id.DownLoad);
    }

    private boolean shown(int id) {
        return shown(main.findViewById(id));
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static byte[] read(Uri uri) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return FileUtils.readAllBytes(in);
        }
    }

    /**
     * Two 8x8 frames of different colours, encoded by the app's own GifEncoder, give the server a
     * real animated GIF to serve.
     */
    private static byte[] makeGif() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        for (int colour : new int[]{0xFFCC3333, 0xFF3366CC}) {
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colour);
            encoder.addFrame(frame);
        }
        encoder.finish();
        return out.toByteArray();
    }

    @Test
    public void unbindingWhileASecondDownloadIsSavedKeepsTheFirst() throws Exception {
        // Row 0 of the first search is gif.gif, a valid GIF.
        download(0);
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog finished = ShadowDialog.getLatestDialog();
        // The first download's URI, kept for comparison once the second download exists.
        Uri first = MediaStoreUtils.queryGifs("GifMaker").get(0).getUri();
        finished.dismiss();
        // Android calls onUnbind when the app's last client unbinds: here while the second download
        // is being saved, as its row reaches the media store.
        DownLoadPictureService service = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "downloadService"), "this$0");
        ContentResolver resolver = main.getContentResolver();
        // With a null handler, onChange runs on the notifying thread, at the moment the second
        // download's row is inserted.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Unregistering first makes the unbind happen once, on the first change only.
                resolver.unregisterContentObserver(this);
                service.onUnbind(new Intent(main, DownLoadPictureService.class));
            }
        });
        download(0);
        // The second download counts as done once a dialog other than the dismissed first one is
        // shown.
        AppHost.until(() -> ShadowDialog.getLatestDialog() != finished);
        List<Photo> saved = MediaStoreUtils.queryGifs("GifMaker");
        assertEquals(2, saved.size());
        // Both downloads are stored, and the second entry of the query is still the first
        // download's URI, so the unbind did not remove it.
        assertEquals(first, saved.get(1).getUri());
    }
}
