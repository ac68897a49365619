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
    public static final byte[] SALT = new byte[]{19, -88, 61, 4, -27, 110, -53, 36, -9, 82, 15, -120, 47, -66, 3, 91, -14, 70, -101, 28};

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
