/*
 * Draws a hizb quarter mark in the primary colour. It always draws a thin ring; for index 1 it
 * adds a filled disc with the hizb number in white, and for any other index a pie slice filling
 * clockwise from the top. The caller sets the bounds; the intrinsic size is 2.5 times the text
 * size.
 */
package com.allevia.quran.reading.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.allevia.khalifa.R;

/**
 * The quarter mark of a hizb row: a ring filled by a quarter, a half or three quarters, or a full
 * disc with the hizb number at the start of a hizb. index is the quarter's place in its hizb as
 * the index builds it: 1 (start), 2, 3, 0 (the fourth).
 */
public class JuzView_model extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int color;
    public final int index;
    public final String hizbNumber;
    public final float textSize;

    public JuzView_model(Context context, int index, String hizbNumber) {
        this.index = index;
        this.hizbNumber = hizbNumber;
        this.color = ContextCompat.getColor(context, R.color.colorPrimary);
        // Converts 12 sp to pixels, so the number follows the user's font scale.
        this.textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        // A square with the bounds' shorter side, centred and inset 2 px so that the 3 px stroke
        // is not clipped at the edges.
        RectF oval = new RectF(bounds.exactCenterX() - size / 2 + 2, bounds.exactCenterY() - size / 2 + 2,
                bounds.exactCenterX() + size / 2 - 2, bounds.exactCenterY() + size / 2 - 2);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.FILL);
        if (index == 1) {
            canvas.drawOval(oval, paint);
            // The colour is set back to the primary colour at the start of each draw, so the white
            // here does not carry over.
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Adding a third of the text size lowers the baseline, so the digits sit close to the
            // disc's vertical centre.
            canvas.drawText(hizbNumber, oval.centerX(), oval.centerY() + textSize / 3, paint);
        } else {
            // Index 2 fills one quarter (90°), index 3 fills two (180°) and index 0 fills three
            // (270°); the start angle of -90 begins the sweep at twelve o'clock.
            int quarters = index == 0 ? 3 : index - 1;
            canvas.drawArc(oval, -90, quarters * 90, true, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // With 12 sp at a scale of 2, the 24 px text gives a 60 px square.
        return (int) (textSize * 2.5f);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (textSize * 2.5f);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the area outside the circle is left clear.
        return PixelFormat.TRANSLUCENT;
    }
}
