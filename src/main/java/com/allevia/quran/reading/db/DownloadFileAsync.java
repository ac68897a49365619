/*
 * Fetches one zip over HTTP and unpacks it in the background, reporting to a DownloadManager
 * listener on the main thread. onPreExecute reports the start. doInBackground streams the response
 * body to a zip file, publishing percent progress, then extracts each entry under baseDir/subDir.
 * onPostExecute reports success with that folder's path, or failure with the exception kept in
 * error. The finally block deletes the zip whether the run succeeds, fails or is cancelled.
 */
package com.allevia.quran.reading.db;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the zip at url to <baseDir>/<subDir>/<name>.zip, unzips it into <baseDir>/<subDir>
 * and deletes the zip, reporting to the listener: the database is file 1, the page images file 2.
 */
public class DownloadFileAsync extends AsyncTask<String, Integer, Boolean> {
    public final String url, baseDir, subDir, name;
    public final DownloadManager.OnFileDownloadListener listener;
    /**
     * Written in doInBackground just before it returns false, and read by onPostExecute
     * afterwards.
     */
    public Exception error;

    public DownloadFileAsync(String url, String baseDir, String subDir, String name, DownloadManager.OnFileDownloadListener listener) {
        this.url = url;
        this.baseDir = baseDir;
        this.subDir = subDir;
        this.name = name;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onDownloadStart("databases".equals(subDir) ? 1 : 2);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        File dir = new File(baseDir, subDir);
        File zip = new File(dir, name + ".zip");
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 response is turned into an exception, so it reaches the listener through
            // error like any other failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, and then no progress is published.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // isCancelled is checked after each read of up to 8 KB, so a cancel stops the copy
                // within one chunk.
                for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Percent of bytes received: 3 MB of 12 MB gives 25. done and total are long,
                    // so done * 100 cannot overflow an int before the division.
                    if (total > 0) publishProgress((int) (done * 100 / total));
                }
            }
            // A cancelled download leaves a partial zip, which is not unzipped; the finally block
            // deletes it.
            if (isCancelled()) return false;
            try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    // Entry names are paths relative to dir. Folder entries are created as
                    // folders, and each file entry gets its parent folders made first, because a
                    // zip need not list a folder before its files.
                    File file = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            error = e;
            return false;
        } finally {
            zip.delete();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onDownloadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) {
            // Passes baseDir/subDir, the folder the entries were unpacked into.
            listener.onDownloadSuccess(new File(baseDir, subDir).getPath());
        } else {
            listener.onDownloadFailed(error);
        }
    }
}
