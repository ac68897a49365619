/*
 * Lets a spinner callback be written with only the selected position: the full callback forwards
 * to it, and having nothing selected is ignored.
 */
package com.allevia.quran.reading;

import android.view.View;
import android.widget.AdapterView;

/**
 * A spinner listener that only needs the selected position.
 */
public abstract class SpinnerListener implements AdapterView.OnItemSelectedListener {

    public abstract void onItemSelected(int position);

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
