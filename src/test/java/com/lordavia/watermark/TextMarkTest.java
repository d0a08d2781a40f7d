/*
 * Robolectric tests of text marks in the GIF editor. openEditor builds a two-frame GIF from two
 * planted photos and keeps its editor fragment, and openMarks switches to the editor's third tab,
 * where saved marks are listed. From there the tests create, apply, delete, rotate and animate
 * marks, then check the stickers, the tab title and the saved GIF. turn replaces main and editor
 * after each recreation, so the helpers read both fields at call time.
 */
package com.lordavia.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordavia.gifmaker.AppHost;
import com.lordavia.gifmaker.GifProcessor;
import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.GifEditFragment;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.component.fragment.TextMarkEditFragment;
import com.lordavia.watermark.component.fragment.TextMarkViewPagerFragment;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import lib.loader.cache.core.Loader;
import lib.loader.cache.core.LoaderProvider;
import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class TextMarkTest {
    /**
     * Set by openEditor and replaced by turn, so the helpers always use the current activity.
     */
    private MainActivity main;
    /**
     * The editor fragment on top after openEditor, looked up again by tag after each turn; tests
     * compare the top fragment to it by identity.
     */
    private GifEditFragment editor;

    @Test
    public void createdMarkIsSavedListedAndDrawnIntoTheSavedGif() throws Exception {
        openEditor();
        openMarks();
        // The edit menu item on the marks page opens an empty mark editor.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        AppHost.until(() -> AppHost.top(main) instanceof TextMarkEditFragment);
        ((EditText) find(R.id.tv_mark)).setText("Hi");
        // A bigger size, bold style and then red, so the rendered mark has red pixels to find and
        // differs from a plain render.
        find(R.id.radio_size_bigger).performClick();
        find(R.id.radio_text_style_bold).performClick();
        pickRed();
        shadowOf(main).clickMenuItem(R.id.action_save);
        // Saving returns to the same editor instance with one sticker added.
        AppHost.until(() -> AppHost.top(main) == editor && stickers().getChildCount() == 1);

        openMarks();
        RecyclerView list = find(R.id.list);
        // The text is compared after trim, so whitespace around it in the row does not matter.
        assertEquals("Hi", ((TextView) list.getChildAt(0).findViewById(R.id.tv_text)).getText().toString().trim());
        list.getChildAt(0).performClick();
        // Tapping the listed mark adds a second sticker and sets the title of tab 2 to its text.
        AppHost.until(() -> AppHost.top(main) == editor && stickers().getChildCount() == 2);
        assertEquals("Hi", tab2());
        // Sticker 1 is the one just applied from the list.
        Bitmap applied = ((StickerView) stickers().getChildAt(1)).getInnerBitmap();
        assertTrue(hasRed(applied));
        // Applied bold: not the plain render of the same mark
        TextMark plain = new Loader(LoaderProvider.get(main)).queryTextMarks().get(0);
        plain.setTextStyle(Typeface.NORMAL);
        assertFalse(applied.sameAs(plain.render(main)));
        // Both frames carry text marks: the strip shows the text badge on them, no sticker badge
        RecyclerView strip = editor.getView().findViewById(R.id.frame_list);
        for (int i = 0; i < 2; i++) {
            // findViewHolderForAdapterPosition needs the row laid out, so both frame rows are
            // expected on screen.
            View row = strip.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.text_info).getVisibility());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.sticker_info).getVisibility());
        }

        editor.getView().findViewById(R.id.btn_save).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker");
        // Waits until the GifMaker folder holds exactly one file and the editor has left the top.
        AppHost.until(() -> dir.list() != null && dir.list().length == 1 && !(AppHost.top(main) instanceof GifEditFragment));
        GifProcessor gif = new GifProcessor();
        gif.read(Files.readAllBytes(dir.listFiles()[0].toPath()));
        assertEquals(2, gif.getFrameCount());
        // Both frames show red, so the mark was drawn into every frame.
        assertTrue(hasRed(gif.getFrame(0)) && hasRed(gif.getFrame(1)));
    }

    @Test
    public void animatedMarkHandsTheEditorAGifOfTheRenderersFrames() throws Exception {
        // Marquee: one frame per character plus the unshifted one, in the preview as in the editor.
        assertEquals(4, animationPreview(1).getNumberOfFrames());
        // Saving an animated mark brings up a confirmation dialog, whose positive button is
        // pressed once it shows.
        shadowOf(main).clickMenuItem(R.id.action_save);
        AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The animated mark lands in the editor's gifStickers map, not only as a sticker view.
        AppHost.until(() -> AppHost.top(main) == editor && gifStickers().size() == 1);
        // "Hey" has 3 characters, so the editor's GIF sticker has 3 + 1 = 4 frames, the same count
        // as the preview.
        assertEquals(4, gifStickers().values().iterator().next().getNumberOfFrames());
    }

    @Test
    public void deletingAMarkRemovesItFromTheStore() throws Exception {
        openEditor();
        // The mark is written straight into the store, so the list opens with this one mark.
        Loader loader = new Loader(LoaderProvider.get(main));
        TextMark mark = new TextMark();
        mark.setText("Bye");
        loader.save(mark);
        openMarks();
        View remove = ((RecyclerView) find(R.id.list)).getChildAt(0).findViewById(R.id.img_remove);
        // The negative button comes first: the mark must survive a cancelled delete, and only the
        // positive button below removes it.
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A short idle lets the delete finish before the store is queried.
        AppHost.idle(300);
        assertEquals(1, loader.queryTextMarks().size());
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        assertEquals(0, loader.queryTextMarks().size());
    }

    @Test
    public void presetSubtitleGoesToTheEditorAsAStillMark() throws Exception {
        openEditor();
        openMarks();
        ((ViewPager) find(R.id.viewPager)).setCurrentItem(1);
        AppHost.idle(500);
        // Page 1 of the view pager holds the preset subtitles; the first one is clicked.
        ListView subtitles = find(R.id.listview);
        subtitles.performItemClick(subtitles.getChildAt(0), 0, 0);
        AppHost.until(() -> AppHost.top(main) == editor && stickers().getChildCount() == 1);
        // The tab title becomes the first preset's text, read from resources.
        assertEquals(main.getString(R.string.subtittle1), tab2());
        // A preset subtitle adds no entry to gifStickers, so it stays still.
        assertEquals(0, gifStickers().size());
    }

    /** Home -> photos to GIF -> the album -> both photos -> confirm: the editor with two frames. */
    private void openEditor() throws Exception {
        main = AppHost.start();
        // The photos are written as real PNGs under DCIM/Camera and registered in MediaStore, so
        // the photo picker lists them.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            // The frames are blue and green, so any red found later can only come from a mark.
            bitmap.eraseColor(i == 0 ? Color.BLUE : Color.GREEN);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("mime_type", "image/png");
            // Distinct datetaken values give the two photos separate capture times.
            values.put("datetaken", 1000L + i);
            main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        AppHost.click(main, R.id.photo_to_gif);
        // Following the path in the comment above, the first tap opens the album and the next two
        // pick its photos 0 and 1.
        tapRow(0);
        tapRow(0);
        tapRow(1);
        // action_save2 confirms the two chosen photos.
        shadowOf(main).clickMenuItem(R.id.action_save2);
        AppHost.until(() -> AppHost.top(main) instanceof GifEditFragment);
        editor = (GifEditFragment) AppHost.top(main);
    }

    /** The editor's text tab. */
    private void openMarks() {
        ((TabLayout) editor.getView().findViewById(R.id.tabs)).getTabAt(2).select();
        // Waits until the marks page is on top and its list has laid out at least one row.
        AppHost.until(() -> AppHost.top(main) instanceof TextMarkViewPagerFragment && list(find(R.id.list)) > 0);
    }

    /** The colour button, then a touch on the wheel's right edge (hue 0: red), then OK. */
    private void pickRed() {
        find(R.id.img_text_color).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The colour request uses request code 29, and the result is delivered back under that
        // request.
        assertEquals(29, request.requestCode);
        // The picker is built by hand from the intent main started, since the shadow only records
        // the request and does not launch it.
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, request.intent).setup().get();
        AppHost.idle(300);
        View wheel = picker.findViewById(R.id.color_picker_view);
        // Two pixels in from the right edge at half height is the point the comment above gives as
        // hue 0, red.
        float x = wheel.getWidth() - 2, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        picker.findViewById(R.id.btn_ok).performClick();
        // The picker's result code and intent are passed to main as its activity result.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.idle(300);
    }

    private void tapRow(int position) {
        // Waits until the list has more children than position, so getChildAt(position) returns a
        // row.
        AppHost.until(() -> list(find(R.id.list)) > position);
        ((RecyclerView) find(R.id.list)).getChildAt(position).performClick();
        AppHost.idle(500);
    }

    /** The view with this id on the top screen. */
    private <T extends View> T find(int id) {
        Fragment top = AppHost.top(main);
        // Returns null when nothing is on top or the top fragment has no view, so waits can poll
        // before a screen exists.
        return top == null || top.getView() == null ? null : top.getView().findViewById(id);
    }

    private static int list(RecyclerView list) {
        // A missing list counts as empty, so waits keep polling.
        return list == null ? 0 : list.getChildCount();
    }

    private ViewGroup stickers() {
        return editor.getView().findViewById(R.id.sticker_container);
    }

    private String tab2() {
        // The third tab's title, which the tests expect to show the text of the last mark applied.
        return String.valueOf(((TabLayout) editor.getView().findViewById(R.id.tabs)).getTabAt(2).getText());
    }

    @SuppressWarnings("unchecked")
    private Map<String, GifDrawable> gifStickers() {
        try {
            // Reads the editor's private map by reflection; a missing field turns into an
            // AssertionError, failing the test.
            Field field = GifEditFragment.class.getDeclaredField("gifStickers");
            field.setAccessible(true);
            return (Map<String, GifDrawable>) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasRed(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Counts as red when alpha and red are above 200 and green and blue below 80,
                // which tolerates antialiasing and palette shifts.
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aMarkMadeWhileTheScreenTurnsStillReachesTheEditor() throws Exception {
        openEditor();
        openMarks();
        // Turning before the mark editor opens, and again while it holds text, checks that both
        // the typed text and the save path survive recreation.
        turn();
        shadowOf(main).clickMenuItem(R.id.action_edit);
        AppHost.until(() -> AppHost.top(main) instanceof TextMarkEditFragment);
        ((EditText) find(R.id.tv_mark)).setText("Turn");
        turn();
        // The typed text is restored in the recreated mark editor.
        assertEquals("Turn", ((EditText) find(R.id.tv_mark)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_save);
        // editor now refers to the fragment found after the second turn.
        AppHost.until(() -> AppHost.top(main) == editor && stickers().getChildCount() == 1);
        assertEquals("Turn", tab2());
    }

    @Test
    public void aWrappedMarkKeepsItsPaddingAndItsStickerIsCentred() throws Exception {
        openEditor();
        TextMark mark = new TextMark();
        // A string of 150 copies of i, built from 150 NUL chars replaced.
        mark.setText(new String(new char[150]).replace('\0', 'i')); // wider than the 900 px limit
        new Loader(LoaderProvider.get(main)).save(mark);
        openMarks();
        ((RecyclerView) find(R.id.list)).getChildAt(1).performClick(); // below the last mark: nothing
        ((RecyclerView) find(R.id.list)).getChildAt(0).performClick();
        AppHost.until(() -> AppHost.top(main) == editor && stickers().getChildCount() == 1);
        StickerView sticker = (StickerView) stickers().getChildAt(0);
        Bitmap bitmap = sticker.getInnerBitmap();
        // The last margin-wide columns of the mark's bitmap must be fully transparent, so wrapping
        // kept the right padding.
        int padding = main.getResources().getDimensionPixelSize(R.dimen.text_mark_bitmap_margin);
        for (int x = bitmap.getWidth() - padding; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                assertEquals(0, Color.alpha(bitmap.getPixel(x, y)));
            }
        }
        // Shrunk to fit the editor, the sticker still sits in its middle
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        // The bitmap's centre is mapped through the sticker's matrix and must land within 1 px of
        // the centre of its layout size.
        sticker.getMatrix().mapPoints(centre);
        assertEquals(sticker.getLayoutParams().width / 2f, centre[0], 1f);
        assertEquals(sticker.getLayoutParams().height / 2f, centre[1], 1f);
    }

    @Test
    public void aGrowingMarkShowsItsTextOnEveryFrame() throws Exception {
        // Row 3 of the animation list is picked; its preview of "Hey" must have 9 frames.
        GifDrawable gif = animationPreview(3);
        assertEquals(9, gif.getNumberOfFrames());
        for (int i = 0; i < 9; i++) {
            // The message numbers frames from 1.
            assertTrue("frame " + (i + 1), hasWhite(gif.seekToFrameAndGet(i)));
        }
    }

    /** Opens the saved mark "Hey" in the mark editor and picks the animation in the given row. */
    private GifDrawable animationPreview(int row) throws Exception {
        openEditor();
        TextMark mark = new TextMark();
        mark.setText("Hey");
        new Loader(LoaderProvider.get(main)).save(mark);
        openMarks();
        ((RecyclerView) find(R.id.list)).getChildAt(0).findViewById(R.id.img_edit).performClick();
        AppHost.until(() -> AppHost.top(main) instanceof TextMarkEditFragment);
        ((RecyclerView) find(R.id.text_style_animation)).getChildAt(row).performClick();
        ImageView preview = find(R.id.image_preview);
        // The preview is ready once its drawable is a GifDrawable.
        AppHost.until(() -> preview.getDrawable() instanceof GifDrawable);
        return (GifDrawable) preview.getDrawable();
    }

    private void turn() {
        // turn returns the recreated MainActivity, and the editor is looked up again by its
        // fragment tag, since the old references belong to the destroyed activity.
        main = AppHost.turn(main);
        editor = (GifEditFragment) main.getSupportFragmentManager().findFragmentByTag("GifEditFragment");
    }

    private static boolean hasWhite(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Counts as white when all four channels are above 200.
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) {
                    return true;
                }
            }
        }
        return false;
    }
}
