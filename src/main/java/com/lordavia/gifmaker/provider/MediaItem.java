package com.lordavia.gifmaker.provider;

public class MediaItem extends BaseItem {
    private String title;
    private String path;
    /**
     * Protected so subclasses such as Photo read it directly when building URIs.
     */
    protected long timestamp;
    /**
     * Defaults to false and is separate from BaseItem's checked flag.
     */
    private boolean selected = false;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelected() {
        return selected;
    }
}
