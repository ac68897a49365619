// Stand-in for the Google Play APK expansion downloader library: what a download screen asks of the service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void requestDownloadStatus();

    void onClientUpdated(Messenger clientMessenger);
}
