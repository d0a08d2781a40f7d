/*
 * Parcelable photo entry that adds date taken, display name, content Uri, orientation and a gif
 * flag to MediaItem. getThumbUrl encodes the id and orientation into a thumb-scheme URI, and
 * ThumbnailRequestHandler reads them back as the host and the first path segment. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.lordavia.gifmaker.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Photo extends MediaItem implements Parcelable {


    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
    private long dateTaken;
    private String displayName;
    private Uri uri;
    /**
     * Defaults to 1 and goes into the thumbnail URI unchanged, where ThumbnailRequestHandler
     * rotates by that many degrees.
     */
    private int orientation = 1;
    private boolean gif;

    public Photo() {

    }

    /**
     * Order mirrors writeToParcel: id, selected, path, title, displayName, uri, orientation,
     * dateTaken.
     */
    protected Photo(Parcel in) {
        setId(in.readLong());
        setSelected(in.readByte() != 0);
        setPath(in.readString());
        setTitle(in.readString());
        this.displayName = in.readString();
        // readParcelable with Uri's class loader pairs with the writeParcelable call in
        // writeToParcel.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        setOrientation(in.readInt());
        this.dateTaken = in.readLong();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDateTaken() {
        return dateTaken;
    }


    public String getThumbUrl() { //obtain image thumb
        return "thumb://" + id + "/" + orientation;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        // The selected flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeString(getPath());
        dest.writeString(getTitle());
        dest.writeString(this.displayName);
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.orientation);
        dest.writeLong(this.dateTaken);
    }
}
