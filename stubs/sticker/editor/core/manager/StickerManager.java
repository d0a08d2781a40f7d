/* Stand-in for the sticker editor module's StickerManager (another module, not served by any
 * registry here): a registry of the stickers on screen, keyed by each sticker view's tag; it
 * finds, selects and forgets them. */
package sticker.editor.core.manager;

import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;

import java.util.LinkedHashMap;
import java.util.Map;

public class StickerManager {
    private final Map<String, StickerView> stickers = new LinkedHashMap<>();

    /**
     * Registers the sticker under its tag; a sticker with the same tag is replaced. The watermark
     * it shows is already drawn into it.
     */
    public void add(StickerView stickerView, Watermark watermark) {
        String tag = stickerView.getTag().toString();
        stickers.put(tag, stickerView);
    }

    public void remove(String tag) {
        stickers.remove(tag);
    }

    /**
     * The sticker registered under tag, or null.
     */
    public StickerView find(String tag) {
        return stickers.get(tag);
    }

    /**
     * Marks the sticker under tag selected; the others keep their state.
     */
    public void select(String tag) {
        StickerView stickerView = stickers.get(tag);
        if (stickerView != null) {
            stickerView.setSelected(true);
        }
    }

    public void unselectAll() {
        for (StickerView stickerView : stickers.values()) {
            stickerView.setSelected(false);
        }
    }

    public void clear() {
        stickers.clear();
    }
}
