/*
 * Wraps one SQLite file, named by the caller, that holds azkar rows of name and count. It offers
 * insert, update by name, delete by name and full reads. Callers open My_Azkar and My_Azkar_temp
 * with this same schema. Counts are stored as text and read back either as int or as string.
 */
package com.allevia.quran.werd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allevia.quran.werd.model.Product;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDatabaseHandler extends SQLiteOpenHelper {

    public SQLiteDatabaseHandler(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only the details table is used by the methods here. Its names are UNIQUE, which the
        // by-name update and delete rely on.
        db.execSQL("CREATE TABLE labels"
                + "(id INTEGER PRIMARY KEY,name TEXT NOT NULL UNIQUE,detcounter TEXT)");

        db.execSQL("CREATE TABLE details"
                + "(detid INTEGER PRIMARY KEY,detname TEXT NOT NULL UNIQUE,detcounter TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and creates them again, discarding every stored row.
        db.execSQL("DROP TABLE IF EXISTS labels");
        db.execSQL("DROP TABLE IF EXISTS details");

        onCreate(db);
    }

    public void insertDetails(String detname, String detcounter) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("detname", detname);
        values.put("detcounter", detcounter);

        db.insert("details", null, values);
        db.close();
    }

    public List<Product> getAllDetails() {

        List<Product> productList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM details";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Column 1 is detname and column 2 is detcounter. getInt converts the stored text,
                // and SQLite reads non-numeric text as 0. Every product gets id 0.
                Product p = new Product(0, cursor.getString(1), cursor.getInt(2));
                productList.add(p);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return productList;
    }

    public void deleteRowByTitle(String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes the row whose name equals the argument. An unknown name deletes nothing.
        db.delete("details", "detname" + "=?", new String[]{name});
    }

    public void UpdateRowByTitle(String name, String counter) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("detname", name);
        values.put("detcounter", counter);

        // The name written equals the name matched, so only the count changes. No matching row
        // means nothing is updated.
        db.update("details", values, "detname" + "=?", new String[]{name});
        db.close();
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();

        String selectQuery = "SELECT  * FROM details";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                names.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        // closing connection
        cursor.close();
        db.close();
        return names;
    }

    public List<String> getCounters() {

        List<String> counters = new ArrayList<>();

        String selectQuery = "SELECT  * FROM details";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Counters are returned as the stored strings, while getAllDetails parses them to
                // int.
                counters.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return counters;
    }

}
