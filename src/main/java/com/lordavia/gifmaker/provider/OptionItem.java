/*
 * Holds one option's title and optional description, and carries both across a Parcel so the
 * option can travel in an Intent or Bundle.
 */
package com.lordavia.gifmaker.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of an options dialog: its title (the value itself, e.g. "10" or "480x270") and an
 * optional description line.
 */
public class OptionItem implements Parcelable {

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };
    private String title;
    private String description;

    public OptionItem(String title) {
        // The description is null when omitted; Parcel's writeString and readString carry that
        // null through unchanged.
        this(title, null);
    }

    public OptionItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, title then description;
     * changing the order on only one side would swap the two.
     */
    protected OptionItem(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
    }
}
