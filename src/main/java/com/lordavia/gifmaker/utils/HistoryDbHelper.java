/*
 * SQLite helper for the database file GifMaker.db at schema version 1, holding one table of saved
 * paths keyed by an autoincrement id. onCreate runs only when the database file is first created.
 * onUpgrade is empty, so raising the version number changes nothing in the schema.
 */
package com.lordavia.gifmaker.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {

    private String createTableSql = "create table savehistroy(pid Integer primary key autoincrement, path varchar(255) not null);";

    public HistoryDbHelper(Context context) {
        super(context, "GifMaker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
