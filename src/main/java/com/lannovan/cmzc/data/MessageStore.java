/*
 * Stores Msg records in the message table and reads them back; each method opens a database from
 * the helper and closes it before returning. Callers insert messages, page through them newest
 * first, look one up by nid, change a read flag by row id, count unread rows, and delete by id.
 */
package com.lannovan.cmzc.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannovan.cmzc.bean.Msg;

import java.util.ArrayList;

public class MessageStore {
    private MessageDbHelper dbHelper;

    private static final String TABLE_NAME = "message";

    public MessageStore(Context context) {
        dbHelper = new MessageDbHelper(context);
    }

    /**
     * 保存数据，并返回插入数据在表中的编号
     * @param msg
     * @return
     */
    public int insert(Msg msg) {
        // There is no check for an existing nid, so inserting the same message twice stores two
        // rows, and queryByNid then returns only the first one the query yields.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nid", msg.getNid());
        values.put("isread", msg.getIsRead());
        values.put("title", msg.getTitle());
        values.put("url", msg.getUrl());
        values.put("datetime", msg.getDatetime());
        // Returns the new row id as an int, or -1 if SQLiteDatabase.insert failed.
        int result = (int) db.insert(TABLE_NAME, null, values);
        db.close();
        return result;
    }

    /**
     * 根据id删除数据，返回删除的记录个数（也即0或1）
     *
     * @param id
     * @return
     */
    public int deleteById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(id) });
        db.close();
        return delCount;
    }


    /**
     * 按时间倒序分页查询
     * @param page
     * @param rows
     * @return
     */
    public ArrayList<Msg> queryPage(int page, int rows) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ordering by datetime is by text, so all values must share one zero-padded format to come
        // out newest first.
        String sqlString = "select * from message order by datetime desc limit ? offset ?";
        // page is 1-based: page 3 with rows 10 gives limit 10 and offset 20, which is the 21st to
        // 30th rows. Page 0 gives a negative offset, which SQLite treats as 0.
        Cursor cursor = db.rawQuery(sqlString, new String[] {String.valueOf(rows), String.valueOf((page - 1) * rows) });
        ArrayList<Msg> msgs = new ArrayList<Msg>();
        Msg msg = null;
        while (cursor.moveToNext()) {
            msg = new Msg();
            msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
            msg.setNid(cursor.getInt(cursor.getColumnIndex("nid")));
            msg.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
            msg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            msg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            msg.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            msgs.add(msg);
        }
        cursor.close();
        db.close();
        return msgs;
    }

    /**
     * Sets isread on the row with this id and returns how many rows changed, or 0 if the id is
     * absent; countUnread counts only rows whose isread is 0.
     */
    public int updateReadStatus(int id, int isRead) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isread", isRead);
        int updateNum = db.update(TABLE_NAME, values, "id=?",
                new String[] { String.valueOf(id) });
        db.close();
        return updateNum;
    }

    public Msg queryByNid(int nid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "nid=?", new String[]{String.valueOf(nid)}, null, null, null);
        // Created before the lookup, so when no row has this nid the caller gets a Msg whose
        // fields were never set, never null.
        Msg msg = new Msg();
        if(cursor.moveToFirst()){
            msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
            msg.setNid(cursor.getInt(cursor.getColumnIndex("nid")));
            msg.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
            msg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            msg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            msg.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
        }
        cursor.close();
        db.close();
        return msg;
    }

    /**
     * 查询未读消息数
     * @return
     */
    public int countUnread() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Fetches every matching row only to count them; "0" is bound as text, and the int
        // column's affinity makes it compare equal to 0.
        Cursor cursor = db.query(TABLE_NAME, null, "isread=?", new String[]{"0"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}
