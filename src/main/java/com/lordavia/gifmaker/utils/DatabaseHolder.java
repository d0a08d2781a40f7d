/*
 * Static slot for the shared history database helper; it stays null until some code assigns it.
 */
package com.lordavia.gifmaker.utils;

public class DatabaseHolder {
    public static HistoryDbHelper database;
}
