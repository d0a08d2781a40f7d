/*
 * Draws a text watermark's text into lists of ARGB bitmaps in four styles (color cycling,
 * scrolling right, growing size, text along straight paths), then encodes each list into a GIF on
 * a new background thread and passes the bytes to a GifCallback. Each render reads text, color,
 * font and size from the TextMark, takes the frame size from the bitmap that textMark.render
 * returns, draws with the shared textPaint and canvas fields, and hands its own frames list to the
 * thread. Results arrive only through onGifReady; renderScrollingFrames also returns its list.
 */
package app.watermark.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.lordavia.gifmaker.GifEncoder;
import com.lordavia.watermark.provider.TextMark;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Each render call builds its own frames (and chars) list, and its encoding thread encodes only
 * that list, so calls on the same renderer do not mix their frames.
 */
public class TextGifRenderer {
    /**
     * Shared by every render call; each sets color, typeface and size before drawing, and
     * renderPathFrames replaces it with a new instance that later calls then reuse.
     */
    private TextPaint textPaint = new TextPaint();
    /**
     * Rebound with setBitmap to each new frame before drawing, so it only draws into the latest
     * frame; renderPathFrames uses a local canvas instead.
     */
    private Canvas canvas = new Canvas();

    //复制图片，并把第一个像素之后每个像素的透明度设为 alpha
    private Bitmap withAlpha(Bitmap original, int alpha) {
        // Reads every pixel into an int array, rebuilds each with the given alpha and its own RGB,
        // and writes the result into a new bitmap of the same size, leaving the original
        // untouched.
        Bitmap transformed = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        final int[] pixels = new int[original.getWidth() * original.getHeight()];
        final int[] transparentPixels = new int[original.getWidth() * original.getHeight()];
        original.getPixels(pixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        // Starts at 1, so index 0 keeps the zero value transparentPixels was created with.
        for (int i = 1; i < pixels.length; i++) {
            int targetColor = pixels[i];
            int r = Color.red(targetColor);
            int g = Color.green(targetColor);
            int b = Color.blue(targetColor);
            transparentPixels[i] = Color.argb(alpha, r, g, b);
        }
        transformed.setPixels(transparentPixels, 0, transformed.getWidth(), 0, 0, transformed.getWidth(), transformed.getHeight());
        return transformed;
    }

    public void renderColorFrames(final Context context, final TextMark textMark, final GifCallback callback) {
        final ArrayList<Bitmap> frames = new ArrayList<>();
        final float text_size = textMark.getTextSize();
        final int text_color = textMark.getColor();
        final Typeface typeface = TextMark.loadTypeface(context,
                textMark.getFontPath(), textMark.getTextStyle());
        final String text = textMark.getText();

        //测量字体区域
        int width = textMark.render(context).getWidth();
        // Both dimensions come from the bitmap textMark.render produces, which is rendered once
        // per dimension.
        int height = textMark.render(context).getHeight();

        textPaint.setColor(text_color);   //设置字体颜色
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(text_size);
        // bp is only a template: each frame is withAlpha(bp, 1), a fresh copy with alpha 1, so
        // drawing on one frame does not touch another.
        Bitmap bp = Bitmap.createBitmap(width , height , Bitmap.Config.ARGB_8888);
        Bitmap transparent = withAlpha(bp, 1);
        canvas.setBitmap(transparent);
        // The baseline uses integer math: a height of 100 gives 100/3*2 = 66, a height of 90 gives
        // 60; x stays 10 in every frame.
        canvas.drawText(text, 10, height / 3 * 2, textPaint);//左边距10
        // The first frame uses the mark's own color; the six after it use yellow, red, blue,
        // green, magenta and light gray in that order, for seven frames.
        frames.add(transparent);

        transparent = withAlpha(bp,1);
        canvas.setBitmap(transparent);
        textPaint.setColor(Color.YELLOW);  //黄

        canvas.drawText(text, 10, height / 3 * 2, textPaint);//左边距10
        frames.add(transparent);

        transparent = withAlpha(bp,1);
        canvas.setBitmap(transparent);
        textPaint.setColor(Color.RED);   //红
        canvas.drawText(text, 10, height / 3 * 2, textPaint);//左边距10
        frames.add(transparent);

        transparent = withAlpha(bp,1);
        canvas.setBitmap(transparent);
        textPaint.setColor(Color.BLUE);   //蓝
        canvas.drawText(text, 10, height / 3 * 2, textPaint);//左边距10
        frames.add(transparent);

        transparent = withAlpha(bp,1);
        canvas.setBitmap(transparent);
        textPaint.setColor(Color.GREEN);  //绿
        canvas.drawText(text, 10, height / 3 * 2, textPaint);//左边距10
        frames.add(transparent);

        transparent = withAlpha(bp,1);
        canvas.setBitmap(transparent);
        textPaint.setColor(Color.MAGENTA);   //紫
        canvas.drawText(text, 10, height/3*2, textPaint);//左边距10
        frames.add(transparent);

        transparent = withAlpha(bp,1);
        canvas.setBitmap(transparent);
        textPaint.setColor(Color.LTGRAY);   //灰
        canvas.drawText(text, 10, height/3*2, textPaint);//左边距10
        frames.add(transparent);
        // onGifReady runs on this new thread, not the caller's. An exception is caught and printed,
        // as in the other renders, and the callback does not run then.
        new Thread(new Runnable() {

            @Override
            public void run() {
                GifEncoder encoder = new GifEncoder();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Here repeat and delay are set before start, while the other renders call
                    // start first; frames are 200 apart here versus 500 elsewhere.
                    encoder.setRepeat(0);
                    encoder.setFrameDelay(200);
                    encoder.start(bos);
                    encoder.setTransparent(Color.BLACK);
                    // Frames are added in list order, so the color order above is the playback
                    // order.
                    for (Bitmap bm : frames) {
                        encoder.addFrame(bm);
                    }
                    encoder.finish();

                    callback.onGifReady(bos.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    public ArrayList<Bitmap> renderScrollingFrames(Context context, final TextMark textMark, final GifCallback callback) {
        final ArrayList<Bitmap> frames = new ArrayList<>();
        ArrayList<String> chars = new ArrayList<>();
        final float text_size = textMark.getTextSize();
        final int text_color = textMark.getColor();
        final Typeface typeface = TextMark.loadTypeface(context,
                textMark.getFontPath(), textMark.getTextStyle());
        final String text = textMark.getText();

        //测量字体区域
        int width = textMark.render(context).getWidth();
        int height = textMark.render(context).getHeight();
        // An empty text makes textLength zero, and the integer division below then throws
        // ArithmeticException before any frame is built.
        int textLength = text.length();
        // Integer division happens before widening: width 250 and 3 characters give 83, not 83.33,
        // so characters sit on an 83 px grid.
        float step = width/textLength;
        // Integer math: a height of 100 gives 40, so the baseline 3 * heightStep = 120 lies inside the
        // 200 px tall bitmap.
        float heightStep = 2*height/5;
        textPaint.setColor(text_color);   //设置字体颜色
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(text_size);
        // Twice the text height, so the baseline at 3 * heightStep, about 6/5 of the height, has
        // room below it.
        Bitmap bp = Bitmap.createBitmap(width , 2*height , Bitmap.Config.ARGB_8888);
        String tmp;
        int beginCharIndex;
        int endCharIndex = 0;
        // Splits the text into one-char strings, one per UTF-16 char, so a surrogate pair becomes
        // two entries drawn separately; charIndex advances inside the body through ++charIndex.
        for(int charIndex= 0; charIndex<text.length();){
            beginCharIndex = charIndex;
            endCharIndex = ++charIndex;
            tmp = text.substring(beginCharIndex,endCharIndex);
            chars.add(tmp);
        }

        // Builds chars.size()+1 frames; frame k draws character i at x = (i+k)*step, so the text
        // moves right one step per frame. With width 300 and "abc" (step 100), frame 0 draws at 0,
        // 100, 200 and frame 3 at 300, 400, 500, all at or past the right edge, so the last frame
        // is blank.
        for (int bmIndex=0;bmIndex<chars.size()+1;bmIndex++){
            Bitmap transparent = withAlpha(bp, 1);
            canvas.setBitmap(transparent);
            for (int charIndex = 0;charIndex<chars.size();charIndex++){
                tmp = chars.get(charIndex);
                canvas.drawText(tmp, (charIndex+bmIndex) * step, 3 * heightStep, textPaint);
            }
            frames.add(transparent);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                GifEncoder encoder = new GifEncoder();


                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    encoder.start(bos);
                    encoder.setFrameDelay(500);
                    encoder.setRepeat(0);
                    encoder.setTransparent(Color.BLACK);
                    for (Bitmap bm : frames) {
                        encoder.addFrame(bm);
                    }
                    encoder.finish();

                    callback.onGifReady(bos.toByteArray());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
        // Returns the same list the encoding thread iterates.
        return frames;
    }

    public void renderGrowingFrames(Context context, final TextMark textMark, final GifCallback callback) {
        final ArrayList<Bitmap> frames = new ArrayList<>();
        ArrayList<String> chars = new ArrayList<>();
        final float text_size = textMark.getTextSize();
        final int text_color = textMark.getColor();
        final Typeface typeface = TextMark.loadTypeface(context,
                textMark.getFontPath(), textMark.getTextStyle());
        final String text = textMark.getText();

        //测量字体区域
        int width = textMark.render(context).getWidth();
        int height = textMark.render(context).getHeight();
        int textLength = text.length();
        float step = width/textLength;
        float heightStep = 2*height/5;
        textPaint.setColor(text_color);   //设置字体颜色
        textPaint.setTypeface(typeface);
        // Overwritten for every character in the loop below, so 50 is never used for drawing here.
        textPaint.setTextSize(50.0f);
        Bitmap bp = Bitmap.createBitmap(width , 2*height , Bitmap.Config.ARGB_8888);
        String tmp;
        int beginCharIndex;
        int endCharIndex = 0;
        for(int charIndex= 0; charIndex<text.length();){
            beginCharIndex = charIndex;
            endCharIndex = ++charIndex;
            tmp = text.substring(beginCharIndex,endCharIndex);
            chars.add(tmp);
        }

        // Nine frames, bmIndex 1 to 9; characters stay at x = charIndex*step in every frame and
        // only their size changes.
        for (int bmIndex=1;bmIndex<10;bmIndex++){
            Bitmap transparent = withAlpha(bp, 1);
            canvas.setBitmap(transparent);
            for (int charIndex = 0;charIndex<chars.size();charIndex++){
                tmp = chars.get(charIndex);
                // Sizes run 10..90, capped at the mark's text size. For a text size of 35, frames
                // 1–3 draw at 10, 20 and 30, and frames 4–9 at 35.
                textPaint.setTextSize(Math.min(bmIndex*10, text_size));
                canvas.drawText(tmp, charIndex * step, 3 * heightStep, textPaint);
            }
            frames.add(transparent);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                GifEncoder encoder = new GifEncoder();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    encoder.start(bos);
                    encoder.setFrameDelay(500);
                    encoder.setRepeat(0);
                    encoder.setTransparent(Color.BLACK);
                    for (Bitmap bm : frames) {
                        encoder.addFrame(bm);
                    }
                    encoder.finish();

                    callback.onGifReady(bos.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * onGifReady receives the finished GIF bytes and runs on the encoding thread the render call
     * started.
     */
    public interface GifCallback {
        void onGifReady(byte[] gif);
    }

    public void renderPathFrames(Context context, final TextMark textMark, final GifCallback callback) {
        final ArrayList<Bitmap> frames = new ArrayList<>();
        Paint p = new Paint();
        // Replaces the shared field, dropping the color, typeface and size an earlier render call
        // set on the old instance.
        textPaint = new TextPaint();
        float text_size = textMark.getTextSize();
        int text_color = textMark.getColor();
        Typeface typeface = TextMark.loadTypeface(context,
                textMark.getFontPath(), textMark.getTextStyle());
        String text = textMark.getText();

        //测量字体区域
        int width = textMark.render(context).getWidth();
        int height = textMark.render(context).getHeight();

        textPaint.setColor(text_color);   //设置字体颜色
        textPaint.setTypeface(typeface);
        // Path text is always drawn at 50, not at the mark's text size.
        textPaint.setTextSize(50.0f);

        // Frames here are plain new bitmaps rather than withAlpha copies, and each is drawn
        // through the local pathCanvas.
        Bitmap bp = Bitmap.createBitmap(width , 2 * height , Bitmap.Config.ARGB_8888);
        Canvas pathCanvas = new Canvas();
        pathCanvas.setBitmap(bp);
        Path path = new Path();

        // A horizontal line at 3/2 of the text height in a bitmap twice that tall: a height of 100
        // puts it at y = 150, 50 px above the bottom.
        path.moveTo(0, height * 3 / 2);
        path.lineTo(width, height * 3 / 2);
        // p is a default Paint, so the path line is drawn in its default style and color beneath
        // the text.
        pathCanvas.drawPath(path, p);
        pathCanvas.drawTextOnPath(text, path, 0, 0, textPaint);
        frames.add(bp);
        bp = Bitmap.createBitmap(width , 2 * height , Bitmap.Config.ARGB_8888);
        pathCanvas.setBitmap(bp);
        Path path1 = new Path();

        // Slopes down from (10, height) to (width, 2*height), so the text tilts toward the bottom
        // edge.
        path1.moveTo(10, height);
        path1.lineTo(width, 2 * height);
        pathCanvas.drawPath(path1, p);
        pathCanvas.drawTextOnPath(text, path1, 0, 0, textPaint);
        frames.add(bp);

        bp = Bitmap.createBitmap(width , 2 * height , Bitmap.Config.ARGB_8888);
        pathCanvas.setBitmap(bp);
        Path path2 = new Path();

        // Repeats the first frame's line, so frames one and three match.
        path2.moveTo(0, height * 3 / 2);
        path2.lineTo(width, height * 3 / 2);
        pathCanvas.drawPath(path2, p);
        pathCanvas.drawTextOnPath(text, path2, 0, 0, textPaint);
        frames.add(bp);
        bp = Bitmap.createBitmap(width , 2 * height , Bitmap.Config.ARGB_8888);
        pathCanvas.setBitmap(bp);
        Path path3 = new Path();
        // Mirror of the second frame: rises from (10, 2*height) to (width, height).
        path3.moveTo(10, 2 * height);
        path3.lineTo(width, height);
        pathCanvas.drawPath(path3, p);
        pathCanvas.drawTextOnPath(text, path3, 0, 0, textPaint);
        frames.add(bp);

        // Encodes the four path frames in order at a delay of 500, as the other renders do.
        new Thread(new Runnable() {

            @Override
            public void run() {
                GifEncoder encoder = new GifEncoder();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    encoder.start(bos);
                    encoder.setFrameDelay(500);
                    encoder.setRepeat(0);
                    encoder.setTransparent(Color.BLACK);
                    for (Bitmap bm : frames) {
                        encoder.addFrame(bm);
                    }
                    encoder.finish();

                    callback.onGifReady(bos.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
