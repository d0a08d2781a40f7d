/*
 * Adds name, folderPath, path and imageCount fields with getters and setters to the checked flag
 * from BaseItem. No method checks these fields or derives one from another, so callers must keep
 * them consistent.
 */
package com.lordavia.gifmaker.provider;

/**
 * Plain data holder extending BaseItem. Strings stay null and imageCount stays 0 until set.
 */
public class ItemDetails extends BaseItem {

    private String name;
    private String folderPath;
    /**
     * Nothing bounds it; a negative count is stored as given.
     */
    private int imageCount;
    private String path;

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
