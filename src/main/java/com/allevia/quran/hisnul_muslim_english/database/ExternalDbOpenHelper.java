/*
 * Gives the app one shared, open handle to a prebuilt SQLite database that ships as an asset. The
 * first getInstance call runs the constructor, which sets DB_PATH and then calls openDataBase.
 * openDataBase calls createDataBase, which copies the asset to the path DB_PATH followed by
 * DATABASE_NAME whenever nothing can be opened there. It then opens that file read-write and
 * caches it in database, which getDb returns. onUpgrade copies the asset again when the helper's
 * version rises.
 */
package com.allevia.quran.hisnul_muslim_english.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hisnul.sqlite3";
    private static final int DATABASE_VERSION = 1;
    public Context context;
    public SQLiteDatabase database;
    /**
     * Set once by getInstance with the application context, so later calls with any context return
     * the same helper and the same open database.
     */
    public static ExternalDbOpenHelper sInstance;
    public static String DB_PATH;

    public SQLiteDatabase getDb(){
        return database;
    }

    public static ExternalDbOpenHelper getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ExternalDbOpenHelper(ctx.getApplicationContext(), DATABASE_NAME);
        }
        return sInstance;
    }

    public ExternalDbOpenHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.context = context;
        // DB_PATH has to be set before openDataBase runs, because the check, copy and open steps
        // all build their path from it.
        DB_PATH = context.getDatabasePath(getDatabaseName()).getAbsolutePath();
        openDataBase();
    }

    public ExternalDbOpenHelper(Context context) {
        // This constructor uses a doubled name and version 2, and it sets neither context nor
        // database, so getDb returns null on an instance built this way.
        super(context, DATABASE_NAME + DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public void createDataBase(){
        boolean dbExist = checkDataBase();
        if(!dbExist){
            // Opening the helper's own database makes the framework create the databases folder,
            // so the FileOutputStream in copyDataBase has a directory to write into.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log( " Error copying database " + e.toString());
                // A failed copy is logged and rethrown as an Error, which ordinary catch
                // (Exception) handlers do not catch.
                throw new Error("Error copying database!");
            }
        }
    }

    public final boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            // Any SQLException from the read-only open, such as for a missing file, is logged and
            // leaves checkDB null, which makes the method return false.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLException e){
            FirebaseCrashlytics.getInstance().log( " Error while checking db " + e.toString());
        }

        if(checkDB != null){
            checkDB.close();
        }

        return checkDB != null;
    }

    public final void copyDataBase() throws IOException{
        String outFileName = DB_PATH + DATABASE_NAME;
        try (InputStream mInput = context.getAssets().open(DATABASE_NAME);
             OutputStream mOutput = new FileOutputStream(outFileName)) {
            byte[] mBuffer = new byte[1024];
            int mLength;

            // read returns -1 at end of stream, which ends the loop; each write is at most 1024
            // bytes, and the target file is written from the start.
            while ((mLength = mInput.read(mBuffer))>0){
                mOutput.write(mBuffer, 0, mLength);
            }
        }
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        String mPath = DB_PATH + DATABASE_NAME;
        // Only the first call checks, copies and opens; later calls return the cached handle
        // unchanged.
        if (database == null) {
            createDataBase();
            database = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    @Override
    public synchronized void close() {
        if(database != null)
            database.close();
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            try {
                copyDataBase();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log( " Error copying database on upgrade " + e.toString());
                throw new Error("Error copying database!");
            }
        }
    }
}
