package com.allevia.quran.reader.utils.reader.factory;

import android.content.Context;
import android.content.Intent;

import com.allevia.quran.Config;
import com.allevia.quran.reading.TafsirActivity;

/**
 * Opens a sura with the explanation of its ayas (the "with translation" style) at the page of an
 * aya.
 */
public class ReaderFactory {

    public static void startChapter(Context context, int sura) {
        startChapter(context, sura, 1);
    }

    public static void startChapter(Context context, int sura, int aya) {
        int page = 0;
        while (page + 1 < Config.getSuraForPageArray.length && (Config.getSuraForPageArray[page + 1] < sura
                || (Config.getSuraForPageArray[page + 1] == sura && Config.getAyahForPageArray[page + 1] <= aya))) {
            page++;
        }
        // A sura that begins inside a page is opened at page 0, whose first aya (1) is in every sura.
        if (Config.getSuraForPageArray[page] != sura) page = 0;
        Intent intent = new Intent(context, TafsirActivity.class);
        // TafsirActivity takes the sura 0-based, as the reader's menu hands it on.
        intent.putExtra("suraForTafseer", sura - 1);
        intent.putExtra("pageForTafseer", page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
