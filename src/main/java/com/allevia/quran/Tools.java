/*
 * Static helpers for the status bar colour and icon shade, for circular images from files, and for
 * scrolling a NestedScrollView to one of its child views.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.allevia.khalifa.R;

import java.io.File;

/**
 * Small helpers that the screens share.
 */
public class Tools {

    public static void setSystemBarColor(Activity act) {
        setSystemBarColor(act, R.color.colorPrimaryDark);
    }

    public static void setSystemBarColor(Activity act, int color) {
        Window window = act.getWindow();
        // The status bar colour only takes effect when the window draws the system bar backgrounds
        // and the translucent status flag is off, so both flags are set before the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(act.getResources().getColor(color));
    }

    public static void setSystemBarLight(Activity act) {
        // Light status bar icons exist only from API 23; earlier versions are left unchanged.
        // OR-ing keeps the visibility flags that are already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = act.getWindow().getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Shows the picture file at path (else at fallback) cut to a circle; with neither readable,
     * the plain reciter placeholder.
     */
    public static void displayImageRound(Context ctx, ImageView img, String path, String fallback) {
        for (String file : new String[]{path, fallback}) {
            // A null path, or one that is not a regular file, is skipped. decodeFile returns null
            // for a file it cannot decode, and that also moves on to the fallback.
            Bitmap bitmap = file == null || !new File(file).isFile() ? null : BitmapFactory.decodeFile(file);
            if (bitmap != null) {
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
                round.setCircular(true);
                img.setImageDrawable(round);
                return;
            }
        }
        img.setImageResource(R.drawable.reciter_icon);
    }

    /** Scrolls so that the top of targetView, a view inside nested, comes into sight. */
    public static void nestedScrollTo(final androidx.core.widget.NestedScrollView nested, final View targetView) {
        // Posting delays the work until after the pending layout pass, so the target's position is
        // known.
        nested.post(new Runnable() {
            @Override
            public void run() {
                android.graphics.Rect rect = new android.graphics.Rect();
                targetView.getDrawingRect(rect);
                // Converts the target's own drawing rect into the scroll view's coordinates. A
                // target whose top sits 400 px down the content scrolls to 400.
                nested.offsetDescendantRectToMyCoords(targetView, rect);
                nested.scrollTo(0, rect.top);
            }
        });
    }
}
