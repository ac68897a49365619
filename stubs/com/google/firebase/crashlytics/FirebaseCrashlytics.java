/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), not served with its
 * dependencies. It keeps the log lines in memory (and in the Android log); nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<String> lines = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        lines.add(message);
        Log.d("Crashlytics", message);
    }
}
