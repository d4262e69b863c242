package com.zalratec.book.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Bookmarks, kept by the book file's path: where each begins and the words shown there.
 */
public class MarkHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mark.db";
    private static final int VERSION = 1;

    public MarkHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table markhelper (path text, begin integer, word text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
