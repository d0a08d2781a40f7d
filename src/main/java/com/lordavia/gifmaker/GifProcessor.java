/*
 * Parses the GIF from a byte array with a read cursor, then keeps the decoded frames for the
 * getters, which reflect the last successful read(). read() walks the blocks in file order; a
 * graphic control extension only records delay, disposal and transparent index, which the next
 * image block consumes and then resets. Each image is LZW-decoded into colour indices by
 * decodeLzw, painted by drawImage onto one shared int canvas, and the canvas is copied into a new
 * bitmap. Disposal is applied to the canvas after the copy, so it only shapes the following
 * frames.
 */
package com.lordavia.gifmaker;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF87a/89a file in read(): global and local colour tables, LZW, interlaced
 * images, transparency and the disposal methods. Each frame is kept as a full-canvas ARGB_8888
 * bitmap, the picture a viewer shows at that step.
 */
public class GifProcessor {
    private int width;
    private int height;
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    /**
     * data and pos are the cursor that every read helper advances; reading past the end throws
     * ArrayIndexOutOfBoundsException, which read() treats as a truncated file.
     */
    private byte[] data;
    private int pos;

    public GifProcessor() {
    }

    /** Decodes every frame; throws IOException when the data is not a GIF or holds no image. */
    public void read(byte[] gif) throws IOException {
        frames.clear();
        delays.clear();
        data = gif;
        pos = 0;
        // 13 bytes is the 6-byte signature plus the 7-byte logical screen descriptor, so the
        // header reads below cannot run out.
        if (gif == null || gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F'
                || gif[3] != '8' || (gif[4] != '7' && gif[4] != '9') || gif[5] != 'a') {
            throw new IOException("Not a GIF file");
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        int bgIndex = readByte();
        readByte(); // pixel aspect ratio
        int[] globalTable = null;
        if ((packed & 0x80) != 0) {
            // The low three bits n give 2 << n entries: n = 0 gives 2, n = 7 gives 256.
            globalTable = readColorTable(2 << (packed & 7));
        }
        if (width <= 0 || height <= 0) throw new IOException("Bad GIF screen size");

        // All zeros is fully transparent; the canvas persists between images so each one draws
        // over the picture before it.
        int[] canvas = new int[width * height];
        int disposal = 0;
        int delay = 0;
        int transIndex = -1;
        try {
            loop:
            while (true) {
                int block = readByte();
                switch (block) {
                    case 0x21: { // extension
                        int label = readByte();
                        if (label == 0xF9) {
                            readByte(); // block size (4)
                            int flags = readByte();
                            // GIF stores hundredths of a second, so a stored 7 becomes 70 ms.
                            delay = readShort() * 10;
                            int index = readByte();
                            disposal = (flags >> 2) & 7;
                            transIndex = (flags & 1) != 0 ? index : -1;
                            // After the four fixed bytes this consumes the zero terminator and any
                            // extra sub-blocks.
                            skipBlocks();
                        } else {
                            skipBlocks();
                        }
                        break;
                    }
                    case 0x2C: { // image
                        int ix = readShort();
                        int iy = readShort();
                        int iw = readShort();
                        int ih = readShort();
                        int ipacked = readByte();
                        int[] table = globalTable;
                        if ((ipacked & 0x80) != 0) {
                            table = readColorTable(2 << (ipacked & 7));
                        }
                        // Without any table every index maps to 0, which drawImage paints as
                        // opaque black.
                        if (table == null) table = new int[256];
                        boolean interlaced = (ipacked & 0x40) != 0;
                        byte[] indices = decodeLzw(iw * ih);

                        // Restore-to-previous needs the canvas as it was before this image, so the
                        // copy must be taken before drawing.
                        int[] saved = disposal == 3 ? canvas.clone() : null;
                        drawImage(canvas, indices, table, transIndex, ix, iy, iw, ih, interlaced);
                        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // The bitmap gets its own copy of the pixels, so later drawing on the
                        // canvas does not change this frame.
                        frame.setPixels(canvas, 0, width, 0, 0, width, height);
                        frames.add(frame);
                        delays.add(delay);

                        if (disposal == 2) {
                            // Restore to background: the area is cleared, as browsers show it
                            for (int y = Math.max(0, iy); y < Math.min(height, iy + ih); y++) {
                                for (int x = Math.max(0, ix); x < Math.min(width, ix + iw); x++) {
                                    canvas[y * width + x] = 0;
                                }
                            }
                        } else if (disposal == 3) {
                            canvas = saved;
                        }
                        // The control values belong to one image only; the next image without its
                        // own extension gets no delay, no disposal and no transparency.
                        disposal = 0;
                        delay = 0;
                        transIndex = -1;
                        break;
                    }
                    case 0x3B: // trailer
                        break loop;
                    default:
                        throw new IOException("Bad GIF block " + block);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Truncated file: keep the frames read so far, as viewers do
            if (frames.isEmpty()) throw new IOException("Truncated GIF file");
        }
        // Also reached when the trailer comes before any image block.
        if (frames.isEmpty()) throw new IOException("GIF file holds no image");
        data = null;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** The full-canvas picture of frame index. */
    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /** Delay of frame index in milliseconds. */
    public int getDelay(int index) {
        return delays.get(index);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private void drawImage(int[] canvas, byte[] indices, int[] table, int transIndex,
                           int ix, int iy, int iw, int ih, boolean interlaced) {
        int pass = 0;
        int step = interlaced ? 8 : 1;
        int row = 0;
        for (int r = 0; r < ih; r++) {
            int line = interlaced ? row : r;
            if (interlaced) {
                row += step;
                while (row >= ih && pass < 3) {
                    pass++;
                    row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
            }
            int y = iy + line;
            if (y < 0 || y >= height) continue;
            for (int c = 0; c < iw; c++) {
                int x = ix + c;
                if (x < 0 || x >= width) continue;
                int index = indices[r * iw + c] & 0xFF;
                // A transparent index leaves the canvas pixel untouched, so the earlier picture
                // shows through.
                if (index == transIndex) continue;
                // Alpha is forced opaque because colour table entries hold only RGB.
                canvas[y * width + x] = 0xFF000000 | table[index];
            }
        }
    }

    /** Decodes the LZW image data into pixelCount indices (missing ones stay 0). */
    private byte[] decodeLzw(int pixelCount) {
        byte[] out = new byte[pixelCount];
        int minCodeSize = readByte();
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        // 4096 entries is the 12-bit code limit; the stack has one extra slot for the index pushed
        // when a code is not yet defined.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] first = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clearCode; i++) {
            suffix[i] = (byte) i;
            first[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int available = clearCode + 2;
        int old = -1;
        int outPos = 0;
        int bits = 0;
        int bitCount = 0;
        int blockLeft = 0;
        boolean done = false;

        while (!done) {
            // Fill bits from the sub-blocks
            while (bitCount < codeSize) {
                if (blockLeft == 0) {
                    blockLeft = readByte();
                    if (blockLeft == 0) {
                        return out; // data ended without an end code
                    }
                }
                // Codes are packed least significant bit first, so each new byte goes above the
                // bits already held.
                bits |= readByte() << bitCount;
                bitCount += 8;
                blockLeft--;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;

            if (code == clearCode) {
                codeSize = minCodeSize + 1;
                available = clearCode + 2;
                old = -1;
                continue;
            }
            if (code == endCode) {
                done = true;
                continue;
            }
            if (old == -1) {
                // The first code after a clear must be a root index; anything else is skipped.
                if (code >= clearCode) continue; // bad code before any entry
                if (outPos < pixelCount) out[outPos++] = suffix[code];
                old = code;
                continue;
            }
            int in = code;
            int top = 0;
            // This handles a code that refers to the entry being built right now, whose string is
            // the old string followed by its own first index.
            if (code >= available) {
                // The code about to be defined: the old string plus its own first index
                stack[top++] = first[old];
                code = old;
            }
            while (code >= clearCode) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            stack[top++] = suffix[code];
            // The first index of the decoded string completes the new entry: the old string plus
            // this index.
            byte firstIndex = suffix[code];
            while (top > 0 && outPos < pixelCount) {
                out[outPos++] = stack[--top];
            }
            if (available < 4096) {
                prefix[available] = (short) old;
                suffix[available] = firstIndex;
                first[available] = first[old];
                available++;
                // The code size grows when available reaches a power of two: with minCodeSize 2,
                // adding entry 7 makes available 8 and codes become 4 bits wide.
                if ((available & ((1 << codeSize) - 1)) == 0 && available < 4096) codeSize++;
            }
            old = in;
        }
        // Skip what is left of this block and any further sub-blocks
        pos += blockLeft;
        // After pos skips the rest of the current sub-block, this consumes any remaining
        // sub-blocks and the zero terminator so the cursor sits on the next block.
        skipBlocks();
        return out;
    }

    private int[] readColorTable(int count) {
        // Always 256 entries, so every index byte is in range; entries beyond count stay 0.
        int[] table = new int[256];
        for (int i = 0; i < count; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            table[i] = (r << 16) | (g << 8) | b;
        }
        return table;
    }

    /**
     * Sub-blocks are a size byte followed by that many bytes, ending at a size of 0.
     */
    private void skipBlocks() {
        int size;
        while ((size = readByte()) != 0) {
            pos += size;
        }
    }

    private int readByte() {
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        // GIF stores 16-bit values low byte first.
        return readByte() | (readByte() << 8);
    }
}
