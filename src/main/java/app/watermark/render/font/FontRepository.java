package app.watermark.render.font;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a text mark can use: the default "sans-serif" (an empty path), then every font shipped
 * in assets/fonts/, whose path is an "assets:///fonts/..." URI that TextMark.loadTypeface reads.
 */
public class FontRepository {

    private static final String FONT_DIR = "fonts";
    private static AssetManager assets;

    /**
     * Called once by the application, so that the list can be read without a context.
     */
    public static void init(Context context) {
        assets = context.getApplicationContext().getAssets();
    }

    public static List<FontEntry> getFonts() {
        List<FontEntry> fonts = new ArrayList<>();
        fonts.add(new FontEntry("sans-serif", ""));
        try {
            for (String file : assets.list(FONT_DIR)) {
                int dot = file.lastIndexOf('.');
                fonts.add(new FontEntry(dot > 0 ? file.substring(0, dot) : file, "assets:///" + FONT_DIR + "/" + file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    public static class FontEntry {
        public final String name;
        public final String path;

        public FontEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }
}
