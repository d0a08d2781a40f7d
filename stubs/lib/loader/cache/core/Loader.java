/* Stand-in for the loader module's Loader (another module, not served by any registry here):
 * saves, lists and deletes the user's text marks in the LoaderProvider's database. A mark keeps
 * its id, so what is keyed by it (its animation preference) still finds it after a reload. */
package lib.loader.cache.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.Watermark;

import java.util.ArrayList;
import java.util.List;

public class Loader {
    private final LoaderProvider provider;

    public Loader(LoaderProvider provider) {
        this.provider = provider;
    }

    /**
     * Stores the mark under its id: a new id adds it at the end of the list, a known id updates it
     * in place.
     */
    public void save(TextMark mark) {
        ContentValues values = new ContentValues();
        values.put("text", mark.getText());
        values.put("alignment", mark.getAlignment());
        values.put("text_size", mark.getTextSize());
        values.put("text_style", mark.getTextStyle());
        values.put("color", mark.getColor());
        values.put("font_path", mark.getFontPath());
        values.put("enabled", mark.isEnabled() ? 1 : 0);
        values.put("max_width", mark.getMaxWidth());
        SQLiteDatabase db = provider.getWritableDatabase();
        if (db.update(LoaderProvider.TABLE_TEXT_MARKS, values, "id = ?", new String[]{mark.getId()}) == 0) {
            values.put("id", mark.getId());
            db.insert(LoaderProvider.TABLE_TEXT_MARKS, null, values);
        }
    }

    /**
     * All stored marks, oldest first.
     */
    public List<TextMark> queryTextMarks() {
        List<TextMark> marks = new ArrayList<>();
        Cursor cursor = provider.getReadableDatabase().query(LoaderProvider.TABLE_TEXT_MARKS,
                new String[]{"id", "text", "alignment", "text_size", "text_style", "color", "font_path", "enabled", "max_width"},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                TextMark mark = new TextMark();
                mark.setId(cursor.getString(0));
                mark.setText(cursor.getString(1));
                mark.setAlignment(cursor.getInt(2));
                mark.setTextSize(cursor.getInt(3));
                mark.setTextStyle(cursor.getInt(4));
                mark.setColor(cursor.getInt(5));
                mark.setFontPath(cursor.getString(6));
                mark.setEnabled(cursor.getInt(7) != 0);
                mark.setMaxWidth(cursor.getInt(8));
                marks.add(mark);
            }
        } finally {
            cursor.close();
        }
        return marks;
    }

    public void deleteMark(Watermark mark) {
        provider.getWritableDatabase().delete(LoaderProvider.TABLE_TEXT_MARKS, "id = ?", new String[]{mark.getId()});
    }
}
