/*
 * Reads and writes rows of the market table for MarketData items; each method opens a database
 * from the helper and closes it before returning. saveAll is the upsert path: for each item it
 * calls an exists method, then the matching update or insert. Rows are keyed by code and time for
 * type 0, and by code, date and type otherwise. queryByCodeAndType reads rows back in ascending
 * order, and deleteByCodeAndType removes a code's rows of one type.
 */
package com.lannovan.cmzc.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannovan.cmzc.bean.MarketData;

import java.util.ArrayList;

public class MarketStore {
    private MarketDbHelper dbHelper;
    private static final String TABLE_NAME = "market";

    public MarketStore(Context context) {
        dbHelper = new MarketDbHelper(context);
    }

    /**
     * 批量保存数据：已存在则更新，否则插入
     * @param datas
     */
    public void saveAll(ArrayList<MarketData> datas){
        // A null list throws NullPointerException here, and an empty list writes nothing. Each
        // item opens the database twice, once for the check and once for the write. Items are not
        // wrapped in one transaction, so a failure partway through leaves the earlier items saved.
        for(MarketData data : datas){
            String code = data.getCode();
            int type = data.getType();
            // A type 0 item with code X and time "09:30" updates any row with that code and time.
            // Every other type matches only on code, date and type together.
            if(type == 0){
                String time = data.getTime();
                if(existsByTime(code, time)){
                    updateByTime(time, data);
                }else{
                    insert(data);
                }
            }else{
                String date = data.getDate();
                if(existsByDateAndType(code, date, type)){
                    updateByDateAndType(date, data, type);
                }else{
                    insert(data);
                }
            }
        }
    }
    /**
     * 保存数据，并返回插入数据在表中的编号
     * @param data
     * @return
     */
    public int insert(MarketData data) {
        // The table has no unique constraint on code, time or date, so calling insert directly for
        // an existing key adds a second row; saveAll checks for an existing row first.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("code", data.getCode());
        values.put("date", data.getDate());
        values.put("time", data.getTime());
        values.put("open", data.getOpen());
        values.put("close", data.getClose());
        values.put("max", data.getMax());
        values.put("min", data.getMin());
        values.put("count", data.getCount());
        values.put("amount", data.getAmount());
        values.put("price", data.getPrice());
        values.put("type", data.getType());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the cast narrows that
        // long to int.
        int result = (int) db.insert(TABLE_NAME, null, values);
        db.close();
        return result;
    }

    /**
     * 更新数据，返回更新的行数
     *
     * @return
     */
    public int updateByDateAndType(String date, MarketData data, int type) {
        // All columns are rewritten, including code, date and type, so the row still matches this
        // key afterwards only if data carries the same values as the arguments.
        String code = data.getCode();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("code", data.getCode());
        values.put("date", data.getDate());
        values.put("time", data.getTime());
        values.put("open", data.getOpen());
        values.put("close", data.getClose());
        values.put("max", data.getMax());
        values.put("min", data.getMin());
        values.put("count", data.getCount());
        values.put("amount", data.getAmount());
        values.put("price", data.getPrice());
        values.put("type", data.getType());
        // Returns how many rows matched. If a key has duplicate rows, every one of them is
        // overwritten, and 0 means nothing matched.
        int updateNum = db.update(TABLE_NAME, values, "code=? and date=? and type=?",
                new String[] { code, date, String.valueOf(type) });
        db.close();
        return updateNum;
    }

    /**
     * Matches on code and time only, so a row of another type with the same code and time is
     * overwritten as well.
     */
    public int updateByTime(String time, MarketData data) {
        String code = data.getCode();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("code", data.getCode());
        values.put("date", data.getDate());
        values.put("time", data.getTime());
        values.put("open", data.getOpen());
        values.put("close", data.getClose());
        values.put("max", data.getMax());
        values.put("min", data.getMin());
        values.put("count", data.getCount());
        values.put("amount", data.getAmount());
        values.put("price", data.getPrice());
        values.put("type", data.getType());
        int updateNum = db.update(TABLE_NAME, values, "code=? and time=?",
                new String[] { code, time });
        db.close();
        return updateNum;
    }

    /**
     * 判断是否存在
     *
     * @param code
     * @param date
     * @param type
     * @return
     */
    public boolean existsByDateAndType(String code, String date, int type) {
        // Selects every column just to learn whether any row matched; moveToFirst returns true as
        // soon as one row exists.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "code=? and date=? and type=?",
                new String[] { code, date, String.valueOf(type) },
                null, null, null);
        Boolean exists = !cursor.isClosed() ? cursor.moveToFirst() : false;
        cursor.close();
        db.close();
        return exists;
    }

    public boolean existsByTime(String code, String time) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "code=? and time=?",
                new String[] { code, time },
                null, null, null);
        Boolean exists = !cursor.isClosed() ? cursor.moveToFirst() : false;
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * 按代码和类型正序查询（类型0按时间，其余按日期）
     * @param type
     * @param code
     * @return
     */
    public ArrayList<MarketData> queryByCodeAndType(int type, String code) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Both columns are text, so ordering is by string comparison; zero-padded values such as
        // "09:30" and "10:00" come out in time order.
        String sqlString = "select * from market where code=? and type=? order by time asc";
        if(type != 0){
            sqlString = "select * from market where code=? and type=? order by date asc";
        }
        // The type is bound as a string, but the column's int declaration gives it integer
        // affinity, so SQLite compares "1" with 1 as equal.
        Cursor cursor = db.rawQuery(sqlString, new String[] {code, String.valueOf(type) });
        ArrayList<MarketData> datas = new ArrayList<MarketData>();
        MarketData data = null;
        // Returns an empty list, never null, when no row matches.
        while (cursor.moveToNext()) {
            data = new MarketData();
            data.setId(cursor.getInt(cursor.getColumnIndex("id")));
            data.setCode(cursor.getString(cursor.getColumnIndex("code")));
            data.setDate(cursor.getString(cursor.getColumnIndex("date")));
            data.setTime(cursor.getString(cursor.getColumnIndex("time")));
            data.setOpen(cursor.getString(cursor.getColumnIndex("open")));
            data.setClose(cursor.getString(cursor.getColumnIndex("close")));
            data.setMax(cursor.getString(cursor.getColumnIndex("max")));
            data.setMin(cursor.getString(cursor.getColumnIndex("min")));
            data.setCount(cursor.getString(cursor.getColumnIndex("count")));
            data.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
            data.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            data.setType(cursor.getInt(cursor.getColumnIndex("type")));
            datas.add(data);
        }
        cursor.close();
        db.close();
        return datas;
    }

    /**
     * 删除数据，返回删除的记录个数
     * @param code
     * @return
     */
    public int deleteByCodeAndType(String code, int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(TABLE_NAME, "type=? and code=?", new String[] { String.valueOf(type), code });
        db.close();
        return delCount;
    }




}
