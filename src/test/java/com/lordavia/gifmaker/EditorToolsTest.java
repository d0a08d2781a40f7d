/*
 * Drives the GIF editor the way a user would, on a 360x800 dp screen. Each test first writes small
 * two-colour PNGs (or a GIF) to external storage and inserts them into MediaStore; their
 * DATE_TAKEN fixes the order in which the picker lists them. The test then opens them through the
 * home screen into GifEditFragment and uses one tool. Finally it saves and decodes the one file in
 * Pictures/GifMaker with GifProcessor to check pixels. The helpers share the main and editor
 * fields, so open must run before tab, frames or dialogView. Colours are compared within 40 per
 * channel rather than exactly.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lordavia.gifmaker.adapter.GifFrameAdapter;
import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.FrameDialogFragment;
import com.lordavia.gifmaker.component.fragment.GifEditFragment;
import com.lordavia.gifmaker.widget.GifEditView;
import com.lordavia.gifmaker.xiaomi.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The editor's frame, sticker and picture tools, run from the home screen as a user would: photos
 * in MediaStore, "photo to GIF", an album, the photos picked, then the tool and the saved GIF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class EditorToolsTest {
    /**
     * Opaque test colours that differ by well over 40 in at least one channel pairwise (red
     * against yellow differs by 0xC0 in green), so isNear never confuses them.
     */
    private static final int RED = 0xFFE02020, BLUE = 0xFF2040E0, GREEN = 0xFF20B040, YELLOW = 0xFFE0E020;
    /**
     * The activity every helper clicks through; the rotation test replaces it with the rebuilt one
     * from AppHost.turn.
     */
    private MainActivity main;
    /**
     * Set by open to the fragment on top once the picked photos are confirmed; helpers that read
     * it fail until open has run.
     */
    private GifEditFragment editor;

    @Before
    public void start() {
        // Each test gets its own MainActivity from AppHost.start; photos are written and
        // registered only after this, inside the test.
        main = AppHost.start();
    }

    @Test
    public void anAddedPhotoMakesOneMoreFrame() throws IOException {
        redBlueGreen();
        open(2);
        // Tab 0 leads back to the album list: the first tap opens the album, the second picks its
        // third photo, green, which the assertions expect appended as frame index 2.
        tab(0);
        tapItem(AppHost.top(main).getView(), R.id.list, 0, 0);
        tapItem(AppHost.top(main).getView(), R.id.list, 2, 0);
        assertEquals(3, frames().getItemCount());
        assertNear(GREEN, frames().getFrame(2).getBitmap().getPixel(5, 5));
    }

    @Test
    public void aLoadedGifReplacesTheFrames() throws IOException {
        photo("a.png", 40, 20, RED, RED, 2);
        photo("b.png", 40, 20, BLUE, BLUE, 1);
        open(2);
        File gif = file("Download", "three.gif");
        try (OutputStream out = new FileOutputStream(gif)) {
            GifEncoder encoder = new GifEncoder();
            encoder.start(out);
            for (int colour : new int[]{GREEN, YELLOW, BLUE}) {
                encoder.addFrame(solid(30, 30, colour, colour));
            }
            encoder.finish();
        }
        // Taken 3 is newer than both photos, so the GIF is listed first and the later tap on item
        // 0 picks it.
        register(gif, "image/gif", 3);
        tab(3);
        // In the tab-3 dialog, sticker5 leads to a picker; choosing the GIF there replaces the two
        // 40x20 frames with its three 30x30 ones, as the width check shows.
        dialogView().findViewById(R.id.sticker5).performClick();
        AppHost.idle(500);
        tapItem(AppHost.top(main).getView(), R.id.list, 0, 0);
        assertTrue(AppHost.top(main) instanceof GifEditFragment);
        assertEquals(3, frames().getItemCount());
        assertEquals(30, frames().getFrame(0).getBitmap().getWidth());
        // Frame index 1 is the GIF's second frame, yellow; (15,15) is its centre.
        assertNear(YELLOW, frames().getFrame(1).getBitmap().getPixel(15, 15));
    }

    @Test
    public void aStickerLimitedToFrames1And3IsDrawnOnlyThere() throws IOException {
        redBlueGreen();
        open(3);
        tab(3);
        View dialog = dialogView();
        dialog.findViewById(R.id.sticker).performClick();
        AppHost.idle(500);
        tapItem(dialog, R.id.sticker2, 1, R.id.sticker); // pink_circle.png; 0 is the add tile
        dialog.findViewById(R.id.co_back).performClick();
        // Tapping row 1 in the range dialog turns frame 2 off, so the sticker should stay on
        // frames 1 and 3 only.
        AppHost.click(main, R.id.btn_frame_range);
        Dialog range = ShadowDialog.getLatestDialog();
        tapItem(range.getWindow().getDecorView(), R.id.list, 1, 0); // frame 2 off
        range.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(300);
        RecyclerView strip = editor.getView().findViewById(R.id.frame_list);
        for (int i = 0; i < 3; i++) {
            View row = strip.findViewHolderForAdapterPosition(i).itemView;
            // The excluded frame's badge is INVISIBLE, not GONE, so the row keeps its layout.
            assertEquals("badge " + (i + 1), i != 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.sticker_info).getVisibility());
        }
        GifProcessor gif = save();
        for (int i = 0; i < 3; i++) {
            // isNear, not assertNear, so the middle frame must positively fail to match the
            // sticker's colour at (20,10) while the other two must match it.
            assertEquals("frame " + (i + 1), i != 1, isNear(0xFFFF4081, gif.getFrame(i).getPixel(20, 10)));
        }
    }

    @Test
    public void aFrameDraggedBehindTheLastPlaysAndIsSavedThere() throws Exception {
        redBlueGreen();
        open(3);
        // A long press on frame 1 picks it up; it is dropped past the middle of frame 3
        RecyclerView strip = editor.getView().findViewById(R.id.frame_list);
        View first = strip.getChildAt(0);
        // The drag starts at the centre of the first child and ends 2 px inside the right edge of
        // the third, so the drop lands past that frame's middle; y is the row's vertical middle.
        float x0 = first.getX() + first.getWidth() / 2f, x1 = strip.getChildAt(2).getRight() - 2, y = first.getHeight() / 2f;
        // While a frame is held the strip scrolls on every frame: frames come only as time passes
        ShadowChoreographer.setPaused(true);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // A second of idle time lets the press last long enough to pick the frame up before any
        // move.
        AppHost.idle(1000);
        for (int i = 1; i <= 20; i++) {
            // Twenty evenly spaced moves, each covering a twentieth of x1 - x0, with 50 ms of
            // looper time between them so the strip can scroll and reorder step by step.
            strip.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y, 0));
            AppHost.idle(50);
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
        AppHost.idle(1000);
        // The selection follows the dragged frame to its new last position.
        assertEquals(2, frames().getSelectedPosition());
        // frameSource is private, so reflection reads the preview's own frame source to check that
        // the preview plays the new order, not only the strip.
        Field source = GifEditView.class.getDeclaredField("frameSource");
        source.setAccessible(true);
        GifEditView.FrameSourceAdapter preview = (GifEditView.FrameSourceAdapter) source.get(editor.getView().findViewById(R.id.gifView));
        // Red, dragged from first to last, now follows blue and green.
        int[] order = {BLUE, GREEN, RED};
        for (int i = 0; i < 3; i++) {
            assertNear(order[i], preview.getFrame(i).getPixel(20, 10));
        }
        GifProcessor gif = save();
        for (int i = 0; i < 3; i++) {
            assertNear(order[i], gif.getFrame(i).getPixel(20, 10));
        }
    }

    @Test
    public void anOverlayChosenInTheDialogIsDrawnIntoEveryFrame() throws IOException {
        photo("a.png", 40, 20, RED, RED, 2);
        photo("b.png", 40, 20, BLUE, BLUE, 1);
        open(2);
        tab(3);
        View dialog = dialogView();
        dialog.findViewById(R.id.frame).performClick();
        AppHost.idle(500);
        tapItem(dialog, R.id.frameTemp, 1, R.id.pic); // green_border.png; 0 is "none"
        dialog.findViewById(R.id.co_back).performClick();
        GifProcessor gif = save();
        for (int i = 0; i < 2; i++) {
            // (1,10) sits on the left edge, where the overlay's border is drawn; (20,10) is inside
            // it and keeps each photo's colour, red for frame 0 and blue for frame 1.
            assertNear(0xFF00C853, gif.getFrame(i).getPixel(1, 10));
            assertNear(i == 0 ? RED : BLUE, gif.getFrame(i).getPixel(20, 10));
        }
    }

    @Test
    public void aDrawingWithOneStrokeBecomesTheBackground() throws IOException {
        // The square second photo is drawn centred in the 40x20 GIF, so the background shows
        // beside it.
        View canvas = drawingCanvas();
        // One horizontal stroke across the full width at mid-height, which maps to row 10 of the
        // 20-high GIF.
        drag(canvas, 0, canvas.getHeight() / 2f, canvas.getWidth(), canvas.getHeight() / 2f);
        AppHost.click(main, R.id.draw_ok);
        GifProcessor gif = save();
        // The centred 20x20 photo covers x 10 to 29, so (3,10) lies left of it on the stroke,
        // (3,3) left of it above the stroke and (20,10) inside the photo.
        assertNear(0xFFFF0000, gif.getFrame(1).getPixel(3, 10));
        assertNear(BLUE, gif.getFrame(1).getPixel(3, 3));
        assertNear(GREEN, gif.getFrame(1).getPixel(20, 10));
    }

    @Test
    public void croppingTheCurrentFrameToItsLeftHalf() throws IOException {
        photo("a.png", 40, 20, RED, BLUE, 2);
        photo("b.png", 40, 20, GREEN, YELLOW, 1);
        open(2);
        // Taps frame 2's thumbnail so that it becomes the current frame the crop acts on.
        tapItem(editor.getView(), R.id.frame_list, 1, R.id.thumbnail);
        tab(5);
        // Tab 5 opens a list dialog whose first item starts the crop screen.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        AppHost.idle(300);
        AppHost.runForResult(main, CropImageActivity.class, crop -> {
            View view = crop.getCropImageView();
            // The wide picture spans the view's width less a margin of half a touch radius.
            float edge = view.getWidth() - 12 * view.getResources().getDisplayMetrics().density;
            // Drags the right edge of the crop box from the picture's edge to the view's middle,
            // leaving the left half: the green side of the green/yellow photo.
            drag(view, edge, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
            ((ViewGroup) ((ViewGroup) view.getParent()).getChildAt(1)).getChildAt(1).performClick(); // OK
        });
        // The cropped result is applied on background threads, so real time must pass before the
        // frame is read.
        wait(500);
        // Only the current frame shrinks to 20 wide; frame 1 keeps its 40.
        assertEquals(20, frames().getFrame(1).getBitmap().getWidth());
        assertEquals(40, frames().getFrame(0).getBitmap().getWidth());
        GifProcessor gif = save();
        // The 20-wide frame is centred in the 40x20 GIF: x 10 to 29 show green, and the sides at x
        // 3 and x 36 are filled black.
        assertNear(GREEN, gif.getFrame(1).getPixel(20, 10));
        assertNear(Color.BLACK, gif.getFrame(1).getPixel(3, 10));
        assertNear(Color.BLACK, gif.getFrame(1).getPixel(36, 10));
        // Frame 1's right half is still blue, so the crop did not touch it.
        assertNear(BLUE, gif.getFrame(0).getPixel(36, 10));
    }



    // ---- the user's steps

    /** Home, "photo to GIF", the first album, its first photos in order, confirm. */
    private void open(int photos) {
        AppHost.click(main, R.id.photo_to_gif);
        wait(300);
        // The first tap opens the first album; the loop then picks its first photos in listed
        // order, newest DATE_TAKEN first.
        tapItem(AppHost.top(main).getView(), R.id.list, 0, 0);
        for (int i = 0; i < photos; i++) {
            tapItem(AppHost.top(main).getView(), R.id.list, i, 0);
        }
        // The picker's action_save2 menu item confirms the selection and opens the editor.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_save2);
        // Photos are decoded on real threads, hence wait rather than idle before the editor is
        // read.
        wait(1000);
        editor = (GifEditFragment) AppHost.top(main);
    }

    private void tab(int position) {
        TabLayout tabs = editor.getView().findViewById(R.id.tabs);
        // Clicks the tab's view, as a finger does, rather than calling select.
        tabs.getTabAt(position).view.performClick();
        wait(500);
    }

    private View dialogView() {
        AppHost.idle(300);
        // FrameDialogFragment is looked up through the platform fragment manager, not the support
        // one; if the dialog is not showing, the cast succeeds on null and getView throws.
        return ((FrameDialogFragment) main.getFragmentManager().findFragmentByTag(FrameDialogFragment.TAG)).getView();
    }

    private GifFrameAdapter frames() {
        // The strip's adapter is wrapped for dragging, so findWrappedAdapter digs down to the
        // GifFrameAdapter that holds the frames.
        return WrapperAdapterUtils.findWrappedAdapter(((RecyclerView) editor.getView().findViewById(R.id.frame_list)).getAdapter(), GifFrameAdapter.class);
    }

    /** Saves, and decodes the GIF written to Pictures/GifMaker. */
    private GifProcessor save() throws IOException {
        AppHost.click(main, R.id.btn_save);
        AppHost.until(() -> !(AppHost.top(main) instanceof GifEditFragment)); // the viewer opens on the saved GIF
        // Exactly one file must be in the folder, so each test can call save only once.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker").listFiles();
        assertEquals(1, saved.length);
        GifProcessor gif = new GifProcessor();
        gif.read(Files.readAllBytes(saved[0].toPath()));
        return gif;
    }

    private void tapItem(View root, int listId, int position, int childId) {
        RecyclerView list = root.findViewById(listId);
        // The list needs a layout pass before findViewHolderForAdapterPosition returns a holder; a
        // position that is not laid out gives null and a NullPointerException on itemView.
        AppHost.idle(300);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? item : item.findViewById(childId)).performClick();
        wait(500);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves at 10 ms steps of event time, each a tenth of the way; for example, 0 to 360
        // moves in steps of 36. The UP at t + 120 comes after the last move at t + 100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        // Event times are synthetic; only this idle lets the looper run the work the gesture
        // queued.
        AppHost.idle(100);
    }

    /** Background tasks run on real threads: real time passes while the looper runs. */
    private static void wait(int millis) {
        // Works in 50 ms slices of sleep plus idle, so a wait of 500 runs ten rounds, and a value
        // that is not a multiple of 50 rounds up, 120 giving three.
        for (int t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
            AppHost.idle(50);
        }
    }

    // ---- test data: pictures in MediaStore, made here

    private void photo(String name, int width, int height, int left, int right, long taken) throws IOException {
        // Photos go under DCIM/Camera on external storage, written as lossless PNG, then
        // registered so the picker can list them.
        File file = file("DCIM/Camera", name);
        try (OutputStream out = new FileOutputStream(file)) {
            solid(width, height, left, right).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        register(file, "image/png", taken);
    }

    /** Three photos, listed red, blue, green. */
    private void redBlueGreen() throws IOException {
        // Taken 3, 2, 1: the highest DATE_TAKEN is listed first, giving the order red, blue,
        // green.
        photo("a.png", 40, 20, RED, RED, 3);
        photo("b.png", 40, 20, BLUE, BLUE, 2);
        photo("c.png", 40, 20, GREEN, GREEN, 1);
    }

    private static Bitmap solid(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // Columns from width / 2 on get the right colour: for width 40, x 0 to 19 are left and 20
        // to 39 right; for an odd width of 5, the right colour starts at x 2.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        return bitmap;
    }

    private static File file(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is ignored; the returned File is only a path, and the caller
        // creates it by writing.
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void register(File file, String mimeType, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // DATE_TAKEN decides the picker's order, newest first.
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static boolean isNear(int expected, int actual) {
        // Alpha is ignored and each of red, green and blue must differ by less than 40; a
        // difference of exactly 40 fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** Photos 40x20 blue and 20x20 green in the editor, then its drawing screen; returns the canvas. */
    private View drawingCanvas() throws IOException {
        photo("a.png", 40, 20, BLUE, BLUE, 2);
        photo("b.png", 20, 20, GREEN, GREEN, 1);
        open(2);
        // Tab 4 opens the drawing screen on top, whose draw_image view receives the strokes.
        tab(4);
        return AppHost.top(main).getView().findViewById(R.id.draw_image);
    }

    private static void assertNear(int expected, int actual) {
        // The message shows both colours as eight hex digits, alpha included.
        assertTrue(String.format("expected #%08X, was #%08X", expected, actual), isNear(expected, actual));
    }

    @Test
    public void aStrokeDrawnAfterAnUndoLeavesNothingToRedo() throws IOException {
        View canvas = drawingCanvas();
        // The first stroke crosses row 10, then is undone.
        drag(canvas, 0, canvas.getHeight() / 2f, canvas.getWidth(), canvas.getHeight() / 2f);
        AppHost.click(main, R.id.undo);
        // The second stroke runs at a sixth of the height, about row 3, away from the checked
        // pixel.
        drag(canvas, 0, canvas.getHeight() / 6f, canvas.getWidth(), canvas.getHeight() / 6f);
        // A new stroke after an undo must empty the redo history, so this redo has nothing to
        // bring back, and (3,10) keeps the blue background.
        AppHost.click(main, R.id.redo);
        AppHost.click(main, R.id.draw_ok);
        GifProcessor gif = save();
        assertNear(BLUE, gif.getFrame(1).getPixel(3, 10)); // the undone stroke stays undone
    }

    @Test
    public void thePreviewPlayedAgainRunsOnOneThreadAndReportsTheFrameItShows() throws Exception {
        redBlueGreen();
        open(3);
        GifEditView view = editor.getView().findViewById(R.id.gifView);
        Field source = GifEditView.class.getDeclaredField("frameSource");
        source.setAccessible(true);
        GifEditView.FrameSourceAdapter frames = (GifEditView.FrameSourceAdapter) source.get(view);
        // A concurrent set because the preview calls the wrapped source on its own thread or
        // threads.
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        // Wraps the original source so that each read records the calling thread and still returns
        // the real frame.
        view.setFrameSourceAdapter(i -> {
            readers.add(Thread.currentThread());
            return frames.getFrame(i);
        });
        int[] order = {RED, BLUE, GREEN}, reports = new int[2]; // reported, reported as shown
        // Each report checks that the drawable on screen at that moment is frame i's colour;
        // reports[0] counts reports and reports[1] counts matches.
        view.setOnFrameRead(i -> {
            reports[0]++;
            reports[1] += isNear(order[i], ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(20, 10)) ? 1 : 0;
        });
        // Lets the first playback run before it is interrupted.
        wait(500);
        // as the editor does around a load or a save: the preview stops and plays again at once
        view.interruptThread();
        view.replayFrom(0);
        // Cleared after the replay starts, so only threads reading from then on are counted.
        readers.clear();
        wait(1500);
        // A single reader thread proves that the interrupted playback did not keep running beside
        // the new one.
        assertEquals(1, readers.size());
        // More than two reports in 1.5 s show that playback advanced after the replay.
        assertTrue(reports[0] > 2);
        assertEquals(reports[0], reports[1]);
    }

    @Test
    public void aRebuiltDrawingScreenGivesWayToTheEditor() throws IOException {
        drawingCanvas();
        // A rotation: Android rebuilds the activity and its fragments from their saved state
        main = AppHost.turn(main);
        // The drawing's bitmap is not kept: the rebuilt drawing screen leaves itself for the editor
        assertFalse(main.isFinishing());
        assertTrue(AppHost.top(main) instanceof GifEditFragment);
    }
}
