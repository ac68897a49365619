/*
 * Hands off to a mail app with the subject filled in, then closes itself at once.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.allevia.khalifa.R;

/**
 * Opens a mail composer with the app's name as the subject.
 */
public class Email extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps. With none
            // installed, the exception is swallowed and nothing opens.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)));
        } catch (ActivityNotFoundException ignored) {
        }
        finish();
    }
}
