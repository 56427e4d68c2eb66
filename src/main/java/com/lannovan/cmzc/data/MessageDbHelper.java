/*
 * Opens the local message database through SQLiteOpenHelper and creates its one table on first
 * open. With version 1 and an empty upgrade step, the schema exists only as onCreate builds it.
 */
package com.lannovan.cmzc.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cmzcmsg.db";
    private static final int DB_VERSION = 1;

    public MessageDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * nid and isread are int columns while datetime is text, so ordering by datetime compares
     * strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 数据库实际的创建在执行此代码时发生
        db.execSQL("create table message (id integer primary key autoincrement, " +
                "nid int, " +
                "isread int, " +
                "title text, " +
                "url text, " +
                "datetime text);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
