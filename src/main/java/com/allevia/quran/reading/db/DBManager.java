package com.allevia.quran.reading.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevia.quran.reading.activity.QuranReadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Quran database that the reader downloads to <base>/databases/quran_db.db. Tables:
 * sura(id, name, ayat), aya(sura, aya, page, text), tafsir(book, sura, aya, text) and
 * e3rab(sura, aya, text). Books are numbered as the entries of spr_tafsier_book.
 */
public class DBManager {
    public static DBManager instance;
    public final String path;
    public final SQLiteDatabase db;

    public DBManager(String path) {
        this.path = path;
        this.db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    /** Opens the database again when the base directory holds another file than the last one. */
    public static synchronized DBManager getInstance(Context context) {
        String path = new QuranReadingActivity().getQuranBaseDirectory(context.getApplicationContext()) + "/databases/quran_db.db";
        if (instance == null || !instance.path.equals(path) || !instance.db.isOpen()) {
            if (instance != null) instance.db.close();
            instance = new DBManager(path);
        }
        return instance;
    }

    public List<Integer> getSuraAyatNums() {
        List<Integer> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT ayat FROM sura ORDER BY id", null)) {
            while (c.moveToNext()) list.add(c.getInt(0));
        }
        return list;
    }

    public List<String> getSuraList() {
        return strings("SELECT name FROM sura ORDER BY id");
    }

    public List<String> getTafsirList(int sura, int book) {
        return strings("SELECT text FROM tafsir WHERE sura = ? AND book = ? ORDER BY aya", String.valueOf(sura), String.valueOf(book));
    }

    public List<String> getE3rabList(int sura) {
        return strings("SELECT text FROM e3rab WHERE sura = ? ORDER BY aya", String.valueOf(sura));
    }

    /** Ayas whose text holds the word: rows of {page, sura, aya} with the text beside them. */
    public List<String> search(String word, List<Integer> pages) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT page, sura, aya, text FROM aya WHERE text LIKE ? ORDER BY sura, aya", new String[]{"%" + word + "%"})) {
            while (c.moveToNext()) {
                pages.add(c.getInt(0));
                list.add(c.getInt(1) + ":" + c.getInt(2) + "  " + c.getString(3));
            }
        }
        return list;
    }

    public final List<String> strings(String sql, String... args) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return list;
    }
}
