package com.allevia.quran.downloadManager;

/**
 * What a DownloadTask reports to its DownloadManager.
 */
public interface DownloadTaskListener {
    void onProgressUpdate(int progress, String RealName);

    void onDownloadFinish(String url, String outFile, boolean success, String RealName);
}
