/*
 * Robolectric tests of the video-to-GIF path on a w640dp-h960dp screen. openVideo plants a 3 s
 * 900x600 clip in MediaStore and in the shadow retriever, answers the picker with it, and returns
 * the decode screen. choose drives the size and frame-rate option dialogs, and frames reaches the
 * GifFrameAdapter behind the frame list. The tests check the saved GIF's frame count, size, delay
 * and colour, the refusal of a zero-length range, and the checkmark in the FPS dialog.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lordavia.gifmaker.adapter.GifFrameAdapter;
import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.GifEditFragment;
import com.lordavia.gifmaker.component.fragment.VideoDecodeFragment;
import com.lordavia.gifmaker.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Video to GIF from the home screen; the screen is wide enough for a choice of sizes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp")
public class VideoToGifTest {

    /** The video's frame at ms, a colour of its own. */
    private static int colourAt(int ms) {
        // Red rises and blue falls with the millisecond mod 256, so each 250 ms frame below 3000
        // gets its own colour; e.g. 2750 % 256 = 190 gives rgb(190, 0, 65).
        return Color.rgb(ms % 256, 0, 255 - ms % 256);
    }

    /**
     * Home button, "choose a video", and the picker answers with a 3 s 900x600 video in MediaStore
     * whose metadata and frames (every 250 ms) the platform's retriever reads from its file.
     */
    private static VideoDecodeFragment openVideo(MainActivity main) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        file.getParentFile().mkdirs();
        // An empty file is enough, because the shadow retriever serves the metadata and frames
        // keyed by this path rather than reading the file's bytes.
        new FileOutputStream(file).close();
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "900");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "600");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Twelve frames at 0, 250, … 2750 ms; addFrame takes microseconds, and the L keeps ms *
        // 1000 in long arithmetic.
        for (int ms = 0; ms < 3000; ms += 250) {
            // Each frame is 9x6, the clip's 3:2 shape, filled with one colour so that any pixel
            // identifies the time it was taken at.
            Bitmap frame = Bitmap.createBitmap(9, 6, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colourAt(ms));
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000L, frame);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // The returned content URI is later handed back as the picker's result data.
        Uri video = main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        AppHost.click(main, R.id.video_to_gif);
        // The dialog opened by the home button has a sysvideos entry; clicking it starts the
        // GET_CONTENT request checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.sysvideos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // Delivers the chosen URI to main as an activity result, after which the decode screen is
        // expected on top.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        return (VideoDecodeFragment) AppHost.top(main);
    }

    /** Opens the options dialog behind the label; taps the row with this text, if one is given. */
    private static RecyclerView choose(MainActivity main, int labelId, String option) {
        AppHost.click(main, labelId);
        // The dialog is found by its fragment tag, so every call to choose depends on that tag.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OptionsDialogFragment");
        RecyclerView list = dialog.getDialog().findViewById(R.id.list);
        // Because option != null sits in the loop condition, a null option only opens the dialog
        // and leaves it showing, which the FPS test needs in order to read the checkmarks; every
        // row whose title matches is clicked.
        for (int i = 0; option != null && i < list.getChildCount(); i++) {
            if (option.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        AppHost.idle(500);
        return list;
    }

    /**
     * findWrappedAdapter looks through any wrapper adapters around the frame list's adapter to
     * reach the GifFrameAdapter.
     */
    private static GifFrameAdapter frames(MainActivity main) {
        return WrapperAdapterUtils.findWrappedAdapter(((RecyclerView) main.findViewById(R.id.frame_list)).getAdapter(), GifFrameAdapter.class);
    }

    @Test
    public void threeSecondsAtFourFpsBecomeAGifOfTwelveFrames() throws Exception {
        MainActivity main = AppHost.start();
        openVideo(main);
        // Half of the 900x600 source on each side.
        choose(main, R.id.frame_size, "450x300");
        choose(main, R.id.frame_fps, "4");
        AppHost.click(main, R.id.save);
        // 3000 ms at 4 fps gives 3 x 4 = 12 frames.
        AppHost.until(() -> AppHost.top(main) instanceof GifEditFragment && frames(main).getItemCount() == 12);
        Bitmap last = frames(main).getFrame(11).getBitmap();
        assertEquals(450, last.getWidth());
        assertEquals(300, last.getHeight());

        AppHost.click(main, R.id.btn_save);
        AppHost.until(() -> !(AppHost.top(main) instanceof GifEditFragment));
        // Only the first file is read, so the GifMaker folder is expected to hold just the GIF
        // saved here.
        File[] gifs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker").listFiles();
        GifProcessor gif = new GifProcessor();
        gif.read(Files.readAllBytes(gifs[0].toPath()));
        assertEquals(12, gif.getFrameCount());
        assertEquals(450, gif.getWidth());
        assertEquals(300, gif.getHeight());
        // 4 fps gives 1000 / 4 = 250 ms per frame.
        assertEquals(250, gif.getDelay(11));
        // Frame 11 is the one taken at 11 x 250 = 2750 ms; its centre pixel (225, 150 of 450x300)
        // must keep that frame's exact colour through scaling and encoding.
        assertEquals(colourAt(2750), gif.getFrame(11).getPixel(225, 150));
    }

    @Test
    public void aRangeUnderOneSecondIsNotHandedOn() throws Exception {
        MainActivity main = AppHost.start();
        VideoDecodeFragment decode = openVideo(main);
        // The end thumb dragged onto the start: 0 to 0 s, and the video shows the new end.
        View bar = main.findViewById(R.id.rangeSeekbar1);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Pressing at the bar's right end grabs the end thumb and releasing at x = 0 drops it on
        // the start, giving a 0 to 0 s range; the shared timestamp makes the drag instantaneous.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, y, 0));
        // The video is expected to have moved to the new end, 0 ms.
        assertEquals(0, ((VideoView) main.findViewById(R.id.videoView)).getCurrentPosition());

        AppHost.click(main, R.id.save);
        assertEquals(main.getString(R.string.frame_time_tips), ShadowToast.getTextOfLatestToast());
        // An identity check: the same decode fragment is still on top, so no editor was pushed.
        assertTrue(AppHost.top(main) == decode);
    }

    @Test
    public void twoInTheFpsDialogIsTheRangesFrameRate() throws Exception {
        MainActivity main = AppHost.start();
        openVideo(main);
        choose(main, R.id.frame_fps, "2");
        // After the pick, the label shows the chosen rate behind the prefix FPS:.
        assertEquals("FPS:2", ((TextView) main.findViewById(R.id.frame_fps)).getText().toString());
        // Opened again, the dialog marks the range's frame rate.
        RecyclerView list = choose(main, R.id.frame_fps, null);
        // Rows follow the dialog's order: the checkmark shows on row 1, the one for 2, and is gone
        // from row 2.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_checked).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.img_checked).getVisibility());
    }
}
