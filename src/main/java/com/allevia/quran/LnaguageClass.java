package com.allevia.quran;

import android.content.Context;

import com.allevia.khalifa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The suras of one reciter, named from the sura tables in the resources.
 */
public class LnaguageClass {

    /**
     * suraList is the reciter's entry of qlist/slist.txt: sura numbers joined by commas. A sura
     * is downloaded when sdPath + server + "/" + its 3-digit number + ".mp3" exists; otherwise
     * its sound is webLink + "/" + that number + ".mp3".
     */
    public ArrayList<AuthorClass> GuranAya(Context context, String server, String suraList, String sdPath, String webLink) {
        ArrayList<AuthorClass> suras = new ArrayList<>();
        if (suraList == null || suraList.trim().isEmpty()) {
            return suras;
        }
        String[] arabic = context.getResources().getStringArray(R.array.Suarnames);
        String[] english = context.getResources().getStringArray(R.array.Suarnames_english);
        String[] meaning = context.getResources().getStringArray(R.array.Suarnames_english_description);
        for (String number : suraList.split(",")) {
            int sura = Integer.parseInt(number.trim());
            String ayaindex = String.format(Locale.US, "%03d", sura);
            File local = new File(sdPath + server + "/" + ayaindex + ".mp3");
            boolean downloaded = local.exists();
            String sound = downloaded ? local.getPath() : webLink + "/" + ayaindex + ".mp3";
            suras.add(new AuthorClass(arabic[sura - 1], english[sura - 1], meaning[sura - 1],
                    arabic[sura - 1], ayaindex, sound, downloaded));
        }
        return suras;
    }
}
