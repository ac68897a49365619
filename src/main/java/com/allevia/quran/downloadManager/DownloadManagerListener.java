package com.allevia.quran.downloadManager;

/**
 * What the DownloadManager reports to a screen: the progress of the current file, and each
 * finished file (last is true when the queue is empty).
 */
public interface DownloadManagerListener {
    void onProgressUpdate(int remaining_surah_count, int current_surah_progress, String surah_name);

    void onDownloadFinish(String url, String path, boolean success, String surah_name, boolean last);
}
