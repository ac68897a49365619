package com.allevia.quran.downloadManager;

/**
 * One file waiting in the DownloadManager queue: its address, where it goes and the sura name
 * shown while it downloads.
 */
public class DownloadItem {
    public final String url;
    public final String outFile;
    public final String RealName;

    public DownloadItem(String url, String outFile, String RealName) {
        this.url = url;
        this.outFile = outFile;
        this.RealName = RealName;
    }
}
