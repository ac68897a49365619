// Stand-in for the Google Play APK expansion downloader library (com.google.android.vending.expansion.downloader),
// a modified copy no registry serves: only the members this app calls.
package com.google.android.vending.expansion.downloader;

import java.io.File;

public class Constants {
    /** Where the expansion files of each app live under the external storage root. */
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
}
