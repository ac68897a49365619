/*
 * Shows a dialog that takes a group title, appends it to a JSON string array in the default shared
 * preferences, records the new group's index, then restarts the host activity so it rebuilds from
 * the stored list. The confirm listener does all the work; cancel only closes the dialog.
 */
package com.allevia.quran;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allevia.khalifa.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the title of a new favourite group, adds it to the groups stored under "favoriteGroups"
 * (the first entry being the full list, R.array.all) and reopens the screen on the new group.
 */
public class AddFavoriteGroupFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.add_group);
        View v = inflater.inflate(R.layout.fragment_add_favorite_group, container, false);
        final EditText title = v.findViewById(R.id.group_title);
        v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = title.getText().toString().trim();
                // Trimming first means a title of only spaces is refused as well; the error shows
                // on the field and the dialog stays open.
                if (name.isEmpty()) {
                    title.setError(getString(R.string.group_title_empty));
                    return;
                }
                Activity activity = getActivity();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                Gson gson = new Gson();
                // This is null when nothing is stored yet, and the list then starts from
                // R.array.all. Titles already present are not checked, so a repeated title becomes
                // another entry.
                String[] groups = gson.fromJson(sharedPreferences.getString("favoriteGroups", null), String[].class);
                List<String> list = new ArrayList<>(Arrays.asList(groups != null ? groups
                        : getResources().getStringArray(R.array.all)));
                list.add(name);
                // newGroupID is the new entry's index: with two stored groups, the added one gets
                // 2. commit writes before returning, so both values are stored before the screen
                // is restarted.
                sharedPreferences.edit().putString("favoriteGroups", gson.toJson(list))
                        .putInt("newGroupID", list.size() - 1).commit();
                dismiss();
                // Starting the same activity class without animation and finishing this one swaps
                // in a fresh copy that reads the updated groups.
                activity.startActivity(new Intent(activity, activity.getClass()).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                activity.finish();
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
