/* Stand-in for the loader module's LoaderProvider (another module, not served by any registry
 * here): the app's SQLite store of text marks, one per application. */
package lib.loader.cache.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoaderProvider extends SQLiteOpenHelper {
    static final String TABLE_TEXT_MARKS = "text_marks";
    private static LoaderProvider instance;
    private final Context context;

    private LoaderProvider(Context context) {
        super(context, "loader_cache.db", null, 1);
        this.context = context;
    }

    /**
     * The store of the application the context belongs to.
     */
    public static synchronized LoaderProvider get(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LoaderProvider(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TEXT_MARKS + " ("
                + "id TEXT PRIMARY KEY, "
                + "text TEXT, "
                + "alignment INTEGER, "
                + "text_size INTEGER, "
                + "text_style INTEGER, "
                + "color INTEGER, "
                + "font_path TEXT, "
                + "enabled INTEGER, "
                + "max_width INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
