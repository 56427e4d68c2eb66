/*
 * Opens the app's local market database through SQLiteOpenHelper and creates its single table the
 * first time the database file is opened. With version 1 and an empty upgrade step, onCreate is
 * the only place the schema is built.
 */
package com.lannovan.cmzc.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MarketDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cmzcmarket.db";
    private static final int DB_VERSION = 1;

    public MarketDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The price-related fields are text columns, so sorting or comparing them in SQL is done as
     * text; only id and type are numeric.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 数据库实际的创建在执行此代码时发生
        db.execSQL("create table market (id integer primary key autoincrement, " +
                "code text, " +
                "date text, " +
                "time text, " +
                "open text, " +
                "close text, " +
                "max text, " +
                "min text, " +
                "count text, " +
                "amount text, " +
                "price text, " +
                "type int);"
        );
    }

    /**
     * Raising DB_VERSION calls this with the old and new version numbers; with an empty body, the
     * existing table is left as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
