/*
 * Robolectric tests for the photos-to-GIF flow. Each test seeds shared storage and MediaStore with
 * one-colour pictures in chosen folders and DATE_TAKEN values. It then walks from the home screen
 * to the album list, the photo picker and the editor by tapping rows and menu items. listOnTop
 * waits until a list reaches an expected row count, openAlbum combines the first two steps, and
 * chooseOption drives the editor's options dialogs. The saved GIF is checked by decoding its bytes
 * with GifProcessor.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.AlbumFragment;
import com.lordavia.gifmaker.component.fragment.GifEditFragment;
import com.lordavia.gifmaker.component.fragment.GifViewPagerFragment;
import com.lordavia.gifmaker.component.fragment.PhotoFragment;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos to GIF, from the home screen: albums, the photo picker, the editor and its save.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosToGifTest {

    /** A picture the device holds: its file under the shared storage and its MediaStore row. */
    private static String putPhoto(String folder, String name, int color, int width, int height, long taken) throws IOException {
        // The parent of the Pictures directory is the storage root, so folder is a path such as
        // DCIM/Camera or Pictures/GifMaker below it. The tests expect the album title to be the
        // last segment, for example Camera.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // DATE_TAKEN is the value the tests vary to set order. The picker is expected to list the
        // newest first.
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** The list of the screen on top, once it shows count rows. */
    private static RecyclerView listOnTop(MainActivity main, int listId, int count) {
        RecyclerView list = AppHost.top(main).getView().findViewById(listId);
        // Waits through AppHost.until for the count, then asserts it, so a timeout fails showing
        // expected and actual counts.
        AppHost.until(() -> list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static void tapRow(RecyclerView list, int position) {
        // The row at that adapter position must already be laid out, or
        // findViewHolderForAdapterPosition returns null. The idle lets the click's effects settle.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle(300);
    }

    /** Opens the album of that name from the home screen and returns the picker's grid. */
    private static RecyclerView openAlbum(MainActivity main, int albums, String name, int photos) {
        AppHost.click(main, R.id.photo_to_gif);
        RecyclerView list = listOnTop(main, R.id.list, albums);
        // Scans the first albums children by title and clicks each match. If nothing matches, the
        // PhotoFragment assertion below fails.
        for (int i = 0; i < albums; i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue(AppHost.top(main) instanceof PhotoFragment);
        return listOnTop(main, R.id.list, photos);
    }

    /** In the editor's options, the given tool (0 size, 1 frame rate) set to the given value. */
    private static void chooseOption(MainActivity main, int tool, String value) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 opens a list dialog of tools. Index tool is passed as both position and
        // id to pick size or frame rate.
        AppHost.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, tool, tool);
        AppHost.idle(300);
        // The value list lives in a DialogFragment found by its tag, and its rows are matched by
        // the text in tv_title.
        DialogFragment options = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OptionsDialogFragment");
        RecyclerView items = options.getDialog().findViewById(R.id.list);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (value.contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        AppHost.idle(300);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void twoPhotosOfAnAlbumBecomeAGifOfTwoFramesAtTheChosenSize() throws IOException {
        MainActivity main = AppHost.start();
        putPhoto("DCIM/Camera", "red.png", Color.RED, 800, 600, 1000);
        putPhoto("DCIM/Camera", "blue.png", Color.BLUE, 600, 800, 2000);
        RecyclerView grid = openAlbum(main, 1, "Camera", 2);
        // Blue has DATE_TAKEN 2000 and red 1000, so position 0 is blue and position 1 is red.
        tapRow(grid, 0); // blue, the newest
        tapRow(grid, 1);
        // action_save2 confirms the picker's selection and opens the editor with both frames.
        shadowOf(main).clickMenuItem(R.id.action_save2);

        assertTrue(AppHost.top(main) instanceof GifEditFragment);
        listOnTop(main, R.id.frame_list, 2);
        // The picker's confirm stays behind: it would add the photos again.
        assertEquals(0, ((Toolbar) AppHost.top(main).getView().findViewById(R.id.toolbar)).getMenu().size());
        chooseOption(main, 0, "300x400"); // half the first frame's 600x800
        // A rate of 5 is expected to give frame 0 a delay of 200, which is 1000 / 5.
        chooseOption(main, 1, "5");
        main.findViewById(R.id.btn_save).performClick();
        AppHost.until(() -> AppHost.top(main) instanceof GifViewPagerFragment);
        assertTrue(AppHost.top(main) instanceof GifViewPagerFragment);
        assertEquals(main.getString(R.string.msg_save_to_success), ShadowToast.getTextOfLatestToast());

        // Only rows with MIME type image/gif are counted. Exactly one must exist, the one the save
        // inserted.
        Cursor row = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/gif"}, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        File gif = new File(row.getString(0));
        row.close();
        // The GIF must land in Pictures/GifMaker.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker"), gif.getParentFile());
        GifProcessor decoder = new GifProcessor();
        try (FileInputStream in = new FileInputStream(gif)) {
            decoder.read(in.readAllBytes());
        }
        assertEquals(2, decoder.getFrameCount());
        assertEquals(300, decoder.getWidth());
        assertEquals(400, decoder.getHeight());
        assertEquals(200, decoder.getDelay(0));
        // The blue photo fills the frame; the red one (landscape) is fitted and centred on black.
        assertEquals(Color.BLUE, decoder.getFrame(0).getPixel(150, 200));
        // Red is 800x600, fitted into 300x400. The scale 300/800 = 0.375 makes it 300x225, centred
        // with about 87 rows of black above and below, so y=40 is black and y=200 is red.
        assertEquals(Color.RED, decoder.getFrame(1).getPixel(150, 200));
        assertEquals(Color.BLACK, decoder.getFrame(1).getPixel(150, 40));
    }

    @Test
    public void albumListGroupsPhotosByFolder() throws IOException {
        MainActivity main = AppHost.start();
        putPhoto("DCIM/Camera", "a.png", Color.RED, 8, 8, 1000);
        putPhoto("Download", "b.png", Color.GREEN, 8, 8, 2000);
        putPhoto("DCIM/Camera", "c.png", Color.BLUE, 8, 8, 3000);
        putPhoto("Pictures/GifMaker", "made.png", Color.BLACK, 8, 8, 4000); // the app's own output
        AppHost.click(main, R.id.photo_to_gif);
        assertTrue(AppHost.top(main) instanceof AlbumFragment);
        // Two albums are expected: Camera holding a and c, and Download holding b. The picture in
        // Pictures/GifMaker is excluded.
        RecyclerView list = listOnTop(main, R.id.list, 2);
        List<String> albums = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row is read as title, a space and subtitle, for example "Camera 2".
            albums.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        // Newest album first, each with its photo count.
        assertEquals(List.of("Camera 2", "Download 1"), albums);
    }

    @Test
    public void selectingAndUnselectingInThePickerKeepsTheCount() throws IOException {
        MainActivity main = AppHost.start();
        // Dates 3000, 2000 and 1000 make picker positions 0, 1 and 2 map to a, b and c.
        String first = putPhoto("DCIM/Camera", "a.png", Color.RED, 8, 8, 3000);
        putPhoto("DCIM/Camera", "b.png", Color.GREEN, 8, 8, 2000);
        String third = putPhoto("DCIM/Camera", "c.png", Color.BLUE, 8, 8, 1000);
        RecyclerView grid = openAlbum(main, 1, "Camera", 3);
        tapRow(grid, 0);
        tapRow(grid, 1);
        tapRow(grid, 2);
        // The second tap on position 1 unselects b, leaving a and c, so the count is 2.
        tapRow(grid, 1);
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop()); // one row of three
        // The action bar subtitle must be the item_selected string formatted with 2.
        assertEquals(main.getString(R.string.item_selected, 2), main.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_checked).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_checked).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_save2);
        List<String> picked = new ArrayList<>();
        for (Photo photo : main.getSelectedPhotos()) {
            picked.add(photo.getPath());
        }
        // Selected photos come back as file URIs in position order: a, then c.
        assertEquals(List.of("file://" + first, "file://" + third), picked);
    }

    @Test
    public void grantingStorageOnTheAlbumPageListsTheAlbums() throws IOException {
        MainActivity main = AppHost.start();
        putPhoto("DCIM/Camera", "a.png", Color.RED, 8, 8, 1000);
        // Storage is denied before the album page opens. Once the request is granted, the albums
        // must list without reopening the page.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.click(main, R.id.photo_to_gif);
        AppHost.grantRequestedPermissions(main);
        assertTrue(AppHost.top(main) instanceof AlbumFragment);
        listOnTop(main, R.id.list, 1);
    }
}
