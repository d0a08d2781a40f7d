/*
 * Bitmap helpers. There is an EXIF rotation reader and a loader that reads an image's bounds
 * first, picks a power-of-two sample size, decodes, then rotates by the EXIF angle. A scaler fits
 * a bitmap into a box at its own aspect ratio. The last helper computes where an ImageView draws
 * its drawable. The loader depends on the rotation reader; the other helpers work independently.
 */
package com.lordavia.gifmaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Maps the EXIF orientation tag to clockwise degrees; an unreadable file or a mirrored or
     * unknown orientation gives 0.
     */
    public static int getExifRotation(String jpegFile) {

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(jpegFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int tag = ExifInterface.ORIENTATION_NORMAL;
        if(exif!=null){
            tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }


        int degree;

        switch (tag) {
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;

            default:
                degree = 0;
                break;
        }

        return degree;
    }
    /**
     * 加载指定的图片，按参考尺寸以2的幂次缩小采样；参考值小于等于0时，根据手机屏幕的大小（dp）来限定大小。
     *
     * @param context 上下文环境
     * @param uri   图片的uri
     * @return 按照缩放要求获取到的图片，如果没有加载成功，则为null
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        // Zero reference sizes make loadBitmapScaled fall back to the screen size in dp.
        return loadBitmapScaled(context, uri, 0, 0);
    }

    /**
     * 加载指定的图片，按参考尺寸以2的幂次缩小采样；参考值小于等于0时，根据手机屏幕的大小（dp）来限定大小。
     *
     * @param context 上下文环境
     * @param uri   图片的uri
     * @param scaledWidth 参考宽度
     * @param scaledHeight 参考高度
     * @return 按照缩放要求获取到的图片，如果没有加载成功，则为null
     */
    public static Bitmap loadBitmapScaled(Context context, Uri uri, int scaledWidth, int scaledHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the dimensions into options, with no pixel memory allocated.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        // A stream that is not a decodable image leaves non-positive sizes here, and the method
        // returns null.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }

        // 是否需要设定缩放
        boolean requestScale = true;
        float referWidth = scaledWidth;
        float referHeight = scaledHeight;

        // 未设定SCALE标准
        if (referWidth <= 0 || referHeight <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Screen size in dp, e.g. 1080 x 2340 px at density 3 gives 360 x 780.
            referWidth = dm.widthPixels / dm.density;
            referHeight = dm.heightPixels / dm.density;

            //如果原始尺寸小于屏幕宽高，则不需要更变
            if (srcWidth < referWidth && srcHeight < referHeight) {
                requestScale = false;
                // Must be reset, or the second decode would again return only bounds and no
                // bitmap.
                options.inJustDecodeBounds = false;
            }
        }

        // 设定缩放
        if (requestScale) {
            // 宽、高各取与参考值中较小者，再取两者中的较大值
            float scaledReferSize = Math.max(Math.min(referHeight, srcHeight), Math.min(referWidth, srcWidth));

            int scale = 1;
            int widthScale = srcWidth;
            int heightScale = srcHeight;

            // Halves until the longer side fits. With a 4000 x 3000 source and reference 360 x
            // 780, the target is max(min(780,3000), min(360,4000)) = 780. Then 4000 becomes 2000,
            // 1000 and 500, so scale ends at 8.
            while (Math.max(widthScale, heightScale) > scaledReferSize) {
                widthScale /= 2;
                heightScale /= 2;
                scale <<= 1;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // Keeps the decoder from rescaling for screen density, so only inSampleSize changes
            // the size.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);

            //获取此图片的旋转方向
            int rotate = getExifRotation(uri.getPath());
            if (rotate != 0) {   //如果需要旋转，则旋转后返回
                Matrix matrix = new Matrix();
                //旋转图片 动作
                matrix.postRotate(rotate);
                // The rotated copy uses filtering (the last argument) and swaps width and height
                // for 90 and 270 degrees.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            // A failed second decode or rotation also gives null.
            return null;
        }

        return bitmap;
    }

    /**
     * Fits a bitmap into maxX by maxY keeping its aspect ratio. Without highQuality, a bitmap that
     * already fits comes back unchanged. With highQuality it is scaled even when that enlarges it.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxX, int maxY, boolean highQuality) {
        if (bitmap == null) {
            return null;
        }
        float srcWidth = bitmap.getWidth(); // 原始图像宽
        float srcHeight = bitmap.getHeight(); // 原始图像高
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        if (!highQuality && maxX >= srcWidth && maxY >= srcHeight) {
            return bitmap;
        }
        float mx, my;    // 缩放后最大宽，高
        float h = srcHeight / srcWidth;

        // A portrait image is fitted by height alone and a landscape or square one by width alone;
        // e.g. 200 x 400 into 100 x 100 gives h = 2, mx = 50, my = 100.
        if (h > 1) {
            mx = maxY / h;
            my = maxY;
        } else {
            mx = maxX;
            my = maxX * h;
        }

        int dstWidth = (int) Math.ceil(mx); // 目标图像宽
        int dstHeight = (int) Math.ceil(my); // 目标图像高
        // A zero or negative box returns the source bitmap.
        if (dstWidth <= 0 || dstHeight <= 0) {
            return bitmap;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        float sx = mx / srcWidth; // 宽度缩放比
        float sy = my / srcHeight; // 高度缩放比
        // When the size would not change, the source is returned and the empty target bitmap is
        // not used.
        if (sx == 1 && sy == 1) {
            return bitmap;
        }
        float px = mx / 2, py = my / 2;    //默认按中心原点进行缩放

        Matrix transform = new Matrix();
        transform.setScale(sx, sy, px, py);
        Canvas canvas = new Canvas(resultBitmap); // 由目标位图产生的画布，便于绘图操作
        canvas.setMatrix(transform);
        // Centres the source on the pivot so the scale fills the target. For 200 x 400 with sx =
        // sy = 0.25 and pivot (25, 50), the left edge x = -75 maps to 25 + 0.25 x (-100) = 0.
        canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2,
                py - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return resultBitmap;
    }

    /**
     * Returns {left, top, width, height} of the drawn image inside the view, assuming it is
     * centred. All four are 0 when the view or its drawable is null. E.g. a 100 x 50 drawable at
     * scale 2 in a 300 x 300 view gives {50, 100, 200, 100}.
     */
    public static final int[] getImageDisplayRect(ImageView iv){
        int[] r = new int[4];
        if(iv!=null){
            Drawable d = iv.getDrawable();
            if(d!=null){
                float[] f = new float[9];
                iv.getImageMatrix().getValues(f);
                float scaleX = f[Matrix.MSCALE_X];  //获得在xy方向上的缩放系数
                float scaleY = f[Matrix.MSCALE_Y];
                int w = d.getIntrinsicWidth();      //获得原图的宽和高
                int h = d.getIntrinsicHeight();
                // Fractions round up: 100 x 1.234 = 123.4 becomes 124, and 100 x 1.0 stays 100.
                int width = (int) Math.ceil(w*scaleX);  //获得显示的图的宽高
                int height = (int) Math.ceil(h*scaleY);
                int ivWidth = iv.getWidth();  //获得iv的宽和高
                int ivHeight = iv.getHeight();
                int left = (ivWidth-width)/2;   //居中，获取左、上两边到iv的边框的距离
                int top = (ivHeight-height)/2;
                r[0] = left;
                r[1] = top;
                r[2] = width;
                r[3] = height;
            }
        }
        return r;
    }
}
