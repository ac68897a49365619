package com.solravia.data.google;

import com.allevia.quran.SampleAlarmReceiver;
import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The downloader service of the app's expansion file: the app's Google Play licensing key, the salt of its
 * licence cache and the receiver that restarts the download when an alarm fires.
 */
public class d extends DownloaderService {
    // The app's Google Play licensing key is not part of its sources.
    public static final String BASE64_PUBLIC_KEY = "";
    public static final byte[] SALT = new byte[]{7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84};

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return SampleAlarmReceiver.class.getName();
    }
}
