/*
 * Mutable holder for one draft frame: a bitmap, a skipped flag, a lazily created tag set, preview
 * and output URIs, and a frame count. Tags stay null until the first addTag call, so hasTag and
 * hasTags both check for null, and getTags can return null.
 */
package com.lordavia.gifmaker.provider;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class GifDraft {

    private Bitmap bitmap;
    private boolean skipped = false;
    private Set<String> tags = null;
    private Uri previewUri;
    private Uri outputUri;
    private int frameCount = 0;

    public GifDraft() {

    }

    /**
     * The index argument is accepted but not stored.
     */
    public GifDraft(Bitmap bitmap, int index) {
        this.bitmap = bitmap;
    }

    public Uri getPreviewUri() {
        return previewUri;
    }

    public void setQuality(int quality) {
    }

    public void setMaxSize(long maxSize) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPreviewUri(Uri previewUri) {
        this.previewUri = previewUri;
    }

    public void addTag(String tag) {
        if (tags == null) {
            // A HashSet means adding the same tag twice keeps a single copy.
            tags = new HashSet<>();
        }
        tags.add(tag);
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public boolean hasTag(String s) {
        return tags != null && tags.contains(s);
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    /**
     * Returns the live set, not a copy, or null when no tag has been added.
     */
    public Set<String> getTags() {
        return tags;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    /**
     * True only after at least one tag has been added.
     */
    public boolean hasTags() {
        return tags !=null && tags.size()>0;
    }

    public boolean isSkipped() {
        return skipped;
    }
}
