/*
 * Parcelable record of a GIF's path, width, height, duration and frame delay. writeToParcel and
 * the Parcel constructor use the same field order: path, width, height, duration, delay. CREATOR
 * rebuilds instances through that constructor, so the two lists must change together.
 */
package com.lordavia.gifmaker.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class GifInfo implements Parcelable {



    /**
     * The platform calls CREATOR to rebuild single GifInfo objects and arrays from a Parcel.
     */
    public static final Creator<GifInfo> CREATOR = new Creator<GifInfo>() {
        @Override
        public GifInfo createFromParcel(Parcel source) {
            return new GifInfo(source);
        }

        @Override
        public GifInfo[] newArray(int size) {
            return new GifInfo[size];
        }
    };
    private String path;
    private int width;
    private int height;
    private long duration;
    private int delay;

    public GifInfo() {

    }

    /**
     * Reads must follow the write order exactly. duration is the only long, so moving it past an
     * int field would misalign every later read.
     */
    protected GifInfo(Parcel in) {
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
        this.delay = in.readInt();
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns 0 because no special contents, such as file descriptors, are written.
     */
    @Override public int describeContents() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
        dest.writeInt(this.delay);
    }
}
