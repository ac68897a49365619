// Stand-in for the Google Play APK expansion downloader library: starts the downloader service and carries its
// messages to a download screen.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.core.content.ContextCompat;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final String EXTRA_PENDING_INTENT = "EPI";
    static final String EXTRA_FOREGROUND = "foreground";

    /** The client side: a messenger that hands the service's messages to the client, and the binding. */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            boolean mBound;
            final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });
            final ServiceConnection mConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };

            public Messenger getMessenger() {
                return mMessenger;
            }

            public void connect(Context c) {
                if (!mBound) {
                    mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_DEBUG_UNBIND);
                }
            }

            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }
        };
    }

    /**
     * Starts the downloader service. Which files the app needs and where to fetch them is only known after
     * Google Play's licence check, which the service runs, so a check is always required.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    /** The same, from an intent that carries the notification's PendingIntent (an alarm's). */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(context,
                (PendingIntent) notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT), serviceClass);
    }

    /** Starts the downloader service as a foreground service (needed from the background on Android 12+). */
    public static int startForeground(Context context, Intent notificationClient,
                                      Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        ContextCompat.startForegroundService(context, new Intent(context, serviceClass)
                .putExtra(EXTRA_PENDING_INTENT, (PendingIntent) notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT))
                .putExtra(EXTRA_FOREGROUND, true));
        return LVL_CHECK_REQUIRED;
    }

    static Message stateMessage(int state) {
        return Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, state, 0);
    }
}
