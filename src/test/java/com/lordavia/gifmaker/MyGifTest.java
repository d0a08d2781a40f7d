/*
 * Exercises the My GIFs screen through AppHost. addGif writes real GIFs with GifEncoder into
 * Pictures/GifMaker and inserts only their path into MediaStore. Each test opens the list from the
 * home screen, switches between the template and local tabs, opens the paging viewer and works its
 * buttons and dialogs. It then checks the adapters' items as well as the files and MediaStore rows
 * left behind. Steps end with AppHost.idle or AppHost.until so that background loads and deletes
 * finish before the next check.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.GifEditFragment;
import com.lordavia.gifmaker.component.fragment.GifFragment;
import com.lordavia.gifmaker.component.fragment.GifFrameCountFragment;
import com.lordavia.gifmaker.component.fragment.GifViewPagerFragment;
import com.lordavia.gifmaker.component.fragment.PhotoFragment;
import com.lordavia.gifmaker.component.fragment.TemplateGridFragment;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.lordavia.gifmaker.utils.PreferenceUtils;
import com.lordavia.gifmaker.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My GIFs: the two tabs, the viewer's actions, the list's delete mode and the frame-count screen. */
@RunWith(RobolectricTestRunner.class)
public class MyGifTest {

    /** A GIF of solid frames in Pictures/GifMaker, registered in MediaStore as the camera app would. */
    private static File addGif(String name, int frames) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker");
        dir.mkdirs();
        File file = new File(dir, name);
        GifEncoder encoder = new GifEncoder();
        encoder.setFrameDelay(100);
        try (FileOutputStream out = new FileOutputStream(file)) {
            encoder.start(out);
            for (int i = 0; i < frames; i++) {
                Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                // Opaque, blue 0x60, with red 8 * i so frames can be told apart: frame 3 is
                // 0xFF180060, and frame 29 of 30 reaches red 232, still within a byte.
                frame.eraseColor(0xFF000000 | (i * 8) << 16 | 0x60);
                encoder.addFrame(frame);
            }
            encoder.finish();
        }
        ContentValues values = new ContentValues();
        // Only DATA is set; the rest of the row is left to MediaStore's defaults.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static List<String> paths(List<?> items) {
        List<String> paths = new ArrayList<>();
        for (Object item : items) {
            // A Photo's path may be a URI string or a plain path; Uri.parse then getPath handles
            // both, and only the file name is kept so comparisons ignore the folder.
            paths.add(new File(Uri.parse(((Photo) item).getPath()).getPath()).getName());
        }
        return paths;
    }

    private static PhotoFragment openMyGifs(MainActivity main) {
        AppHost.click(main, R.id.my_gif);
        return (PhotoFragment) AppHost.top(main);
    }

    private static Menu menu(PhotoFragment list) {
        return ((Toolbar) list.getView().findViewById(R.id.toolbar)).getMenu();
    }

    private static RecyclerView grid(Fragment tab) {
        // Each tab fragment's root view is its RecyclerView grid.
        return (RecyclerView) tab.getView();
    }

    private static void tap(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        AppHost.idle(500);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1000);
    }

    @Test
    public void tabsListTemplatesAndLocalGifsAndTheViewerActsOnTheShownGif() throws IOException {
        MainActivity main = AppHost.start();
        addGif("a.gif", 3);
        File b = addGif("b.gif", 5);
        PhotoFragment list = openMyGifs(main);

        // Templates first: the assets, no delete item; the local tab: MediaStore's GIFs, with it
        TemplateGridFragment templates = (TemplateGridFragment) list.getChildFragmentManager().getFragments().get(0);
        // The template tab lists the asset folder templete in the order AssetManager returns.
        assertEquals(Arrays.asList(main.getAssets().list("templete")), paths(templates.adapter.getItems()));
        assertEquals(3, grid(templates).getChildCount());
        assertFalse(menu(list).findItem(R.id.btn_delete).isVisible());
        ((TabLayout) list.getView().findViewById(R.id.tab)).getTabAt(1).select();
        AppHost.idle(500);
        // The delete item shows only while the local tab is selected.
        assertTrue(menu(list).findItem(R.id.btn_delete).isVisible());
        List<String> local = paths(list.localGifFragment.adapter.getItems());
        assertEquals(2, local.size());
        assertTrue(local.contains("a.gif") && local.contains("b.gif"));

        // b's cell opens the viewer on b
        grid(list.localGifFragment).getChildAt(local.indexOf("b.gif")).performClick();
        AppHost.idle(1000);
        Fragment viewer = AppHost.top(main);
        assertTrue(viewer instanceof GifViewPagerFragment);

        // A tap pauses the shown GIF, another plays it again
        GifImageView shown = null;
        // The pager keeps neighbouring pages alive; the one whose user-visible hint is set is the
        // page on screen.
        for (Fragment page : viewer.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                shown = ((GifFragment) page).gifView;
            }
        }
        shown.performClick();
        assertFalse(((GifDrawable) shown.getDrawable()).isPlaying());
        shown.performClick();
        assertTrue(((GifDrawable) shown.getDrawable()).isPlaying());

        tap(viewer, R.id.btn_info);
        // The info dialog is a support-library fragment found by its tag.
        View info = ((Fragment) main.getSupportFragmentManager().findFragmentByTag("GifInfoDialogFragment")).getView();
        assertEquals(b.getAbsolutePath(), ((TextView) info.findViewById(R.id.info_location)).getText().toString());
        // The size is the raw byte count followed by " B".
        assertEquals(b.length() + " B", ((TextView) info.findViewById(R.id.info_size)).getText().toString());
        assertEquals("40 x 30", ((TextView) info.findViewById(R.id.info_resolution)).getText().toString());
        assertEquals(main.getString(R.string.frames, 5), ((TextView) info.findViewById(R.id.info_frames)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        tap(viewer, R.id.btn_speed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        AppHost.idle(500);
        assertEquals(2, PreferenceUtils.readInt(main, "checkitem", 0));

        tap(viewer, R.id.btn_share);
        // Sharing goes through a chooser, so the real ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        // Kept so that the delete below can be checked against b's MediaStore row.
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);

        // Delete b: its row and file go, the viewer stays on a and the list shows only a
        tap(viewer, R.id.btn_delete);
        confirm();
        assertFalse(b.exists());
        // The shared URI now matches no row.
        try (Cursor row = main.getContentResolver().query(shared, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
        assertEquals(List.of("a.gif"), paths(list.localGifFragment.adapter.getItems()));

        // Deleting the last GIF closes the viewer, and the list reloads when it shows again
        tap(viewer, R.id.btn_delete);
        confirm();
        // The list is on top again; until waits for its reload to empty the local adapter.
        assertSame(list, AppHost.top(main));
        AppHost.until(() -> list.localGifFragment.adapter.getItems().isEmpty());
        assertEquals(0, MediaStoreUtils.queryGifs(null).size());
    }

    @Test
    public void editOpensTheEditorAndFrameCountKeeps12Of30SpreadInANewGif() throws IOException {
        MainActivity main = AppHost.start();
        File gif = addGif("thirty.gif", 30);
        PhotoFragment list = openMyGifs(main);
        ((TabLayout) list.getView().findViewById(R.id.tab)).getTabAt(1).select();
        AppHost.idle(500);
        grid(list.localGifFragment).getChildAt(0).performClick();
        AppHost.idle(1000);
        Fragment viewer = AppHost.top(main);

        tap(viewer, R.id.btn_edit);
        Fragment editor = AppHost.top(main);
        assertTrue(editor instanceof GifEditFragment);
        // The editor receives the GIF as a file URI under the argument _uri.
        assertEquals(Uri.fromFile(gif), editor.getArguments().getParcelable("_uri"));
        // Back leaves the editor for the viewer, whose frame-count button is tapped next.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        tap(AppHost.top(main), R.id.btn_framecount);
        Fragment frameCount = AppHost.top(main);
        assertTrue(frameCount instanceof GifFrameCountFragment);
        AppHost.idle(1000);
        SeekBar bar = frameCount.getView().findViewById(R.id.frame_progress);
        // The bar's maximum is the source GIF's 30 frames.
        assertEquals(30, bar.getMax());
        bar.setProgress(5);
        // A progress of 5 is read back as 10, so the screen does not keep a count that low.
        assertEquals(10, bar.getProgress());
        bar.setProgress(12);
        tap(frameCount, R.id.draw_ok);
        // The new GIF shows up as a second MediaStore GIF once the background save finishes.
        AppHost.until(() -> MediaStoreUtils.queryGifs(null).size() == 2);

        File saved = null;
        for (Photo photo : MediaStoreUtils.queryGifs(null)) {
            File file = new File(Uri.parse(photo.getPath()).getPath());
            // Whichever GIF is not the source is the one just saved.
            if (!file.equals(gif)) {
                saved = file;
            }
        }
        assertEquals("GifMaker", saved.getParentFile().getName());
        GifProcessor processor = new GifProcessor();
        processor.read(Files.readAllBytes(saved.toPath()));
        assertEquals(12, processor.getFrameCount());
        assertEquals(40, processor.getWidth());
        // Frames are red i * 8: the kept ones come from the start and the end of the GIF
        assertTrue((processor.getFrame(0).getPixel(0, 0) >> 16 & 0xFF) < 5 * 8);
        assertTrue((processor.getFrame(11).getPixel(0, 0) >> 16 & 0xFF) > 25 * 8);
        AppHost.idle(500);
        // After saving, the viewer is shown again.
        assertTrue(AppHost.top(main) instanceof GifViewPagerFragment);
    }

    @Test
    public void templatesOpenInTheEditorAndDeleteModeDeletesTheCheckedGifs() throws IOException {
        MainActivity main = AppHost.start();
        File a = addGif("a.gif", 2);
        File b = addGif("b.gif", 2);
        PhotoFragment list = openMyGifs(main);

        // A template's viewer keeps only edit; a swipe shows the next one, edit opens it
        TemplateGridFragment templates = (TemplateGridFragment) list.getChildFragmentManager().getFragments().get(0);
        grid(templates).getChildAt(0).performClick();
        AppHost.idle(1000);
        Fragment viewer = AppHost.top(main);
        // A template's viewer hides all five of these buttons, leaving edit.
        for (int id : new int[]{R.id.btn_info, R.id.btn_delete, R.id.btn_speed, R.id.btn_share, R.id.btn_framecount}) {
            assertEquals(View.GONE, viewer.getView().findViewById(id).getVisibility());
        }
        ((ViewPager) viewer.getView().findViewById(R.id.pager)).setCurrentItem(1);
        tap(viewer, R.id.btn_edit);
        Fragment editor = AppHost.top(main);
        assertTrue(editor instanceof GifEditFragment);
        // The editor gets the template on page 1, the second entry of templates.photos.
        assertEquals(Uri.parse(templates.photos.get(1).getPath()), editor.getArguments().getParcelable("_uri"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AppHost.idle(500);
        // Two backs: from the editor to the viewer, then from the viewer to the list.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertSame(list, AppHost.top(main));

        // Delete mode on the local tab: check b, delete, confirm
        ((TabLayout) list.getView().findViewById(R.id.tab)).getTabAt(1).select();
        AppHost.idle(500);
        List<String> local = paths(list.localGifFragment.adapter.getItems());
        // The first delete action enters delete mode, the cell tap checks b, and the second delete
        // action asks for confirmation.
        menu(list).performIdentifierAction(R.id.btn_delete, 0);
        AppHost.idle(500);
        grid(list.localGifFragment).getChildAt(local.indexOf("b.gif")).performClick();
        menu(list).performIdentifierAction(R.id.btn_delete, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        assertFalse(b.exists());
        assertTrue(a.exists());
        // Only b's file and row are gone; a remains in MediaStore and in the list.
        assertEquals(List.of("a.gif"), paths(MediaStoreUtils.queryGifs(null)));
        assertEquals(List.of("a.gif"), paths(list.localGifFragment.adapter.getItems()));
    }

    @Test
    public void cancellingTheDeleteConfirmDropsTheCheckedGifs() throws IOException {
        MainActivity main = AppHost.start();
        addGif("b.gif", 2);
        PhotoFragment list = openMyGifs(main);
        ((TabLayout) list.getView().findViewById(R.id.tab)).getTabAt(1).select();
        AppHost.idle(500);
        // Check b, delete, cancel the confirm
        menu(list).performIdentifierAction(R.id.btn_delete, 0);
        AppHost.idle(500);
        grid(list.localGifFragment).getChildAt(0).performClick();
        menu(list).performIdentifierAction(R.id.btn_delete, 0);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling must also clear the checked set.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(500);

        // Delete mode again with nothing checked: no confirm comes for the cancelled b
        menu(list).performIdentifierAction(R.id.btn_delete, 0);
        AppHost.idle(500);
        // Entering and leaving delete mode with nothing checked must open no new dialog, so the
        // latest dialog is still the cancelled confirm.
        menu(list).performIdentifierAction(R.id.btn_delete, 0);
        AppHost.idle(500);
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSpeedChosenOnAGifThatDoesNotDecodeIsNoError() throws IOException {
        MainActivity main = AppHost.start();
        File broken = addGif("broken.gif", 2);
        // Overwrites the file with bytes that are not a GIF while its MediaStore row stays.
        Files.write(broken.toPath(), new byte[]{'n', 'o', 't', ' ', 'a', ' ', 'G', 'I', 'F'});
        PhotoFragment list = openMyGifs(main);
        ((TabLayout) list.getView().findViewById(R.id.tab)).getTabAt(1).select();
        AppHost.idle(500);
        grid(list.localGifFragment).getChildAt(0).performClick();
        AppHost.idle(1000);
        tap(AppHost.top(main), R.id.btn_speed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppHost.idle(500);
        // EventBus catches what its subscribers throw and logs it under its own tag
        assertEquals(List.of(), ShadowLog.getLogsForTag("EventBus"));
    }
}
