package com.allevia.quran.reading.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The download listener of the reader and the loading of the downloaded page images.
 */
public class DownloadManager {

    public interface OnFileDownloadListener {
        void onDownloadStart(int fileIndex);

        void onDownloadProgress(int progress);

        void onDownloadFailed(Exception e);

        void onDownloadSuccess(String unzipLocation);
    }

    /** The page image at path, or null when there is none. */
    public static Bitmap getImageBitmap(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }
}
