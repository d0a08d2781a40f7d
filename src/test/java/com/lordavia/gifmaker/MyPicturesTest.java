/*
 * Robolectric tests for the My pictures screen. Each test writes small one-colour PNGs into shared
 * storage and registers them in MediaStore with chosen date_added values. It then opens the grid
 * or the pager from the home screen and reads back the colour each view draws. The picture helper
 * creates the data, colour and grid turn what is on screen into comparable colour lists, and
 * inMediaStore checks whether a row survived a delete. The assertions expect only the
 * GifMaker_Export folder to be listed, newest date_added first.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.PicPagerFragment;
import com.lordavia.gifmaker.component.fragment.PictureFragment;
import com.lordavia.gifmaker.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My pictures: the grid of MediaStore's GifMaker_Export folder and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class MyPicturesTest {

    /** A tiny one-colour PNG in Pictures/folder, registered in MediaStore with its date_added. */
    private static Uri picture(String folder, int colour, long added) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        // The file name is the colour in hex, so one colour maps to one file per folder. The third
        // test relies on this to find the yellow file again and overwrite it.
        File file = new File(dir, Integer.toHexString(colour) + ".png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // date_added is the only value the tests vary to fix the order. For example, 300, 200 and
        // 100 are expected to show in that order, newest first.
        values.put(MediaStore.Images.Media.DATE_ADDED, added);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The colour in the middle of what the image view shows, or 0 while it shows nothing. */
    private static int colour(View view) {
        Drawable drawable = ((ImageView) view.findViewById(R.id.pic)).getDrawable();
        // A missing drawable counts as 0, which grid reads as "not loaded yet". A fully
        // transparent centre pixel also gives 0 and would be read the same way.
        if (drawable == null) {
            return 0;
        }
        // The drawable is rendered at its intrinsic size and its centre pixel is sampled. A scaled
        // or cropped thumbnail of a one-colour picture therefore still yields that colour.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colours of the grid's cells, in order, once their thumbnails have loaded. */
    private static List<Integer> grid(Fragment top) {
        RecyclerView list = top.getView().findViewById(R.id.pictrueList);
        List<Integer> colours = new ArrayList<>();
        // Polls up to 50 times, calling AppHost.idle(100) each round, until the list has at least
        // one child and no cell reports 0. After 50 rounds it returns the last reading, so a stuck
        // load fails the equality assertion with the partial list shown.
        for (int wait = 0; wait < 50 && (colours.isEmpty() || colours.contains(0)); wait++) {
            AppHost.idle(100);
            // Cleared each round so the result reflects only the last pass over the children.
            colours.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                colours.add(colour(list.getChildAt(i)));
            }
        }
        return colours;
    }

    private static boolean inMediaStore(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // moveToFirst is true only when the query returned a row, so a deleted picture's URI
            // gives false.
            return cursor.moveToFirst();
        }
    }

    @Test
    public void gridListsTheExportedPicturesOnlyFromTheFirstVisit() throws Exception {
        MainActivity main = AppHost.start();
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.click(main, R.id.myphoto);
        AppHost.grantRequestedPermissions(main);
        Fragment top = AppHost.top(main);
        assertTrue(top instanceof PictureFragment);
        assertEquals(View.VISIBLE, top.getView().findViewById(R.id.tv_nopic).getVisibility());

        // Going back to home before inserting makes the second click open the grid anew, and it
        // must then list the new rows.
        main.onBackPressed();
        picture("GifMaker_Export", Color.RED, 100);
        // The green picture sits in GifMaker, not GifMaker_Export, so it must be absent. Blue
        // (300) precedes red (100).
        picture("GifMaker", Color.GREEN, 200);
        picture("GifMaker_Export", Color.BLUE, 300);
        AppHost.click(main, R.id.myphoto);
        top = AppHost.top(main);
        assertEquals(View.GONE, top.getView().findViewById(R.id.tv_nopic).getVisibility());
        assertEquals(Arrays.asList(Color.BLUE, Color.RED), grid(top));
    }

    /** Taps the viewer's delete and confirms it. */
    private static void deleteShownPicture(Fragment viewer) {
        viewer.getView().findViewById(R.id.btn_delete).performClick();
        // The short idle lets the confirmation dialog appear. The longer idle after confirming
        // lets the delete and the pager refresh finish.
        AppHost.idle(500);
        // The latest AlertDialog is taken to be the delete confirmation; its positive button
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1000);
    }

    @Test
    public void viewerDeletesTheShownPictureAndSharesTheNextOne() throws Exception {
        MainActivity main = AppHost.start();
        // Dates 300, 200, 100 and 50 put the grid in the order red, green, blue, yellow. Cell 1 is
        // therefore green, and uris[1] is its row.
        Uri[] uris = {picture("GifMaker_Export", Color.RED, 300), picture("GifMaker_Export", Color.GREEN, 200),
                picture("GifMaker_Export", Color.BLUE, 100), picture("GifMaker_Export", Color.YELLOW, 50)};
        AppHost.click(main, R.id.myphoto);
        Fragment grid = AppHost.top(main);
        RecyclerView list = grid.getView().findViewById(R.id.pictrueList);
        list.getChildAt(1).findViewById(R.id.pic).performClick();
        Fragment viewer = AppHost.top(main);
        assertTrue(viewer instanceof PicPagerFragment);
        ViewPager pager = viewer.getView().findViewById(R.id.pic_pager);
        // The pager must open at the tapped grid position.
        assertEquals(1, pager.getCurrentItem());

        deleteShownPicture(viewer);
        assertFalse(inMediaStore(uris[1]));
        assertTrue(inMediaStore(uris[0]) && inMediaStore(uris[2]));
        // Four pictures minus the deleted one leave three pages.
        assertEquals(3, pager.getAdapter().getCount());
        int shown = 0;
        // ViewPager keeps neighbouring pages as children. The one whose left edge equals scrollX
        // is on screen, and it must be blue, the page that moved into position 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = colour(pager.getChildAt(i));
            }
        }
        assertEquals(Color.BLUE, shown);

        viewer.getView().findViewById(R.id.btn_share).performClick();
        // Share starts a chooser. The actual ACTION_SEND intent is nested in its EXTRA_INTENT, and
        // its stream must be uris[2], the blue picture now shown.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uris[2], share.getParcelableExtra(Intent.EXTRA_STREAM));

        main.onBackPressed();
        // The grid must drop green and keep the other three in date order.
        assertEquals(Arrays.asList(Color.RED, Color.BLUE, Color.YELLOW), grid(AppHost.top(main)));
    }

    @Test
    public void viewerOpensAPictureThatCannotBeDecodedAndDeletesTheLastPage() throws Exception {
        MainActivity main = AppHost.start();
        picture("GifMaker_Export", Color.RED, 300);
        picture("GifMaker_Export", Color.GREEN, 200);
        picture("GifMaker_Export", Color.BLUE, 100);
        // Yellow has the oldest date (50), so it is last, at grid index 3.
        Uri broken = picture("GifMaker_Export", Color.YELLOW, 50);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker_Export");
        // The same hex name is overwritten with text bytes, so the MediaStore row stays but the
        // file no longer decodes as an image.
        try (FileOutputStream out = new FileOutputStream(new File(dir, Integer.toHexString(Color.YELLOW) + ".png"))) {
            out.write("no picture".getBytes("UTF-8"));
        }
        AppHost.click(main, R.id.myphoto);
        RecyclerView list = AppHost.top(main).getView().findViewById(R.id.pictrueList);
        list.getChildAt(3).findViewById(R.id.pic).performClick();
        Fragment viewer = AppHost.top(main);
        ViewPager pager = viewer.getView().findViewById(R.id.pic_pager);
        assertEquals(3, pager.getCurrentItem());

        deleteShownPicture(viewer);
        assertFalse(inMediaStore(broken));
        assertEquals(3, pager.getAdapter().getCount());
        // After the last page is deleted, three pages remain and the pager moves to index 2, the
        // new last page.
        assertEquals(2, pager.getCurrentItem());
    }
}
