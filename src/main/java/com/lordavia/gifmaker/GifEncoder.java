package com.lordavia.gifmaker;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Writes an animated GIF89a stream: call start, add the frames, then finish. The logical screen
 * takes the first frame's size. Each frame gets its own colour table of at most 256 colours
 * (its exact colours when it has few enough, otherwise a median cut), a graphic control block
 * with the delay and the transparent colour, and LZW-compressed pixels. Settings may be changed
 * before or after start, but before the first frame.
 */
public class GifEncoder {
    private OutputStream out;
    private int delayMs = 0;
    private int repeat = 0;
    private Integer transparent = null;
    private int width;
    private int height;
    private boolean headerWritten = false;

    public GifEncoder() {
    }

    /** Frame delay in milliseconds (the GIF stores hundredths of a second). */
    public void setFrameDelay(int ms) {
        delayMs = ms;
    }

    /** How many times the animation plays; 0 means forever. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /** Pixels whose RGB equals this colour's RGB are written as transparent. */
    public void setTransparent(int colour) {
        transparent = colour & 0xFFFFFF;
    }

    public void start(OutputStream os) {
        out = os;
        headerWritten = false;
    }

    /** Encodes the bitmap at once; the encoder keeps no reference to it. */
    public void addFrame(Bitmap bitmap) {
        try {
            if (!headerWritten) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeHeader();
            }
            // A frame larger than the screen is cut to it
            int w = Math.min(bitmap.getWidth(), width);
            int h = Math.min(bitmap.getHeight(), height);
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            writeFrame(pixels, w, h);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void finish() {
        try {
            if (!headerWritten) {
                width = 1;
                height = 1;
                writeHeader();
            }
            out.write(0x3B);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeHeader() throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        // No global colour table (every frame has its own), 8-bit colour resolution
        out.write(0x70);
        out.write(0);
        out.write(0);
        // NETSCAPE2.0 application block with the loop count
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
        headerWritten = true;
    }

    private void writeFrame(int[] pixels, int w, int h) throws IOException {
        int n = pixels.length;
        boolean[] clear = new boolean[n];
        int opaqueCount = 0;
        for (int i = 0; i < n; i++) {
            int rgb = pixels[i] & 0xFFFFFF;
            pixels[i] = rgb;
            clear[i] = transparent != null && rgb == transparent;
            if (!clear[i]) opaqueCount++;
        }
        // Distinct colours of the opaque pixels and how often each occurs
        int[] sorted = new int[opaqueCount];
        for (int i = 0, j = 0; i < n; i++) {
            if (!clear[i]) sorted[j++] = pixels[i];
        }
        Arrays.sort(sorted);
        int distinct = 0;
        int[] colours = new int[opaqueCount];
        int[] counts = new int[opaqueCount];
        for (int i = 0; i < opaqueCount; i++) {
            if (distinct == 0 || colours[distinct - 1] != sorted[i]) {
                colours[distinct++] = sorted[i];
            }
            counts[distinct - 1]++;
        }
        int capacity = transparent != null ? 255 : 256;
        int[] paletteOf = new int[distinct];
        int[] palette = quantize(colours, counts, distinct, capacity, paletteOf);
        int used = palette.length;
        int transIndex = -1;
        if (transparent != null) {
            transIndex = used;
            palette = Arrays.copyOf(palette, used + 1);
            palette[transIndex] = transparent;
            used++;
        }
        int bits = 1;
        while ((1 << bits) < used) bits++;
        int tableSize = 1 << bits;

        byte[] indices = new byte[n];
        for (int i = 0; i < n; i++) {
            indices[i] = (byte) (clear[i] ? transIndex
                    : paletteOf[Arrays.binarySearch(colours, 0, distinct, pixels[i])]);
        }

        // Graphic control extension: a transparent frame clears itself before the next one
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(transIndex >= 0 ? (2 << 2) | 1 : (1 << 2));
        writeShort(Math.round(delayMs / 10f));
        out.write(transIndex >= 0 ? transIndex : 0);
        out.write(0);

        // Image descriptor with a local colour table
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        out.write(0x80 | (bits - 1));
        for (int i = 0; i < tableSize; i++) {
            int c = i < used ? palette[i] : 0;
            out.write((c >> 16) & 0xFF);
            out.write((c >> 8) & 0xFF);
            out.write(c & 0xFF);
        }
        writeLzw(indices, Math.max(2, bits));
    }

    /**
     * Builds a palette of at most capacity colours from the distinct colours (weighted by their
     * counts) by median cut, and fills paletteOf with each distinct colour's palette index.
     */
    private static int[] quantize(int[] colours, int[] counts, int distinct, int capacity, int[] paletteOf) {
        if (distinct <= capacity) {
            for (int i = 0; i < distinct; i++) paletteOf[i] = i;
            return Arrays.copyOf(colours, distinct);
        }
        int[] order = new int[distinct];
        for (int i = 0; i < distinct; i++) order[i] = i;
        // Boxes are ranges [start[b], end[b]) of order
        int[] start = new int[capacity];
        int[] end = new int[capacity];
        start[0] = 0;
        end[0] = distinct;
        int boxes = 1;
        long[] keys = new long[distinct];
        while (boxes < capacity) {
            int best = -1;
            int bestRange = 0;
            int bestChannel = 0;
            for (int b = 0; b < boxes; b++) {
                if (end[b] - start[b] < 2) continue;
                for (int ch = 0; ch < 3; ch++) {
                    int min = 255;
                    int max = 0;
                    for (int i = start[b]; i < end[b]; i++) {
                        int v = (colours[order[i]] >> (16 - 8 * ch)) & 0xFF;
                        if (v < min) min = v;
                        if (v > max) max = v;
                    }
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = b;
                        bestChannel = ch;
                    }
                }
            }
            if (best < 0) break;
            int s = start[best];
            int e = end[best];
            for (int i = s; i < e; i++) {
                keys[i] = ((long) ((colours[order[i]] >> (16 - 8 * bestChannel)) & 0xFF) << 32) | order[i];
            }
            Arrays.sort(keys, s, e);
            long total = 0;
            for (int i = s; i < e; i++) {
                order[i] = (int) keys[i];
                total += counts[order[i]];
            }
            // Split at the weighted median, leaving at least one colour on each side
            long half = 0;
            int split = s + 1;
            for (int i = s; i < e - 1; i++) {
                half += counts[order[i]];
                split = i + 1;
                if (half * 2 >= total) break;
            }
            start[boxes] = split;
            end[boxes] = e;
            end[best] = split;
            boxes++;
        }
        int[] palette = new int[boxes];
        for (int b = 0; b < boxes; b++) {
            long r = 0, g = 0, bl = 0, weight = 0;
            for (int i = start[b]; i < end[b]; i++) {
                int c = colours[order[i]];
                int k = counts[order[i]];
                r += (long) ((c >> 16) & 0xFF) * k;
                g += (long) ((c >> 8) & 0xFF) * k;
                bl += (long) (c & 0xFF) * k;
                weight += k;
                paletteOf[order[i]] = b;
            }
            palette[b] = (int) ((r / weight) << 16 | (g / weight) << 8 | (bl / weight));
        }
        return palette;
    }

    /** LZW-compresses the indices and writes them as data sub-blocks. */
    private void writeLzw(byte[] indices, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        final int clearCode = 1 << minCodeSize;
        final int endCode = clearCode + 1;
        // Open-addressing table from (prefix code << 8 | next index) to code
        final int hashSize = 5003 * 2;
        int[] hashKeys = new int[hashSize];
        int[] hashCodes = new int[hashSize];
        Arrays.fill(hashKeys, -1);
        BitWriter bw = new BitWriter();
        int codeSize = minCodeSize + 1;
        int nextCode = endCode + 1;
        bw.write(clearCode, codeSize);
        if (indices.length == 0) {
            bw.write(endCode, codeSize);
            bw.finish();
            return;
        }
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            int key = (prefix << 8) | c;
            int h = (key * 31 + c) & 0x7FFFFFFF;
            h %= hashSize;
            int found = -1;
            while (hashKeys[h] != -1) {
                if (hashKeys[h] == key) {
                    found = hashCodes[h];
                    break;
                }
                h = (h + 1) % hashSize;
            }
            if (found >= 0) {
                prefix = found;
                continue;
            }
            bw.write(prefix, codeSize);
            if (nextCode < 4096) {
                hashKeys[h] = key;
                hashCodes[h] = nextCode;
                // The decoder grows its code size one code later than it adds this one
                if (nextCode == (1 << codeSize) && codeSize < 12) codeSize++;
                nextCode++;
            } else {
                bw.write(clearCode, codeSize);
                Arrays.fill(hashKeys, -1);
                codeSize = minCodeSize + 1;
                nextCode = endCode + 1;
            }
            prefix = c;
        }
        bw.write(prefix, codeSize);
        bw.write(endCode, codeSize);
        bw.finish();
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** Packs codes least significant bit first into sub-blocks of up to 255 bytes. */
    private final class BitWriter {
        private final byte[] block = new byte[255];
        private int blockLength = 0;
        private int bits = 0;
        private int bitCount = 0;

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == 255) flushBlock();
        }

        private void flushBlock() throws IOException {
            if (blockLength == 0) return;
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }

        void finish() throws IOException {
            if (bitCount > 0) put(bits & 0xFF);
            bits = 0;
            bitCount = 0;
            flushBlock();
            out.write(0);
        }
    }
}
