/*
 * Parcelable description of a span of a video to turn into frames: the video Uri, start and end
 * frames, total frame count, output frame count, frame step, fps, size, rotation, and start and
 * end times in ms. Every field is a plain settable value; nothing here computes one value from
 * another or checks ranges. currentIndex is a progress cursor that is not parceled, so a rebuilt
 * instance starts at 0.
 */
package com.lordavia.gifmaker.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoFrameRange implements Parcelable {

    /**
     * CREATOR rebuilds single instances and arrays through the Parcel constructor.
     */
    public static final Creator<VideoFrameRange> CREATOR = new Creator<VideoFrameRange>() {
        @Override
        public VideoFrameRange createFromParcel(Parcel source) {
            return new VideoFrameRange(source);
        }

        @Override
        public VideoFrameRange[] newArray(int size) {
            return new VideoFrameRange[size];
        }
    };
    private int frameCount;
    private int startFrame;
    /**
     * Stored independently of startMs and endMs; nothing keeps the frame bounds and the ms bounds
     * in step.
     */
    private int endFrame;
    private Uri videoUri;
    /**
     * Starts at 0, and every parcel copy has 0 here because the field is never written.
     */
    private int currentIndex = 0;
    private int outputFrames;
    private int frameStep;
    private int fps;
    private int width;
    private int height;
    /**
     * Carried as a plain int through the parcel; this class does not restrict it to any set of
     * angles.
     */
    private int rotation;
    private int startMs;
    private int endMs;

    public VideoFrameRange() {
    }

    /**
     * Order must match writeToParcel: startFrame, endFrame, videoUri, frameCount, outputFrames,
     * frameStep, then fps, width, height, rotation, startMs, endMs.
     */
    protected VideoFrameRange(Parcel in) {
        this.startFrame = in.readInt();
        this.endFrame = in.readInt();
        // readValue pairs with writeValue, which also writes a type tag, so a null videoUri
        // survives the round trip.
        this.videoUri = (Uri) in.readValue(Uri.class.getClassLoader());
        this.frameCount = in.readInt();
        this.outputFrames = in.readInt();
        this.frameStep = in.readInt();
        this.fps = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotation = in.readInt();
        this.startMs = in.readInt();
        this.endMs = in.readInt();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Stores any value; it is not compared against frameCount or outputFrames.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getFrameStep() {
        return frameStep;
    }

    /**
     * Stored as given; nothing here rejects a zero or negative step.
     */
    public void setFrameStep(int frameStep) {
        this.frameStep = frameStep;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOutputFrames(int outputFrames) {
        this.outputFrames = outputFrames;
    }

    public int getOutputFrames() {
        return outputFrames;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields after frameStep were written last, so new fields must be added to this list
        // and to the Parcel constructor at the same position.
        dest.writeInt(this.startFrame);
        dest.writeInt(this.endFrame);
        dest.writeValue(this.videoUri);
        dest.writeInt(this.frameCount);
        dest.writeInt(this.outputFrames);
        dest.writeInt(this.frameStep);
        dest.writeInt(this.fps);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotation);
        dest.writeInt(this.startMs);
        dest.writeInt(this.endMs);
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Start of the range in the video, in ms. */
    public int getStartMs() {
        return startMs;
    }

    /**
     * Held as an int, so the largest value, 2147483647 ms, is about 24.8 days of video.
     */
    public void setStartMs(int startMs) {
        this.startMs = startMs;
    }

    /** End of the range in the video, in ms. */
    public int getEndMs() {
        return endMs;
    }

    public void setEndMs(int endMs) {
        this.endMs = endMs;
    }
}
