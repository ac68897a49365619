// Stand-in for the APK expansion zip library's com.android.vending.expansion.zipfile.APKExpansionSupport: opens
// the app's expansion files in its OBB folder as one zip.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /** The main file of mainVersion with the patch file of patchVersion over it; null when neither is there. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ZipResourceFile zrf = null;
        String[] names = {Helpers.getExpansionAPKFileName(ctx, true, mainVersion),
                Helpers.getExpansionAPKFileName(ctx, false, patchVersion)};
        for (String name : names) {
            String path = Helpers.generateSaveFileName(ctx, name);
            if (new File(path).isFile()) {
                if (zrf == null) {
                    zrf = new ZipResourceFile(path);
                } else {
                    zrf.addPatchFile(path);
                }
            }
        }
        return zrf;
    }
}
