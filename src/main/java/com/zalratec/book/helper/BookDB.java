package com.zalratec.book.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The books on this device, one row a file: its folder (parent), its path, its type (1 imported,
 * 2 bundled), the reading position (now) and ready.
 */
public class BookDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "book.db";
    private static final int VERSION = 1;

    private final String mTable;

    public BookDB(Context context, String table) {
        super(context, DATABASE_NAME, null, VERSION);
        mTable = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + mTable
                + " (parent text, path text, type integer, now integer, ready integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
