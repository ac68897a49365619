/*
 * Builds reading data in the directory that QuranReadingActivity reports as its base, and returns
 * that path. The data is a fresh SQLite quran_db.db with sura, aya, tafsir and e3rab tables, plus
 * small PNG page images under images/THEME. Tests call install before each test, so every test
 * starts from the same files.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.allevia.khalifa.R;
import com.allevia.quran.Config;
import com.allevia.quran.reading.activity.QuranReadingActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Puts a small quran_db.db and a few page PNGs where the reader's downloads would leave them. */
public class ReadingFixture {
    /**
     * Folder name for the page images; tests also pass it as the QuranPageThemValue extra.
     */
    public static final String THEME = "quran_madina_green";

    public static String install() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String base = new QuranReadingActivity().getQuranBaseDirectory(app);
        File dbFile = new File(base, "databases/quran_db.db");
        dbFile.getParentFile().mkdirs();
        // Deleted first so openOrCreateDatabase starts from an empty file and the CREATE TABLE
        // statements do not fail on a rerun.
        dbFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE sura (id INTEGER, name TEXT, ayat INTEGER)");
        db.execSQL("CREATE TABLE aya (sura INTEGER, aya INTEGER, page INTEGER, text TEXT)");
        db.execSQL("CREATE TABLE tafsir (book INTEGER, sura INTEGER, aya INTEGER, text TEXT)");
        db.execSQL("CREATE TABLE e3rab (sura INTEGER, aya INTEGER, text TEXT)");
        String[] names = app.getResources().getStringArray(R.array.sura_names_ar);
        // All 114 suras, taking names from the Arabic resource array and ayah counts from Config,
        // both indexed 0 to 113.
        for (int i = 0; i < 114; i++) {
            db.execSQL("INSERT INTO sura VALUES (?, ?, ?)", new Object[]{i + 1, names[i], Config.getNumberOfAyahsForSuraArray[i]});
        }
        // Only a few ayat are stored, on pages 1, 42 and 604. Tafsir book 0 covers 1:1 and 2:1-3,
        // and book 7 and e3rab cover 2:1-2.
        insert(db, "aya", 1, 1, 1, "بسم الله الرحمن الرحيم");
        insert(db, "aya", 2, 255, 42, "الله لا إله إلا هو الحي القيوم");
        insert(db, "aya", 112, 1, 604, "قل هو الله أحد");
        insert(db, "tafsir", 0, 1, 1, "tafsir 1:1");
        for (int aya = 1; aya <= 3; aya++) insert(db, "tafsir", 0, 2, aya, "tafsir 2:" + aya);
        for (int aya = 1; aya <= 2; aya++) {
            insert(db, "tafsir", 7, 2, aya, "meaning 2:" + aya);
            insert(db, "e3rab", 2, aya, "e3rab 2:" + aya);
        }
        db.close();
        File pages = new File(base, "images/" + THEME);
        pages.mkdirs();
        // Images exist only for pages 1 to 5 and 50; each is 60x90, transparent except one opaque
        // black pixel.
        for (int page : new int[]{1, 2, 3, 4, 5, 50}) {
            BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(10, 10, 0xFF000000);
            ImageIO.write(image, "png", new File(pages, "page" + page + ".png"));
        }
        return base;
    }

    /**
     * Builds one placeholder per value: a string of values.length - 1 NUL characters, each
     * replaced by ", ?". For example, four values give "(?, ?, ?, ?)". At least one value is
     * needed.
     */
    static void insert(SQLiteDatabase db, String table, Object... values) {
        db.execSQL("INSERT INTO " + table + " VALUES (?" + new String(new char[values.length - 1]).replace("\0", ", ?") + ")", values);
    }
}
