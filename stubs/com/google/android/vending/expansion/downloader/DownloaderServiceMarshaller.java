// Stand-in for the Google Play APK expansion downloader library: turns calls on IDownloaderService into
// messages to the service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Each proxy call sends one message, carrying its flag or reply messenger, to the service; a
 * failed send is only printed.
 */
public class DownloaderServiceMarshaller {
    static final int MSG_CONTINUE = 1;
    static final int MSG_SET_DOWNLOAD_FLAGS = 2;
    static final int MSG_REQUEST_DOWNLOAD_STATE = 3;
    static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            void send(int what, int arg1, Messenger replyTo) {
                Message m = Message.obtain(null, what, arg1, 0);
                m.replyTo = replyTo;
                try {
                    msg.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void requestContinueDownload() {
                send(MSG_CONTINUE, 0, null);
            }

            public void setDownloadFlags(int flags) {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            public void requestDownloadStatus() {
                send(MSG_REQUEST_DOWNLOAD_STATE, 0, null);
            }

            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }
        };
    }
}
