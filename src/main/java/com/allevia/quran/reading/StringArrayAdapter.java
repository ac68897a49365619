/*
 * Spinner adapter whose items are copied at construction and replaced as a whole by notifyItems.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over a list of strings that can be replaced.
 */
public class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<>(items));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void notifyItems(List<String> items) {
        // With auto-notify off, clear and addAll do not each refresh the spinner; the single
        // notifyDataSetChanged below shows the new list once.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }
}
