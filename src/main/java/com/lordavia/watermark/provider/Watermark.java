package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.UUID;

/**
 * 水印对象，它可以从一个资源中创建水印图片。
 */
public abstract class Watermark {
    protected int type;     // 水印类型
    protected String id;      // 用于标识水印的ID
    private boolean modified = false;  // 标识该水印是否被修改过

    /**
     * Every watermark gets a random UUID id on creation. Subclasses can replace it through setId
     * or by overriding getId.
     */
    public Watermark() {
        id = UUID.randomUUID().toString();
    }

    public int getType() {
        return type;
    }

    /**
     * 渲染水印
     *
     * @param context 上下文
     * @return 返回水印图片。
     */
    public abstract Bitmap render(Context context);

    public void setId(String id) {
        this.id = id;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * 获取水印的ID。
     *
     * @return 返回水印的ID。
     */
    public String getId() {
        return id;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * The name shown for the mark: a text mark's text, any other mark's id.
     */
    public String getName() {
        return this instanceof TextMark ? ((TextMark) this).getText() : getId();
    }

}
