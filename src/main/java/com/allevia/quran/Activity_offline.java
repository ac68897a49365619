/*
 * Shows a list of audio entries and starts playback of the chosen one by launching activity b with
 * intent extras. The list is either the full set built from string-array resources or a
 * user-defined favorite group, stored as JSON in the default SharedPreferences. The spinner
 * selection drives onItemSelected, which rebuilds the rows and click handlers, while the search
 * box filters only the full set. A tap passes a runtime-permission gate on API 23–29
 * (Permissions_checker, then onRequestPermissionsResult), and check_apkx then either plays or
 * offers a download through da when the expansion files are missing. On launch, autostart resumes
 * the saved entry through check_saved_position, and scroll position, group index and playback
 * state persist through preferences across restarts.
 */
package com.allevia.quran;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.gson.Gson;
import com.solravia.data.google.b;
import com.solravia.data.google.da;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

public class Activity_offline extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Row count saved in onBackPressed; onCreate resumes playback automatically only when this was
     * greater than zero at the last exit.
     */
    public int listViewCount = 0;
    public SharedPreferences sharedPreferences;
    /**
     * Zero-based index of the tapped entry; play sends position + 1, so the receiver gets a
     * one-based number.
     */
    public int position = 0;
    /**
     * Set when the autostart resume asks for permissions, so a grant resumes the saved entry
     * through play_saved_entry; a tap clears it.
     */
    public boolean resume_saved_entry = false;
    public List<String> permissionsList;
    /**
     * Incremented by addPermission for each of the three permissions already held;
     * Permissions_checker treats 3 as all granted and otherwise resets it to 0.
     */
    public int user_granted = 0;
    /**
     * Stays true until playback has been launched once; autostart on the next launch requires it
     * to be false.
     */
    public boolean first_time = true;
    /**
     * Guards play() against launching a second player; onActivityResult clears it when result code
     * 1 comes back.
     */
    public boolean Player_is_playing = false;
    public ListView listView;
    public boolean autostart = true;
    /**
     * Treated as one-based: play_saved_entry passes it unchanged as STREAM1, and
     * check_index_in_favourite subtracts 1 before matching the zero-based indexes stored in groups.
     */
    public int saved_audio_index = 0;
    /**
     * Becomes false once the user confirms the re-request dialog; after that, any missing
     * permission without a rationale is taken as a permanent denial.
     */
    public boolean first_time_request_permission = true;
    public boolean user_denied_permanently = false;
    public String[] suras, suras_eng ,suras_eng_description;
    /**
     * First visible row and its pixel offset, saved to preferences so the full list reopens at the
     * same scroll spot.
     */
    public int position_index, top;
    public String[] juz;
    public int saved_media_position = 0;
    /**
     * Static, so MultiSpinner can read it; onDestroy clears it unless a newer Activity_offline
     * has already put its own spinner here.
     */
    public static Spinner spinner;
    public EditText searchView;
    public SharedPreferences.Editor editor;
    public Gson gson;
    /**
     * Spinner index of the active group; 0 is the full list, and every other value is a favorite
     * group.
     */
    public int newGroupID;

    public LinearLayout addSuarButton;
    public ImageView addFavoriteGroupButton;
    /**
     * Set to the selected group name when the add button is tapped, just before the MultiSpinner
     * is opened; static, so it outlives this instance.
     */
    public static String favoriteGroupTitle;
    public ListViewAdapter adapter;
    public ListViewAdapter_fav adapter_fav;

    /**
     * True only on API 30+ when permissions are held and every expansion file is found by the old
     * lookup; persisted as "use_old_path".
     */
    public boolean android11_updated;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // On API 26 the orientation is left unspecified, and every other level is locked to
        // portrait; any exception from the call is ignored so startup continues.
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {

        }
        // Runs before super.onCreate and setContentView so the inflated layout already uses the
        // chosen language and layout direction.
        refreshLocale(Activity_offline.this, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        // Must come before the editor is created and before the spinner selection, because both
        // read sharedPreferences and newGroupID loaded here.
        loadSavedPreferences();
        init_buttons();

        editor = sharedPreferences.edit();
        gson = new Gson();
        // JSON array of group names; it is null when no group was ever saved, and then the spinner
        // falls back to the R.array.all resource.
        String json = sharedPreferences.getString("favoriteGroups", null);
        String[] favoriteGroups = gson.fromJson(json, String[].class);

        addFavoriteGroupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                DialogFragment dialog = new AddFavoriteGroupFragment();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                dialog.show(manager, "fragment_edit_name");
            }
        });

        // Attached before the adapter and selection are set, so restoring newGroupID fires
        // onItemSelected, which builds the list for that group.
        spinner.setOnItemSelectedListener(this);
        ArrayList<String> dataList = new ArrayList<>();
        if (favoriteGroups == null)
            Collections.addAll(dataList, getResources().getStringArray(R.array.all));
        else
            Collections.addAll(dataList, favoriteGroups);

        ArrayAdapter<String> adapter = new MySpinnerAdapter(this,
                R.layout.spinner_item, dataList);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
        spinner.setSelection(newGroupID);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setTitle("");

        // The result is persisted right away with a synchronous commit, so the stored flag
        // reflects this launch's storage state.
        android11_updated = check_android11_updated();
        savePreferences("use_old_path", android11_updated);                 //save old path if android 11 and updated before

        // Resumes the last entry only if autostart is on, something has played before and the list
        // had rows at the last exit.
        if (autostart && !first_time && listViewCount > 0)
            check_saved_position();

        define_searchview();
    }

    public final void init_buttons() {
        searchView = findViewById(R.id.simpleSearchView);
        listView = findViewById(R.id.lvVideo);
        spinner = findViewById(R.id.spinnerFavorite);
        addFavoriteGroupButton = findViewById(R.id.addFavoriteGroup);
        addSuarButton = findViewById(R.id.addSuar);
        findViewById(R.id.offline_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Installs a text watcher that rebuilds the list on every keystroke; filtering only applies
     * when the full list (spinner index 0) is shown.
     */
    public final void define_searchview() {
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // When user changed the Text
                final ArrayList<Integer> shownSuras = new ArrayList<>();
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();

                // For any other spinner index, rows stays empty, so typing would clear the list;
                // the search box is hidden for groups anyway.
                if (spinner.getSelectedItemPosition() == 0) {
                    suras = getResources().getStringArray(R.array.suraUnicode);
                    suras_eng = getResources().getStringArray(R.array.Suarnames_english);
                    suras_eng_description = getResources().getStringArray(R.array.Suarnames_english_description);

                    juz = getResources().getStringArray(R.array.Juz);

                    for (int i = 0; i < 114; i++) {

                        HashMap<String, String> row;
                        row = new HashMap<>();

                        // Case-insensitive substring match against either the English name or the
                        // suraUnicode name; an empty query matches every entry.
                        if (suras_eng[i].toLowerCase().contains(cs.toString().toLowerCase()) ||
                                suras[i].toLowerCase().contains(cs.toString().toLowerCase())) {
                            row.put("First", suras_eng[i]);
                            row.put("Second", suras[i]);
                            row.put("Third", juz[i]);
                            // Ayah counts come from Config by the same index i, so all arrays must
                            // stay aligned with the resource arrays.
                            row.put("Fourth", "" + Config.getNumberOfAyahsForSuraArray[i]);
                            row.put("Fifth", "" + suras_eng_description[i]);

                            rows.add(row);
                            shownSuras.add(i);

                        }
                    }
                }

                listView.setAdapter(new ListViewAdapter(Activity_offline.this, rows));
                // The click listener is replaced on each change so it captures the current
                // shownSuras mapping instead of a stale one.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        // Compares against newGroupID, the stored spinner index, so taps do
                        // nothing while a group is selected.
                        if (newGroupID == 0) {        //just apply for All Suars
                            Activity_offline.this.position = shownSuras.get(position);
                            resume_saved_entry = false;
                            // Runtime permissions are checked only on API 23–29; newer and older
                            // levels go straight to the expansion-file check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                if (!checkIfAlreadyhavePermission()) {
                                    Permissions_checker();
                                } else {
                                    check_apkx();
                                }
                            } else
                                check_apkx();
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns true only on API 30 or above with all three permissions granted and every expansion
     * file present under the old lookup (doesFileExist_old).
     */
    public final boolean check_android11_updated() {

        if (Build.VERSION.SDK_INT >= 30) {      // Android 11
            if (checkIfAlreadyhavePermission()) {
                return expansionFilesDelivered_old();
            } else
                return false;
        } else
            return false;
    }

    /**
     * Restores the scroll spot saved by save_current_list_position; if no "top" was stored, it
     * falls back to the current first child's offset, or 0 when no child is laid out.
     */
    public final void load_list_view_position() {
        View v = listView.getChildAt(0);
        position_index = sharedPreferences.getInt("position_index", 0);

        int def = 0;
        if (v != null)
            def = (v.getTop() - listView.getPaddingTop());

        top = sharedPreferences.getInt("top", def);

        listView.setSelectionFromTop(position_index, top);
    }

    /**
     * getChildAt(0) is the first visible row; its offset below the padding is negative when partly
     * scrolled off, for example top -40 with padding 8 gives -48.
     */
    public final void save_current_list_position() {
        position_index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

        savePreferences("position_index", position_index);
        savePreferences("top", top);
    }

    @Override
    public void onBackPressed() {
        // Saves the row count and scroll spot first, so the next onCreate can decide about
        // autostart and restore the list.
        savePreferences("listViewCount", listView.getCount());
        save_current_list_position();
        Intent intent = new Intent(Activity_offline.this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of creating
        // another; this activity then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (spinner == findViewById(R.id.spinnerFavorite))
            spinner = null;
        super.onDestroy();
        // Requests a garbage collection after teardown; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * Reads every persisted field with its default; it must run before any method that uses
     * sharedPreferences.
     */
    public final void loadSavedPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        first_time = sharedPreferences.getBoolean("first_time", true);
        autostart = sharedPreferences.getBoolean("autostart", true);
        saved_audio_index = sharedPreferences.getInt("saved_audio_index", 0);
        saved_media_position = sharedPreferences.getInt("saved_media_position", 0);
        newGroupID = sharedPreferences.getInt("newGroupID", 0);
        listViewCount = sharedPreferences.getInt("listViewCount", 0);
    }

    /**
     * commit() writes synchronously, so a value is on disk before the finish() or startActivity()
     * that often follows.
     */
    @SuppressLint("ApplySharedPref")
    public final void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Same synchronous write for int values; the Integer argument is unboxed by putInt.
     */
    @SuppressLint("ApplySharedPref")
    public final void savePreferences(String key, Integer value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Starts a fresh play of the tapped entry: the saved media position is reset to 0, STREAM1 is
     * position + 1, and the scroll spot is saved before launching with request code 1.
     */
    public final void play() {
        if (!Player_is_playing) {
            reset_saved_media_position();
            Player_is_playing = true;
            Intent player = new Intent(this, b.class);
            player.putExtra("STREAM1", position + 1);
            player.putExtra("newGroupID", newGroupID);
            player.putExtra("SelectedItem", spinner.getSelectedItem().toString());

            save_current_list_position();

            first_time = false;
            savePreferences("first_time", false);
            startActivityForResult(player, 1);
        }
    }

    /**
     * Applies the same permission gate as a tap, but ends in play_saved_entry, which resumes the
     * saved entry instead of the tapped one.
     */
    public final void check_saved_position() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!checkIfAlreadyhavePermission()) {
                resume_saved_entry = true;
                Permissions_checker();
            } else {
                play_saved_entry();
            }
        } else
            play_saved_entry();
    }

    /**
     * Resumes the saved entry at saved_media_position without resetting it; if the files are
     * missing it goes to the download path, and if the entry is not in the current group nothing
     * happens.
     */
    public final void play_saved_entry() {
        if (expansionFilesDelivered()) {

            if (check_index_in_favourite()) {
                Player_is_playing = true;
                Intent player = new Intent(Activity_offline.this, b.class);
                player.putExtra("STREAM1", saved_audio_index);
                player.putExtra("newGroupID", newGroupID);
                player.putExtra("SelectedItem", spinner.getSelectedItem().toString());
                player.putExtra("saved_media_position", saved_media_position);
                first_time = false;
                savePreferences("first_time", false);
                startActivityForResult(player, 1);
            }
        } else {
            download_files();
        }
    }

    /**
     * The full list (index 0) always matches; for a group, the saved one-based index minus 1 is
     * searched among the stored strings, so saved 5 looks for "4", and a missing key yields false.
     */
    public final boolean check_index_in_favourite() {
        if (spinner.getSelectedItemPosition() == 0)
            return true;
        else {
            ArrayList<String> favoritedSuras = new ArrayList<>();
            final String json = sharedPreferences.getString("favoriteGroups" +
                    spinner.getSelectedItem().toString(), null);
            String[] groupSuras = gson.fromJson(json, String[].class);
            if (groupSuras != null) {
                for (int i = 0; i < groupSuras.length; i++)
                    favoritedSuras.add(groupSuras[i]);
            }
            return favoritedSuras.contains(String.valueOf(saved_audio_index - 1));
        }
    }

    /**
     * When App.isd_working() is false, it requires connectivity, showing a dialog and stopping if
     * offline, then deletes the whole folder that holds the DownloadsDB database, ignoring errors;
     * in every other case it opens da and finishes this activity.
     */
    public final void download_files() {
        if (!App.isd_working()) {
            if (!App.isConnected(Activity_offline.this)) {
                show_internet_problem_dialog(Activity_offline.this);
                return;
            }

            try {
                String DATABASE_NAME = "DownloadsDB";
                // getDatabasePath gives the database file, so its parent is the databases
                // directory, and everything in it is removed by deleteDir.
                String path = getDatabasePath(DATABASE_NAME).getAbsolutePath();
                File f = new File(path);
                String folder = f.getParent();
                if (folder != null) {
                    File directory = new File(folder);
                    deleteDir(directory);
                }
            } catch (Exception ignored) {

            }

        }
        Intent i = new Intent(Activity_offline.this, da.class);
        startActivity(i);
        finish();
    }

    public final void reset_saved_media_position() {
        savePreferences("saved_media_position", 0);
    }

    /**
     * The request code is not checked: result 1 clears the playing flag so play() can launch
     * again, and result 2 closes this activity too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1)
            Player_is_playing = false;
        else if (resultCode == 2)
            finish();
    }

    /**
     * True only when write storage, read storage and vibrate are all granted.
     */
    public final boolean checkIfAlreadyhavePermission() {
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int vibrate = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);

        return writeStorage == PackageManager.PERMISSION_GRANTED &&
                readStorage == PackageManager.PERMISSION_GRANTED &&
                vibrate == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects the missing permissions; a missing one with no rationale is counted as needing
     * explanation, and after the first re-request round it is treated as a permanent denial that
     * sends the user to system settings.
     */
    public final void Permissions_checker() {
        List<String> permission_requires = new ArrayList<>();

        permissionsList = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permission_requires.add("Write_storage");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }

        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permission_requires.add("Read_storage");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }

        if (!addPermission(permissionsList, Manifest.permission.VIBRATE)) {
            permission_requires.add("Vibrate");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }

        // The flag is cleared before the snackbar so the next call starts a fresh evaluation.
        if (user_denied_permanently) {
            user_granted = 0;
            user_denied_permanently = false;
            snackBarAccentAction();
        } else {
            // Any count other than 3 means something is missing; if nothing was added to
            // permissionsList, the files are checked instead of requesting.
            if (user_granted != 3) {
                user_granted = 0;
                if (permissionsList.size() > 0) {

                    String str_permission = "";
                    // permission_requires is non-empty only when a missing permission has no
                    // rationale; then an explanatory dialog comes first, otherwise the request
                    // goes straight out with code 124.
                    if (permission_requires.size() > 0) {
                        str_permission = getString(R.string.Allow_sound_files) + " " + permission_requires.get(0);
                        // With two or more such entries, the message is rebuilt from WelcomeMsg
                        // and Allow_sound_files and no longer names the permissions.
                        for (int i = 1; i < permission_requires.size(); i++)
                            str_permission = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.Allow_sound_files);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(true);
                        builder.setTitle(getString(R.string.permission_important));
                        builder.setMessage(str_permission);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(Activity_offline.this, permissionsList.toArray(new String[permissionsList.size()]), 124);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The positive button exists only after show(), so it is centered
                        // afterwards; calling getButton before show() returns null.
                        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;
                        button.setLayoutParams(layoutParams);
                    } else
                        ActivityCompat.requestPermissions(Activity_offline.this, permissionsList.toArray(new String[permissionsList.size()]), 124);
                } else {
                    check_apkx();
                }
            } else
                check_apkx();
        }
    }

    /**
     * Returns true when the permission is held (and counts it in user_granted); when it is
     * missing, it adds it to the list and returns whether a rationale should be shown.
     */
    public final boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return ActivityCompat.shouldShowRequestPermissionRationale(Activity_offline.this, permission);
        } else
            user_granted = user_granted + 1;
        return true;
    }

    /**
     * The map is prefilled with GRANTED, so permissions that were not part of this request
     * (already held) count as granted, and only the returned results overwrite them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 124) {
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            // All three must be granted to continue to the saved entry or the file check; any
            // denial shows the re-request dialog.
            if ((perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) &&
                    perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (resume_saved_entry) play_saved_entry(); else check_apkx();

            } else {
                request_again();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the download prompt when any expansion file is missing, otherwise starts playback of
     * the tapped entry.
     */
    public final void check_apkx() {

        if (!expansionFilesDelivered()) {
            show_download_mp3_files_dialog();
        } else
            play();
    }

    /**
     * OK marks later rounds as no longer the first request and reruns Permissions_checker, which
     * then routes no-rationale denials to the settings snackbar; No only dismisses.
     */
    public final void request_again() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_important)
                .setMessage(getString(R.string.rejected_permissions))
                .setNeutralButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        first_time_request_permission = false;
                        Permissions_checker();
                    }
                })
                .setNegativeButton(R.string.txtNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Every entry in Config.xAPKS must exist under its expected file name and size; one missing
     * file returns false, and an empty list returns true.
     */
    public final boolean expansionFilesDelivered() {
        for (XFile xf : Config.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Same check through Helpers.doesFileExist_old; it is used only to decide the "use_old_path"
     * flag on API 30+.
     */
    public final boolean expansionFilesDelivered_old() {
        for (XFile xf : Config.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist_old(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * A long snackbar whose action opens this app's details page in system settings, where denied
     * permissions can be granted by hand.
     */
    public final void snackBarAccentAction() {

        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_important), Snackbar.LENGTH_LONG)
                .setAction("Setting", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.overlay_dark_60));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Persists the new group index, then rebuilds rows, visibility and click handlers for either
     * the full list or the chosen favorite group.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        newGroupID = position;
        savePreferences("newGroupID", position);
        String[] groupSuras = null;
        List<String> favoritedSuras = new ArrayList<>();

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        // Cleared first so arrays from the previous selection cannot leak in; the null test below
        // relies on suras being reset here.
        suras = null;
        juz = null;
        suras_eng = null;

        if (position == 0) {

            searchView.setVisibility(View.VISIBLE);

            // The four parallel resource arrays are read by the same index, so they must hold at
            // least 114 entries each.
            suras = getResources().getStringArray(R.array.suraUnicode);
            suras_eng = getResources().getStringArray(R.array.Suarnames_english);
            suras_eng_description = getResources().getStringArray(R.array.Suarnames_english_description);

            juz = getResources().getStringArray(R.array.Juz);


            for (int i = 0; i < 114; i++) {
                HashMap<String, String> row = new HashMap<>();
                row.put("First", suras_eng[i]);
                row.put("Second", suras[i]);
                row.put("Third", juz[i]);
                row.put("Fourth", "" + Config.getNumberOfAyahsForSuraArray[i]);
                row.put("Fifth", "" + suras_eng_description[i]);
                rows.add(row);
            }
        } else {

            // Search works only on the full list, so it is hidden for groups.
            searchView.setVisibility(View.GONE);
            // Retrieving the array from the preferences
            final String json = sharedPreferences.getString("favoriteGroups" +
                    spinner.getSelectedItem().toString(), null);
            groupSuras = gson.fromJson(json, String[].class);
            if (groupSuras != null) {
                for (int i = 0; i < groupSuras.length; i++)
                    favoritedSuras.add(groupSuras[i]);
                Object[] objectList = favoritedSuras.toArray();
                // For groups, suras now holds index strings rather than names; they are parsed
                // below to look up names in the resource arrays.
                suras = Arrays.copyOf(objectList, objectList.length, String[].class);
            }
            if (suras != null && suras.length > 0)
                for (int savedSuar = 0; savedSuar < suras.length; savedSuar++) {
                    HashMap<String, String> row = new HashMap<>();
                    // Each stored string is parsed to an int and used as an index into the English
                    // name, Suarnames and Juz arrays.
                    row.put("First", getResources().getStringArray(R.array.Suarnames_english)[Integer.parseInt(groupSuras[savedSuar])]);
                    row.put("Second", getResources().getStringArray(R.array.Suarnames)[Integer.parseInt(groupSuras[savedSuar])]);
                    row.put("Third", getResources().getStringArray(R.array.Juz)[Integer.parseInt(groupSuras[savedSuar])]);
                    rows.add(row);
                }
        }

        // No stored key for this group: the list is hidden and the add button opens the
        // MultiSpinner for the group named by favoriteGroupTitle.
        if (position != 0 && suras == null) {
            listView.setVisibility(View.INVISIBLE);
            addSuarButton.setVisibility(View.VISIBLE);
            addSuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteGroupTitle = spinner.getSelectedItem().toString();
                    MultiSpinner multiSpinner = findViewById(R.id.multispinner);
                    multiSpinner.performClick(Activity_offline.this);
                }
            });

        } else if (suras.length == 0) {         //empty favorite group: offer to add Suars
            listView.setVisibility(View.INVISIBLE);

            addSuarButton.setVisibility(View.VISIBLE);
            addSuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteGroupTitle = spinner.getSelectedItem().toString();
                    MultiSpinner multiSpinner = findViewById(R.id.multispinner);
                    multiSpinner.performClick(Activity_offline.this);
                }
            });
        } else {
            listView.setVisibility(View.VISIBLE);
            addSuarButton.setVisibility(View.GONE);

            // The full list uses ListViewAdapter and restores the saved scroll spot; groups use
            // ListViewAdapter_fav with a removal callback.
            if (position == 0) {
                adapter = new ListViewAdapter(Activity_offline.this, rows);
                listView.setAdapter(adapter);
                load_list_view_position();
            } else {
                MyInterface listener = new MyInterface() {
                    @Override
                    public void onRowAction(int position, int groupId) {
                        try {

                            Toast.makeText(Activity_offline.this, getString(R.string.removeSuarSuccessfully), Toast.LENGTH_SHORT)
                                    .show();

                            String json = sharedPreferences.getString("favoriteGroups" +
                                    spinner.getSelectedItem().toString(), null);
                            String[] groupSuras = gson.fromJson(json, String[].class);

                            List<String> groupSuraList = new ArrayList<>();
                            Collections.addAll(groupSuraList, groupSuras);

                            if (groupSuraList.size() > groupId) {
                                groupSuraList.remove(groupId);
                            } else
                                return;

                            String json1 = gson.toJson(groupSuraList);
                            editor.putString("favoriteGroups" +
                                    spinner.getSelectedItem().toString(), json1);
                            editor.apply();

                            showAToast("" + getString(R.string.removeSuarSuccessfully));

                            // finish() then startActivity with NO_ANIMATION replaces this screen
                            // with a fresh instance that reads the updated preferences.
                            Intent intent = new Intent(view.getContext(), Activity_offline.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            finish();
                            startActivity(intent);

                        } catch (Exception ignored) {
                        }
                    }
                };
                adapter_fav = new ListViewAdapter_fav(Activity_offline.this, rows, listener);
                listView.setAdapter(adapter_fav);
            }
            // Captured for the click listener; it is null for the full list but is read only when
            // a group is active.
            final String[] favoriteSuarIndexes = groupSuras;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, final int position1, long id) {

                    if (newGroupID == 0) {        //just apply for All Suars
                        Activity_offline.this.position = position1;
                    } else {
                        // Converts the row to the stored zero-based index so play()'s +1 produces
                        // the same number the full list would.
                        Activity_offline.this.position = Integer.valueOf(favoriteSuarIndexes[position1]);
                    }
                    resume_saved_entry = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (!checkIfAlreadyhavePermission()) {
                            Permissions_checker();
                        } else {
                            check_apkx();
                        }
                    } else
                        check_apkx();
                }
            });

            ImageView removeGroup = findViewById(R.id.removeGroup);

            // The remove-group icon is visible only while a favorite group is selected.
            if (((Spinner) findViewById(R.id.spinnerFavorite)).getSelectedItemPosition() > 0)
                removeGroup.setVisibility(View.VISIBLE);
            else
                removeGroup.setVisibility(View.GONE);

            removeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the stored group to the full list, deletes this group's member key (a
                    // null value removes it), then drops the group's name from "favoriteGroups"
                    // and restarts.
                    savePreferences("newGroupID", 0);
                    editor.putString("favoriteGroups" +
                            spinner.getSelectedItem().toString(), null);
                    editor.apply();

                    String json = sharedPreferences.getString("favoriteGroups", null);
                    String[] groupNames = gson.fromJson(json, String[].class);

                    List<String> groupNameList = new ArrayList<>();
                    Collections.addAll(groupNameList, groupNames);

                    // Only the first matching name is removed; the restart happens inside the
                    // loop, so if no name matches, nothing is restarted.
                    for (int i = 0; i < groupNameList.size(); i++) {
                        if (groupNameList.get(i).equals(spinner.getSelectedItem().toString())) {
                            groupNameList.remove(i);
                            String json1 = gson.toJson(groupNameList);

                            editor.putString("favoriteGroups", json1);
                            editor.apply();

                            showAToast("" + getString(R.string.removeSuarSuccessfully));

                            Intent intent = new Intent(v.getContext(), Activity_offline.class);
                            intent.putExtra("newGroupID", 0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            finish();
                            startActivity(intent);

                            return;
                        }
                    }
                }
            });
        }
    }

    public final void showAToast(String message) {
        try {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Warns that the media files are missing with a size figure between two strings; OK starts the
     * download path, and Cancel only dismisses.
     */
    public final void show_download_mp3_files_dialog() {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_offline.this);
        dialog.setTitle(getString(R.string.caution));

        String message = getString(R.string.media_files_deleded_or_not_found) + " 134 " + getString(R.string.megabyte);
        dialog.setMessage(message);

        dialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download_files();
            }
        });

        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Applies the bundled dinnext font at 18 sp to the spinner, bold in the closed view and
     * regular in the drop-down rows.
     */
    public static class MySpinnerAdapter extends ArrayAdapter<String> {
        /**
         * The field initializer runs after the super constructor, so getContext() is already set;
         * each adapter loads its own Typeface.
         */
        public Typeface fontRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/dinnext.otf");

        private MySpinnerAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(fontRegular, Typeface.BOLD);        // set bold font in normal state
            view.setTextSize(18);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(fontRegular);
            view.setTextSize(18);
            return view;
        }
    }

    /**
     * Uses Arabic when the preference is set; otherwise, with forceRefresh, it uses the system
     * locale, and without it nothing changes. The application context is updated too so resources
     * read through either context match.
     */
    public final void refreshLocale(Context context, boolean forceRefresh) {
        String language = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        Locale locale;
        if ("ar".equals(language)) {
            locale = new Locale("ar");
        } else if (forceRefresh) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            return;
        }
        updateLocale(context, locale);

        Context applicationContext = context.getApplicationContext();
        if (context != applicationContext) {
            updateLocale(applicationContext, locale);
        }
    }

    /**
     * Mutates the current configuration in place; setting the layout direction from the locale
     * gives right-to-left layouts for Arabic.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration newConfig = resources.getConfiguration();
        newConfig.locale = locale;
        newConfig.setLayoutDirection(locale);
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
    }

    /**
     * Deletes depth-first, because a directory can be deleted only once it is empty; it stops at
     * the first failure and returns false for null or a path that does not exist.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success)
                        return false;
                }
                return dir.delete();
            } else if (dir.isFile()) {
                return dir.delete();
            }
        }
        return false;
    }

    /**
     * Not cancelable, so OK is the only way out, and it finishes this activity; an exception from
     * show() is ignored.
     */
    public final void show_internet_problem_dialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.network_problem));
        builder.setMessage(R.string.connect_restart);
        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (Exception ignored) {}
    }
}
