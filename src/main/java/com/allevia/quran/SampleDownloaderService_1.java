package com.allevia.quran;

import com.solravia.data.google.d;

/**
 * The same downloader service as d, under the name that SampleAlarmReceiver starts in the foreground on
 * Android 12 and later.
 */
public class SampleDownloaderService_1 extends d {
}
