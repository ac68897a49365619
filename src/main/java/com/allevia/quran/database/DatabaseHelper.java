package com.allevia.quran.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allevia.quran.werd.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Hisn al-Muslim azkar from azkar.sqlite, which HisnMuslemListActivity copies from the
 * assets into the databases folder. Table azkar(id, category, name, counter); category is 1 to 30,
 * in the order of R.array.azkar_title.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DBNAME = "azkar.sqlite";

    public DatabaseHelper(Context context) {
        super(context, DBNAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the copy from the assets.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Product> getListProduct(int category) {
        List<Product> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, name, counter FROM azkar WHERE category = ? ORDER BY id",
                new String[]{String.valueOf(category)});
        while (cursor.moveToNext()) {
            list.add(new Product(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        // Closed so that the next copy from the assets never overwrites an open file.
        close();
        return list;
    }
}
