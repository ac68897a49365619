/*
 * A list row holder that looks up its aya text view on the first call to getTafsirAya and returns
 * that cached view on every later call.
 */
package com.allevia.quran.reading;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;

public class TafsirHolder extends RecyclerView.ViewHolder {
    public TextView tafsirAya;
    public TafsirHolder(View itemView) {
        super(itemView);
    }

    public TextView getTafsirAya() {
        if (tafsirAya == null)
            return tafsirAya = itemView.findViewById(R.id.tv_tafsir_aya);
        return tafsirAya;

    }
}
