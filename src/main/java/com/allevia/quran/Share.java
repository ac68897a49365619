/*
 * Builds a plain-text share message from several string resources plus a store link, shows the
 * system chooser, then closes itself.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.allevia.khalifa.R;

/**
 * Shares the app's text and store link through the chooser.
 */
public class Share extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link is built from getPackageName, so it follows the installed application id rather
        // than a fixed one.
        Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.WelcomeMsg) + "\n" + getString(R.string.ShareMsg1) + " "
                        + getString(R.string.qary) + "\n" + getString(R.string.app_name) + "\n"
                        + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name) + "\n" + getString(R.string.txtShare)));
        // Finishing right after starting the chooser keeps this blank activity out of the back
        // stack.
        finish();
    }
}
