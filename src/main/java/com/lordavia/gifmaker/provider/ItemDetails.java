package com.lordavia.gifmaker.provider;

/**
 * Plain data holder extending BaseItem. Strings stay null and position stays 0 until set.
 */
public class ItemDetails extends BaseItem {

    private String name;
    private String description;
    private int position;
    private String path;

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
