/*
 * Keeps all records in one SQLite table and gives create, read, update and delete by id plus
 * sorted list queries. Every list goes through query, which turns a column name and "Ascending" or
 * anything else into an ORDER BY, and then either getRecords builds Record objects or getHashmaps
 * builds one map of column name to string per row. Fields are stored exactly as callers pass them,
 * so encryption is the callers' concern.
 */
package com.pelravel.password;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One table of records. The list methods take the column to sort on and "Ascending" or
 * "Descending"; the HashMap lists are keyed by the column names the adapters read.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "password.db";
    /**
     * Raising this makes onUpgrade run, which only repeats the CREATE TABLE IF NOT EXISTS, so
     * existing rows survive.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_RECORDS = "records";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECORDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type INTEGER, name TEXT, username TEXT, password TEXT, note TEXT, other TEXT, favourite INTEGER)");
    }

    // MainActivity calls this on every start, so it only creates what is missing and keeps the records.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public void createRecord(Record record) {
        // toValues has no id, so the row gets a fresh one whatever the Record's id is.
        getWritableDatabase().insert(TABLE_RECORDS, null, toValues(record));
    }

    public Record readRecord(int id) {
        List<Record> records = getRecords("id = ?", new String[]{String.valueOf(id)}, "id", "Ascending");
        // null when no row has this id.
        return records.isEmpty() ? null : records.get(0);
    }

    public void updateRecord(int id, Record record) {
        // All seven data columns are overwritten; an id that matches no row changes nothing.
        getWritableDatabase().update(TABLE_RECORDS, toValues(record), "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteRecord(int id) {
        getWritableDatabase().delete(TABLE_RECORDS, "id = ?", new String[]{String.valueOf(id)});
    }

    public List<Record> getAllRecords(String column, String order) {
        return getRecords(null, null, column, order);
    }

    public ArrayList<HashMap> getAllRecordsHashmap(String column, String order) {
        return getHashmaps(null, null, column, order);
    }

    public ArrayList<HashMap> getRecordsFavourite(String column, String order) {
        // 0 is the favourite value, as Record defines it.
        return getHashmaps("favourite = ?", new String[]{"0"}, column, order);
    }

    public ArrayList<HashMap> getRecordsByType(int type, String column, String order) {
        return getHashmaps("type = ?", new String[]{String.valueOf(type)}, column, order);
    }

    private ContentValues toValues(Record record) {
        ContentValues values = new ContentValues();
        values.put("type", record.getType());
        values.put("name", record.getName());
        values.put("username", record.getUsername());
        values.put("password", record.getPassword());
        values.put("note", record.getNote());
        values.put("other", record.getOther());
        values.put("favourite", record.getFavourite());
        return values;
    }

    private Cursor query(String selection, String[] args, String column, String order) {
        // column goes into ORDER BY as raw text, so it must be one of the table's column names;
        // for example "type" with "Ascending" sorts by "type ASC", and any other order string
        // gives DESC.
        return getReadableDatabase().query(TABLE_RECORDS, null, selection, args, null, null,
                column + (order.equals("Ascending") ? " ASC" : " DESC"));
    }

    private List<Record> getRecords(String selection, String[] args, String column, String order) {
        List<Record> records = new ArrayList<>();
        // try-with-resources closes the cursor even if building a Record throws.
        try (Cursor c = query(selection, args, column, order)) {
            while (c.moveToNext()) {
                records.add(new Record(c.getInt(c.getColumnIndexOrThrow("id")), c.getInt(c.getColumnIndexOrThrow("type")),
                        c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("username")),
                        c.getString(c.getColumnIndexOrThrow("password")), c.getString(c.getColumnIndexOrThrow("note")),
                        c.getString(c.getColumnIndexOrThrow("other")), c.getInt(c.getColumnIndexOrThrow("favourite"))));
            }
        }
        return records;
    }

    private ArrayList<HashMap> getHashmaps(String selection, String[] args, String column, String order) {
        ArrayList<HashMap> list = new ArrayList<>();
        try (Cursor c = query(selection, args, column, order)) {
            while (c.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                // Every column, id included, becomes a string; for example type 2 is stored under
                // "type" as "2".
                for (int i = 0; i < c.getColumnCount(); i++) {
                    map.put(c.getColumnName(i), c.getString(i));
                }
                list.add(map);
            }
        }
        return list;
    }
}
