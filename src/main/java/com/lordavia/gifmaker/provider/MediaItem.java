/*
 * Media entry that adds a title, a path, a numeric id and a selected flag to BaseItem; selected is
 * separate from the inherited checked flag.
 */
package com.lordavia.gifmaker.provider;

public class MediaItem extends BaseItem {
    private String title;
    private String path;
    /**
     * Protected so that subclasses can read it directly, as Photo does when it builds its
     * thumbnail URI.
     */
    protected long id;
    private boolean selected = false;

    public void setId(long id) {
        this.id = id;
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

    public long getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }
}
