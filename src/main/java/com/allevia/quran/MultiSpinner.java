/*
 * Shows the surah names in a multi-choice dialog and turns the user's picks into a saved favorite
 * group. A caller opens the dialog through performClick with its activity. Each tick updates
 * selected and groupsList and shows the chosen names in a toast. OK joins the indices into the
 * spinner's single entry, stores them as JSON in default preferences and restarts
 * Activity_offline. Both listeners share groupsList and selected, which keep their values across
 * dialog openings.
 */
package com.allevia.quran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.allevia.khalifa.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class MultiSpinner extends AppCompatSpinner {
    /**
     * Holds the checked surah indices as decimal strings in the order they were ticked, not in
     * index order; ticking 7 then 3 gives ["7","3"].
     */
    public List<String> groupsList = new ArrayList<>();
    /**
     * Set by performClick and read by the OK handler to finish the calling screen; null until
     * performClick runs.
     */
    public Activity activity;
    //true if option is selected
    public boolean[] selected;
    public final String[] suraNames;
    public final DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
        @Override
        @SuppressLint("SuspiciousIndentation")
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // Keeps the array in step with the dialog so the next opening shows the same ticks.
            selected[which] = isChecked;
            if (isChecked) {
                groupsList.add(String.valueOf(which));
            } else {
                // Removal is by string value, so it drops the entry added when that row was
                // checked, wherever it sits in the list.
                groupsList.remove(String.valueOf(which));
            }
            // Names are looked up by each stored index and joined with an Arabic comma in tick
            // order. Unticking the last item leaves an empty string, so no toast is shown.
            String checkedNames = "";
            for (int i = 0; i < groupsList.size(); i++) {
                if (i > 0) {
                    checkedNames += "، ";
                }
                checkedNames += getContext().getResources().getStringArray(R.array.Suarnames)[Integer.parseInt(groupsList.get(i))];
            }
            if (checkedNames != null && !checkedNames.isEmpty())
                showAToast(checkedNames);
        }
    };

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the first 114 entries are shown; the resource array must hold at least 114 or
        // arraycopy throws and the view cannot be built.
        String[] Suarnames = getResources().getStringArray(R.array.Suarnames);
        suraNames = new String[114];
        System.arraycopy(Suarnames, 0, suraNames, 0, 114);
        // One flag per shown name, all false at start, so each index matches a dialog row.
        selected = new boolean[suraNames.length];
    }

    /**
     * An overload taking the activity rather than an override of the no-argument performClick, so
     * only callers using it get this dialog and the finishing of their screen on OK.
     */
    public boolean performClick(Activity activity) {
        this.activity = activity;
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(suraNames, selected, mOnMultiChoiceClickListener)
                .setPositiveButton(android.R.string.ok, mOnClickListener)
                .show();
        return true;
    }

    public final DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The spinner shows one entry made of the indices, not the names: ticks on 3 and then
            // 7 give "3، 7".
            StringBuffer spinnerBuffer = new StringBuffer();
            for (int i = 0; i < groupsList.size(); i++) {
                spinnerBuffer.append(groupsList.get(i));
                spinnerBuffer.append("، ");
            }
            // The separator after the last index is dropped, so "3، 7، " becomes "3، 7".
            if (spinnerBuffer.length() > 2) {
                spinnerBuffer.setLength(spinnerBuffer.length() - 2);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, new String[]{spinnerBuffer.toString()});

            MultiSpinner.this.setAdapter(adapter);
            // With nothing ticked the empty entry is still set, but nothing is saved and no
            // restart happens.
            if (groupsList.size() > 0) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(groupsList);
                // The key ends with Activity_offline's current group title, so each title has its
                // own stored list.
                editor.putString("favoriteGroups" + Activity_offline.favoriteGroupTitle, json);
                editor.apply();

                Intent intent = new Intent(getContext(), Activity_offline.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Passes the position currently selected in Activity_offline's spinner as
                // newGroupID.
                intent.putExtra("newGroupID", Activity_offline.spinner.getSelectedItemPosition());
                // The old screen is finished before the new one starts; when activity is null only
                // the new screen is started.
                if (activity != null)
                    activity.finish();
                getContext().startActivity(intent);
            }

            dialog.dismiss();
        }
    };

    /**
     * Any exception while building or showing the toast is dropped, so a tick in the dialog never
     * fails because of it.
     */
    public final void showAToast(String text) {
        try {
            Toast toast = ToastCompat.makeText(getContext(), text, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ignored) {

        }
    }

    public void setMultiSpinnerListener(MultiSpinnerListener listener) {
    }

    public interface MultiSpinnerListener {
    }
}
