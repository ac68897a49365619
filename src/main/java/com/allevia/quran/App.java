/*
 * Keeps process-wide static flags for screen visibility and work state, plus a network check. The
 * flags start false each time the process starts and are read and written only through the static
 * methods.
 */
package com.allevia.quran;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application: keeps the flags that the screens and services share.
 */
public class App extends Application {
    public static boolean activityVisible;
    public static boolean b_online_working;
    public static boolean d_working;

    /**
     * Returns false when the connectivity service is unavailable or no network is active;
     * otherwise it reports whether the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void B_online_working_true() {
        b_online_working = true;
    }

    public static void B_online_working_false() {
        b_online_working = false;
    }

    public static boolean isd_working() {
        return d_working;
    }

    public static void Set_d_working() {
        d_working = true;
    }
}
