// Stand-in for the Google Play APK expansion downloader library: the service that fetches the expansion files.
// Which files to fetch and from where comes from Google Play's licence server, which this stand-in has no way
// to reach: its licence check refuses every time, so nothing is ever downloaded and the clients are told
// STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A service bound through one main-thread messenger that maps the four proxy messages onto its
 * methods; each start records the notification's PendingIntent, goes foreground when asked, runs
 * the refused licence check, then stops, and every state change is sent to the registered client
 * messengers.
 */
public abstract class DownloaderService extends Service implements IDownloaderService {
    static final String CHANNEL = "downloader";

    /**
     * Unlike in the library, where they feed the licence check, getPublicKey and getSALT are never
     * called in this stub.
     */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    int mState = IDownloaderClient.STATE_IDLE;
    int mFlags;
    PendingIntent mPendingIntent;
    final List<Messenger> mClients = new ArrayList<>();
    final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_CONTINUE:
                    requestContinueDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    setDownloadFlags(msg.arg1);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_DOWNLOAD_STATE:
                    requestDownloadStatus();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    onClientUpdated(msg.replyTo);
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mPendingIntent = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
            if (intent.getBooleanExtra(DownloaderClientMarshaller.EXTRA_FOREGROUND, false)) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                            getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
                }
                startForeground(1, new NotificationCompat.Builder(this, CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                        .setContentIntent(mPendingIntent).build());
            }
        }
        requestContinueDownload();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The licence check comes first; it is refused, so the download ends there. */
    public void requestContinueDownload() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        if (!checkLicense()) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    /** Google Play's licence server is out of reach of this stand-in: every check is refused. */
    boolean checkLicense() {
        return false;
    }

    public void setDownloadFlags(int flags) {
        mFlags = flags;
    }

    public void requestDownloadStatus() {
        send(mState);
    }

    public void onClientUpdated(Messenger clientMessenger) {
        if (!mClients.contains(clientMessenger)) {
            mClients.add(clientMessenger);
        }
        requestDownloadStatus();
    }

    void setState(int state) {
        mState = state;
        send(state);
    }

    void send(int state) {
        for (Messenger client : new ArrayList<>(mClients)) {
            try {
                client.send(DownloaderClientMarshaller.stateMessage(state));
            } catch (RemoteException e) {
                mClients.remove(client);
            }
        }
    }
}
