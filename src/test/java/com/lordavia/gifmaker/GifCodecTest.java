/*
 * Checks the GIF codec pair: GifEncoder output is read back by GifProcessor with the same frame
 * count, size, delays and exact colours. A bundled resource with interlaced and transparent frames
 * must decode with rows in place and the earlier frame showing through. Bytes that are not a GIF
 * must make read throw IOException. The encoder is used in order: settings, start on a stream,
 * addFrame per frame, then finish.
 */
package com.lordavia.gifmaker;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GifCodecTest {

    @Test
    public void encodedGifReadsBackWithSameFramesDelaysAndColours() throws IOException {
        int[] colours = {Color.RED, Color.GREEN, 0xFF336699};
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        // GIF stores delays in hundredths of a second, so 120 ms, 12 hundredths, reads back
        // exactly.
        encoder.setFrameDelay(120);
        encoder.setRepeat(0);
        encoder.start(bos);
        for (int colour : colours) {
            Bitmap frame = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colour);
            encoder.addFrame(frame);
            // Recycling right after addFrame relies on addFrame having taken all it needs from the
            // bitmap.
            frame.recycle();
        }
        encoder.finish();

        GifProcessor processor = new GifProcessor();
        processor.read(bos.toByteArray());
        assertEquals(3, processor.getFrameCount());
        assertEquals(6, processor.getWidth());
        assertEquals(5, processor.getHeight());
        for (int i = 0; i < colours.length; i++) {
            assertEquals(120, processor.getDelay(i));
            Bitmap frame = processor.getFrame(i);
            assertEquals(6, frame.getWidth());
            // Opposite corners, (0,0) and (5,4), must match exactly: each solid frame has one
            // colour, which the palette holds without change.
            assertEquals(colours[i], frame.getPixel(0, 0));
            assertEquals(colours[i], frame.getPixel(5, 4));
        }
    }

    /**
     * interlaced_transparent.gif was made by ImageMagick: 4x10, all frames interlaced, frame 0
     * red, frame 1 one colour per row, frame 2 blue on the left half and transparent on the right
     * (disposal "none"), so frame 1's rows show through there.
     */
    @Test
    public void decodesInterlacedAndTransparentFramesOfAnotherEncoder() throws IOException {
        int[] rows = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF,
                0xFFFF00FF, 0xFF800000, 0xFF008000, 0xFF000080, 0xFFFFFFFF};
        GifProcessor processor = new GifProcessor();
        processor.read(readResource("/interlaced_transparent.gif"));
        assertEquals(3, processor.getFrameCount());
        assertEquals(4, processor.getWidth());
        assertEquals(10, processor.getHeight());
        assertEquals(100, processor.getDelay(0));
        assertEquals(200, processor.getDelay(1));
        assertEquals(300, processor.getDelay(2));
        assertEquals(Color.RED, processor.getFrame(0).getPixel(3, 9));
        for (int y = 0; y < 10; y++) {
            assertEquals(rows[y], processor.getFrame(1).getPixel(0, y));
            // x 1 is in the blue left half; x 2 is in the transparent right half, where frame 1's
            // row colours show.
            assertEquals(Color.BLUE, processor.getFrame(2).getPixel(1, y));
            assertEquals(rows[y], processor.getFrame(2).getPixel(2, y));
        }
    }

    @Test
    public void readOfBytesThatAreNotAGifThrows() {
        try {
            new GifProcessor().read("\u0089PNG not a gif at all".getBytes());
            fail("read accepted bytes that are not a GIF");
        } catch (IOException expected) {
        }
    }

    private byte[] readResource(String name) throws IOException {
        // getResourceAsStream returns null for a missing resource, which then fails with
        // NullPointerException rather than IOException.
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
