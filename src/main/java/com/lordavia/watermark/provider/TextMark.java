/*
 * Holds the text, font, style, colour, alignment and width cap of a text watermark, and renders it
 * into a padded ARGB bitmap on demand. render resolves the font through loadTypeface, measures the
 * widest line to size a DynamicLayout no wider than maxWidth, then draws that layout offset by the
 * padding. Most fields also travel through a Parcel, written and read back in one fixed order.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.lordavia.gifmaker.xiaomi.R;

/**
 * 文字水印，它可以将文字绘制为水印
 */
public class TextMark extends Watermark implements Parcelable {
    private String text;    // 水印的内容
    /**
     * Stored as the ordinal of Layout.Alignment; render maps it back, and any other value falls
     * back to centred.
     */
    private int alignment = Layout.Alignment.ALIGN_NORMAL.ordinal();

    private int textSize = 50;  // 用于设置文字大小
    private int textStyle = Typeface.NORMAL;
    private int color = Color.WHITE; // 用于设置文字颜色
    private boolean enabled = true; // 是否启用
    private boolean visible = true; //是否显示
    /**
     * Upper limit, in pixels, on the rendered bitmap's width including its padding.
     */
    private int maxWidth = 900; // 最大宽度
    private String fontPath; // 字体路径，用于加载字体

    public TextMark() {
        type = 0;
        // A new mark starts flagged modified, unlike BitmapMark, which clears the flag.
        setModified(true);
    }

    /**
     * Copies text, alignment, size, colour, font path, text style and max width. The new mark
     * still gets its own random id from Watermark and stays flagged modified.
     */
    public TextMark(TextMark source) {
        this();
        setText(source.getText());
        setAlignment(source.getAlignment());
        setTextSize(source.getTextSize());
        setColor(source.getColor());
        setFontPath(source.getFontPath());
        setTextStyle(source.getTextStyle());
        setMaxWidth(source.getMaxWidth());
    }

    /**
     * 加载字体
     *
     * @param context  上下文
     * @param fontPath 字体地址。目前支持的scheme包括：file://和assets://
     * @return 返回加载的字体。
     */
    public static Typeface loadTypeface(Context context, String fontPath) {
        return loadTypeface(context, fontPath, Typeface.NORMAL);
    }

    /**
     * 加载字体，并指定其样式。
     *
     * @param context  上下文
     * @param fontPath 字体地址。目前支持的scheme包括：file://和assets://
     * @param style    要设置样式。它的值可以是：{@link Typeface#NORMAL},{@link Typeface#BOLD},{@link Typeface#ITALIC},{@link Typeface#BOLD_ITALIC}
     * @return 返回指定样式的字体。字体地址为空时返回默认字体。
     */
    public static Typeface loadTypeface(Context context, String fontPath, int style) {
        // Kept as the result when the scheme is neither empty, file nor assets, when assets is
        // asked for with a null context, or when loading throws a RuntimeException.
        Typeface typeface = Typeface.DEFAULT;
        // An empty or null path skips parsing and returns the default family in the requested
        // style.
        if (TextUtils.isEmpty(fontPath)) {
            return Typeface.defaultFromStyle(style);
        }
        Uri uri = Uri.parse(fontPath);
        String scheme = uri.getScheme();
        try {
            if (TextUtils.isEmpty(scheme) || scheme.equals("file")) {
                typeface = Typeface.createFromFile(uri.getPath());
            } else if (scheme.equals("assets") && context != null) {
                String path = uri.getPath();
                if (path.indexOf("/") == 0) {
                    path = path.substring(1);
                }
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            }
        } catch (RuntimeException e) {
            // A font that fails to load is logged and Typeface.DEFAULT is used instead of failing
            // the render.
            e.printStackTrace();
        }
        // The style is applied last so it also reaches fonts loaded from a file or asset, whose
        // loaders take no style.
        if (style != Typeface.NORMAL) {
            typeface = Typeface.create(typeface, style);
        }
        return typeface;
    }

    @Override
    public Bitmap render(Context context) {
        // Split only to measure each line; the layout below gets the whole text. Text must be set
        // before render, as a null text cannot be split.
        String[] lines = getText().split("\n");
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getColor());
        textPaint.setAntiAlias(true);
        Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        if (getAlignment() == Layout.Alignment.ALIGN_OPPOSITE.ordinal()) {
            layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (getAlignment() == Layout.Alignment.ALIGN_NORMAL.ordinal()) {
            layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (getAlignment() == Layout.Alignment.ALIGN_CENTER.ordinal()) {
            layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        // Left-aligned paint because the DynamicLayout does the alignment within its width.
        textPaint.setTextAlign(Paint.Align.LEFT);
        Typeface typeface = loadTypeface(context, getFontPath(), getTextStyle());
        textPaint.setTypeface(typeface);

        float textWidth = 0f;
        // 找出最长的那行的宽度
        for (String line : lines) {
            // measureText ignores wrapping, so this is each line's unbroken width.
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }

        // 设置文字水平居中后的X值。
        int backgroundPadding = context.getResources().getDimensionPixelSize(R.dimen.text_mark_bitmap_margin);
        textWidth = textWidth + backgroundPadding * 2;

        // Text wider than maxWidth wraps inside the layout, adding height instead of width. The
        // layout's width leaves the padding out, so wrapped lines keep it on both sides too.
        textWidth = Math.min(textWidth, getMaxWidth());
        DynamicLayout textLayout = new DynamicLayout(getText(), textPaint, (int) Math.ceil(textWidth) - backgroundPadding * 2, layoutAlignment, 1.0f, 0, false);

        // The bitmap gets the padding on every side. The layout aligns the text within its own
        // width, and the translate below moves it past the left and top padding.
        Bitmap out = Bitmap.createBitmap(textLayout.getWidth() + backgroundPadding * 2, textLayout.getHeight() + backgroundPadding * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(backgroundPadding, backgroundPadding);
        textLayout.draw(canvas);
        return out;
    }

    // 设置文本的对齐方式
    public void setAlignment(int align) {
        this.alignment = align;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setText(String content) {
        this.text = content;
    }


    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getText() {
        return text;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextStyle() {
        return textStyle;
    }

    /**
     * 获取字体地址。
     *
     * @return 字体地址, 如果未设置，则返回null
     */
    public String getFontPath() {
        return fontPath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor exactly; the id is not written, so a
        // read mark gets a new random id.
        out.writeString(text);
        out.writeInt(alignment);
        out.writeInt(this.textSize);
        out.writeInt(this.textStyle);
        out.writeInt(this.color);
        out.writeString(this.fontPath);
        out.writeByte((byte) (this.enabled ? 1 : 0));
        out.writeByte((byte) (this.visible ? 1 : 0));
        out.writeInt(this.type);
        out.writeInt(this.maxWidth);
    }

    protected TextMark(Parcel in) {
        // Runs the default constructor first so the mark is flagged modified and gets an id before
        // the parcelled fields overwrite type and the rest.
        this();
        this.text = in.readString();
        this.alignment = in.readInt();
        this.textSize = in.readInt();
        this.textStyle = in.readInt();
        this.color = in.readInt();
        this.fontPath = in.readString();
        this.enabled = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.type = in.readInt();
        this.maxWidth = in.readInt();
    }

    /**
     * Lets Android rebuild TextMark instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<TextMark> CREATOR = new Parcelable.Creator<TextMark>() {
        @Override
        public TextMark createFromParcel(Parcel source) {
            return new TextMark(source);
        }

        @Override
        public TextMark[] newArray(int size) {
            return new TextMark[size];
        }
    };
}
