/* Stand-in for wseemann's FFmpegMediaMetadataRetriever (served only as Android-native code, which
 * cannot load on this JVM): hands on to android.media.MediaMetadataRetriever, mapping the
 * FFmpeg-style metadata keys the app reads to the platform's key codes. */
package wseemann.media;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("video_width", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        KEYS.put("video_height", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        KEYS.put("rotate", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        KEYS.put("duration", MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /**
     * The media file to read, as a file path.
     */
    public void setDataSource(String path) throws IllegalArgumentException {
        retriever.setDataSource(path);
    }

    /**
     * The value of the key, or null when the file has none (or the key is not one the platform
     * knows).
     */
    public String extractMetadata(String key) {
        Integer platformKey = KEYS.get(key);
        return platformKey == null ? null : retriever.extractMetadata(platformKey);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
