/*
 * Wraps a caller-supplied bitmap as a watermark: render returns that same bitmap and ignores the
 * context. Setting a non-empty key replaces the random id from Watermark with one derived from the
 * key's hash, so marks with equal keys share an id.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 用于直接将传入的Bitmap绘制为水印。
 */
public class BitmapMark extends Watermark {
    private String key; // 设置后用于生成水印的ID
    private Bitmap bitmap;

    public BitmapMark() {
        init();
    }

    public BitmapMark(Bitmap bitmap) {
        init();
        setBitmap(bitmap);
    }

    @Override
    public Bitmap render(Context context) {
        return bitmap;
    }

    /**
     * 设置水印
     *
     * @param bitmap 水印
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    @Override
    public String getId() {
        if (!TextUtils.isEmpty(key)) {
            // For example, key "a" gives "bitmap#97"; the hash can also be negative.
            return "bitmap#" + key.hashCode();
        } else {
            return super.getId();
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 复制当前实例的ID与key，不复制位图。
     *
     * @return 新的实例
     */
    public BitmapMark copy() {
        BitmapMark bitmapMark = new BitmapMark();
        bitmapMark.setId(getId());
        bitmapMark.setKey(getKey());
        bitmapMark.setBitmap(null);
        return bitmapMark;
    }

    public String getKey() {
        return key;
    }

    void init() {
        setModified(false);
        // Type 1 marks bitmap watermarks; TextMark uses 0.
        type = 1;
    }
}
