// Stand-in for the Google Play APK expansion downloader library: names, places and sizes of the expansion files.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.allevia.khalifa.R;

import java.io.File;

public class Helpers {

    /** "main.&lt;version&gt;.&lt;package&gt;.obb" or "patch.&lt;version&gt;.&lt;package&gt;.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The full path of an expansion file: the app's OBB folder. */
    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir() + File.separator + fileName;
    }

    /** The full path under the shared storage that older versions of Android used. */
    static String generateSaveFileName_old(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + Constants.EXP_PATH + c.getPackageName()
                + File.separator + fileName;
    }

    /** True when the file is in the OBB folder with exactly the given size. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        return hasSize(new File(generateSaveFileName(c, fileName)), fileSize, deleteFileOnMismatch);
    }

    /** The same check at the older shared-storage path. */
    public static boolean doesFileExist_old(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        return hasSize(new File(generateSaveFileName_old(c, fileName)), fileSize, deleteFileOnMismatch);
    }

    static boolean hasSize(File f, long fileSize, boolean deleteFileOnMismatch) {
        if (f.exists()) {
            if (f.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                f.delete();
            }
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_IDLE:
                return R.string.state_idle;
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi_unavailable;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }
}
