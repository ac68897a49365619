/*
 * Shows the main list screen: a spinner picks either the full list of 114 suras (position 0) or a
 * favorite group, the list below is rebuilt for that choice, and tapping a row launches activity b
 * once storage permissions and an expansion file check pass. All lasting state lives in the
 * default SharedPreferences: counters, one-shot flags, the scroll position, the group titles as a
 * Gson JSON array under "favoriteGroups", and each group's sura indexes under "favoriteGroups"
 * plus its title. onCreate loads that state, builds the spinner and the floating menu, and may
 * resume the saved entry. Taps go through Permissions_checker, onRequestPermissionsResult and then
 * check_apkx or play_saved_entry. Leaving goes through exit_function and onexit, whose dialogs end
 * the process with System.exit.
 */
package com.allevia.quran;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevia.khalifa.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.gson.Gson;
import com.solravia.data.google.b;
import com.solravia.data.google.da;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuItemInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.DroppyMenuSeparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the spinner's selection listener, so every group choice goes through
 * onItemSelected, including the selection restored in onCreate and the one made after a group is
 * removed and the activity restarts.
 */
public class MainActivity3 extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Item 0 is the full sura list; every later item is a group title whose sura indexes are read
     * from the preference key "favoriteGroups" followed by that title.
     */
    Spinner spinner;

    /**
     * Written only by the add-suras click handler, which stores the selected group title in it
     * just before opening the multi-select spinner. Being static, it can be reached without an
     * instance of this activity.
     */
    static String favoriteGroupTitle;

    /**
     * Restyles the rows of the group spinner. The closed spinner shows the selected title in bold
     * and the open list shows plain text, both in the asset font at 18sp. The casts in both
     * methods need the row layouts to produce TextViews.
     */
    static class MySpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Field initializers run after the ArrayAdapter constructor, so getContext() already
         * returns the context passed in. The font is loaded once per adapter instance, not once
         * per row.
         */
        private Typeface fontRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/dinnext.otf");

        private MySpinnerAdapter(Context context, int resource, ArrayList<String> dataItems) {
            super(context, resource, dataItems);
        }

        /**
         * Takes the framework's recycled or new drop-down row and only changes its font and size,
         * so the row keeps its single-choice layout from setDropDownViewResource.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(fontRegular);
            view.setTextSize(18f);
            return view;
        }

        /**
         * Same restyling for the collapsed spinner, with the bold style added.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTypeface(fontRegular, Typeface.BOLD);
            textView.setTextSize(18f);
            return textView;
        }
    }

    /**
     * Holds the time of the last back press that only showed the hint toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Filled again on each spinner selection. suras doubles as the marker that tells an unsaved
     * group apart from a group that has stored data.
     */
    String[] suras, juz, suras_eng;
    private ListView listView;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * index and top are the saved scroll position. position is the zero-based sura index of the
     * tapped row. listViewCount is the row count saved at exit, and autostart needs it to be above
     * 0. user_granted counts the permissions that addPermission found already granted.
     */
    int listViewCount = 0, index, top, position = 0, user_granted = 0;
    /**
     * Result of the API 30+ file check in onCreate, persisted as "use_old_path".
     */
    private boolean android11_updated;
    /**
     * A single Dialog shared by the rate, share, contact and athkar prompts. Whichever prompt runs
     * first creates it with its own layout; later prompts reuse it and only reset texts and
     * listeners.
     */
    private Dialog dialog;
    /**
     * Each *_pressed flag is saved once the user accepts that prompt, and from then on the
     * matching exit prompt is skipped. first_time stays true until check_apkx or play_saved_entry
     * launches b, and autostart needs it to be false.
     */
    private boolean rate_pressed = false, share_pressed = false, contact_pressed = false, first_time = true;
    /**
     * app_opened picks the offline athkar prompt, exit_counter picks the online exit prompt, and
     * athkar_counter picks which athkar string is shown (0 to 11).
     */
    private int app_opened = 0, exit_counter = 0, athkar_counter;
    /**
     * Player_is_playing stops b from being launched a second time before a result comes back.
     * autostart comes from the "autostart" preference and enables resuming in onCreate.
     */
    private boolean Player_is_playing = false, autostart = true;
    Typeface fontRegular;
    private String congrat_message = "";
    Gson gson;
    /**
     * Once first_time_request_permission is false, Permissions_checker treats a missing permission
     * that needs no rationale as permanently denied.
     */
    private Boolean first_time_request_permission = Boolean.TRUE, user_denied_permanently = Boolean.FALSE;
    /**
     * saved_audio_index is one-based, like the STREAM1 extra: play_saved_entry passes it as it is
     * and compares saved_audio_index-1 against the zero-based group entries.
     */
    private int saved_audio_index = 0,saved_media_position=0;
    /**
     * Spinner position, saved under "newGroupID" on every selection and restored by setSelection
     * in onCreate.
     */
    private int newGroupID;
    private boolean resume_saved_entry = false; // set by the autostart resume, cleared by a tap

    /**
     * Any result for any request clears the launch guard, so the next tap can start b again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Player_is_playing = false;
    }

    /**
     * Two presses within 2000 ms exit. For example, a press at t and another at t+1500 calls
     * exit_function; a second press at t+2500 only shows the toast again and restarts the window
     * from that moment.
     */
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, getString(R.string.press_to_exit),
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            exit_function();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests unspecified orientation on API 26 and portrait on every other level; any
        // exception from the request is swallowed so creation goes on.
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.quran_main1);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Every stored value is read up front with defaults. With an empty store, app_opened
        // starts at 1, autostart is true, first_time is true and listViewCount is 0, so nothing
        // auto-resumes on a first launch.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        first_time = sharedPreferences.getBoolean("first_time", true);
        rate_pressed = sharedPreferences.getBoolean("rate_key", false);
        share_pressed = sharedPreferences.getBoolean("share_pressed", false);
        contact_pressed = sharedPreferences.getBoolean("contact_pressed", false);
        app_opened = sharedPreferences.getInt("app_opened", 1);
        athkar_counter = sharedPreferences.getInt("athkar_counter", 0);
        exit_counter = sharedPreferences.getInt("exit_counter", 0);
        autostart = sharedPreferences.getBoolean("autostart", true);
        saved_audio_index = sharedPreferences.getInt("saved_audio_index", 0);
        saved_media_position=sharedPreferences.getInt("saved_media_position", 0);
        newGroupID = sharedPreferences.getInt("newGroupID", 0);
        listViewCount = sharedPreferences.getInt("listViewCount", 0);
        congrat_message = sharedPreferences.getString("congrat_message", "");

        // A null extras bundle means a normal launch, which shows the welcome or congratulation
        // snackbar. The relaunch after removing a group carries a "newGroupID" extra, so that path
        // shows no snackbar.
        if (bundle == null) {
            try {
                CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                Snackbar snackBar;

                // A non-empty saved "congrat_message" takes the place of the standard welcome
                // text.
                if (congrat_message.equals("")) {
                    snackBar = Snackbar.make(coordinatorLayout, getString(R.string.WelcomeMsg), Snackbar.LENGTH_LONG);
                } else {
                    snackBar = Snackbar.make(coordinatorLayout, congrat_message, Snackbar.LENGTH_LONG);
                }
                TextView tvCenterText = snackBar.getView().findViewById(R.id.snackbar_text);
                // View.setTextAlignment exists only from API 17, so older devices center the text
                // with gravity instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    tvCenterText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else {
                    tvCenterText.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                tvCenterText.setGravity(Gravity.CENTER_HORIZONTAL);
                snackBar.show();
            } catch (Exception ignored) {
            }
        }
        try {
            // This font is used for the exit dialogs. If loading fails, fontRegular stays null,
            // and each later setTypeface call sits in its own try so a dialog still shows.
            fontRegular = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
        } catch (Exception ignored) {
        }


        editor = sharedPreferences.edit();
        gson = new Gson();
        // Gson returns null for a null JSON string, so a device that never saved a group falls
        // back to the R.array.all titles when the spinner list is built below.
        String json = sharedPreferences.getString("favoriteGroups", null);
        String[] favoriteGroups = gson.fromJson(json, String[].class);

        spinner = findViewById(R.id.spinnerFavorite);

        // The add-group button opens AddFavoriteGroupFragment through the framework
        // FragmentManager, using the CustomDialog style.
        addFavoriteGroupButton = findViewById(R.id.addFavoriteGroup);
        addSuarButton = findViewById(R.id.addSuar);
        addFavoriteGroupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = MainActivity3.this.getFragmentManager();
                DialogFragment dialogFragment = new AddFavoriteGroupFragment();
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                dialogFragment.show(fm, "fragment_edit_name");
            }
        });

        // The listener is attached before the adapter and the selection are set, so the selection
        // restored below reaches onItemSelected and fills the list.
        spinner.setOnItemSelectedListener(this);
        ArrayList<String> groupTitle = new ArrayList<>();
        // Uses the stored group titles when there are any, otherwise the resource array; whichever
        // source is used, its item 0 is the entry that onItemSelected treats as the full list.
        Collections.addAll(groupTitle, favoriteGroups == null ? getResources().getStringArray(R.array.all): favoriteGroups);
        ArrayAdapter<String> adapter = new MySpinnerAdapter(this, R.layout.spinner_item, groupTitle);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
        spinner.setSelection(newGroupID);

        // Counts app launches and wraps at 1000: a stored 999 becomes 1000 here and is reset to 3
        // before saving, so the modulo-5 checks at exit keep working on a small number.
        app_opened++;
        if (app_opened == 1000) {
            app_opened = 3;
        }
        savePreferences("app_opened", app_opened);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the toolbar title so only the layout's own views show in the bar.
        getSupportActionBar().setTitle("");


        // Builds the floating button's pop-up menu, with separators between the items. If any step
        // throws, the catch hides the button instead of leaving one that does nothing.
        try {
            FloatingActionButton fab = findViewById(R.id.fav);
            List<DroppyMenuItemInterface> items = new ArrayList<>();
            items.add(new DroppyMenuItem(getString(R.string.txtSetting), R.drawable.ic_action_settings));
            items.add(new DroppyMenuSeparator());
            items.add(new DroppyMenuItem(getString(R.string.txtShare), R.drawable.ic_action_share));
            items.add(new DroppyMenuSeparator());
            items.add(new DroppyMenuItem(getString(R.string.rate), R.drawable.ic_star));
            items.add(new DroppyMenuSeparator());
            items.add(new DroppyMenuItem(getString(R.string.more_apps), R.drawable.ic_more_app));
            items.add(new DroppyMenuSeparator());
            items.add(new DroppyMenuItem(getString(R.string.contact), R.drawable.ic_email));
            items.add(new DroppyMenuSeparator());
            items.add(new DroppyMenuItem(getString(R.string.help), R.drawable.help));
            items.add(new DroppyMenuSeparator());
            items.add(new DroppyMenuItem(getString(R.string.exit), R.drawable.ic_menu_exit));
            items.add(new DroppyMenuSeparator());


            // triggerOnAnchorClick makes a tap on the floating button open the menu, offset 20 px
            // left and 25 px down from the anchor.
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(this, fab);
            for (DroppyMenuItemInterface item : items) {
                droppyBuilder.addMenuItem(item);
            }
            droppyBuilder.triggerOnAnchorClick(true)
                    .setXOffset(-20).setYOffset(25)
                    .setOnClick(new DroppyClickCallbackInterface() {
                        @Override
                        public void call(View v, int id) {
                            // Droppy numbers only the clickable items, 0 to 6 in the order above.
                            switch (id) {
                                case 0:
                                    Intent settings = new Intent(MainActivity3.this, Setting.class);
                                    startActivity(settings);
                                    break;
                                // The rate flag is saved with commit before leaving, so the rate
                                // prompt in onexit stops appearing even if the process ends soon
                                // after.
                                case 2:
                                    try {
                                        rate_pressed = true;
                                        editor.putBoolean("rate_key", rate_pressed);
                                        editor.commit();
                                        // The market: URI needs an installed store app;
                                        // ActivityNotFoundException falls back to the web details
                                        // page, and so does any other exception in this block.
                                        Uri uri = Uri.parse("market://details?id=" + MainActivity3.this.getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity3.this.getPackageName())));
                                        }

                                    } catch (Exception e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity3.this.getPackageName())));
                                    }
                                    break;
                                case 5:
                                    Intent help = new Intent(MainActivity3.this, Help.class);
                                    startActivity(help);
                                    break;
                                case 3:
                                    Intent moreApps = new Intent(MainActivity3.this, MoreApp.class);
                                    startActivity(moreApps);
                                    // Plays a slide transition for this entry only; the other menu
                                    // targets open with the default animation.
                                    overridePendingTransition(R.anim.right_in, R.anim.front_out);
                                    break;
                                case 1:
                                    Intent share = new Intent(MainActivity3.this, Share.class);
                                    startActivity(share);
                                    break;
                                case 6:
                                    exit_function();
                                    break;
                                case 4:
                                    Intent email = new Intent(MainActivity3.this, Email.class);
                                    startActivity(email);
                                    break;
                            }
                        }
                    })
                    .setPopupAnimation(null)
                    .build();
            fab.show();
        } catch (Exception ignored) {
            FloatingActionButton fab = findViewById(R.id.fav);
            fab.hide();
        }
        listView = findViewById(R.id.lvVideo);


        // On API 30+, with permissions granted, checks the expansion file directly: its name comes
        // from Helpers for the main file, version 1, and its path is the external storage root
        // plus Constants.EXP_PATH plus the package name. Each entry of Config.xAPKS needs that
        // file to exist with a length of exactly 141188567 bytes; one failure ends the loop with
        // delivered left false.
        Boolean delivered = false;
        if (Build.VERSION.SDK_INT >= 30) {
            if (checkIfAlreadyhavePermission()) {
                boolean deliveryIsValid = true;
                for (XFile xf : Config.xAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(this, true, 1);
                    File file = new File(Environment.getExternalStorageDirectory().toString() + Constants.EXP_PATH + getPackageName() + File.separator + fileName);
                    boolean fileExists = (file.exists());
                    long length = file.length();
                    boolean fileValid = (length == 141188567L);
                    if (!(fileExists && fileValid)) {
                        deliveryIsValid = false;
                        break;
                    }
                }
                if (deliveryIsValid) {
                    delivered = true;
                }
            }
        }
        // The result is written with commit, so the "use_old_path" value is on disk before any
        // activity below is started.
        android11_updated =delivered;
        SharedPreferences.Editor path_editor = sharedPreferences.edit();
        path_editor.putBoolean("use_old_path", android11_updated);
        path_editor.commit();

        // Resumes the last entry only when autostart is on, b has been launched before (first_time
        // false) and a row count was saved at exit. On API 23 to 29 without the permissions,
        // resume_saved_entry routes the permission result to play_saved_entry instead of
        // check_apkx.
        if (autostart && !first_time && listViewCount > 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (!checkIfAlreadyhavePermission()) {
                    resume_saved_entry = true;
                    Permissions_checker();
                } else {
                    play_saved_entry();
                }
            } else {
                play_saved_entry();
            }
        }
    }

    /**
     * Rebuilds the list for the chosen spinner item. Each row is a map with "First" holding the
     * English name, "Second" the sura name and "Third" the juz entry, all looked up by the same
     * zero-based sura index.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        // Saving here means the next onCreate restores the same group through setSelection.
        this.newGroupID = position;
        savePreferences("newGroupID", newGroupID);
        ArrayList<HashMap<String, String>> listItems = new ArrayList<>();
        String json;
        suras = null;
        juz = null;
        suras_eng = null;
        String[] groupSuras = null;
        ArrayList<String> groupSuraList = new ArrayList<String>();
        if (position == 0) {
            suras = getResources().getStringArray(R.array.Suarnames);
            suras_eng = getResources().getStringArray(R.array.Suarnames_english);
            juz = getResources().getStringArray(R.array.Juz);
            // The count is fixed at 114, so each of the three resource arrays must hold at least
            // 114 entries.
            for (int i = 0; i < 114; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("First", suras_eng[i]);
                map.put("Second", suras[i]);
                map.put("Third", juz[i]);
                listItems.add(map);
            }
        } else {
            // The key is "favoriteGroups" followed by the selected title. For example, a group
            // titled Morning that stores ["0","17"] yields two rows, for sura indexes 0 and 17.
            json = sharedPreferences.getString("favoriteGroups" + spinner.getSelectedItem().toString(), null);
            groupSuras = gson.fromJson(json, String[].class);
            if (groupSuras != null) {
                for (int i = 0; i < groupSuras.length; i++) {
                    groupSuraList.add(groupSuras[i]);
                }
                suras = groupSuraList.toArray(new String[groupSuraList.size()]);
            }
            if (suras != null && suras.length > 0) {
                for (int i = 0; i < suras.length; i++) {
                    HashMap<String, String> map = new HashMap<>();
                    // Each stored entry is parsed as a zero-based index into the resource arrays;
                    // a non-numeric entry makes Integer.parseInt throw.
                    map.put("First", getResources().getStringArray(R.array.Suarnames_english)[Integer.parseInt(groupSuras[i])]);
                    map.put("Second", getResources().getStringArray(R.array.Suarnames)[Integer.parseInt(groupSuras[i])]);
                    map.put("Third", getResources().getStringArray(R.array.Juz)[Integer.parseInt(groupSuras[i])]);
                    listItems.add(map);
                }
            }
        }

        // Only a group with no stored array at all reaches this branch. A group stored as []
        // leaves suras non-null with length 0 and shows an empty list instead.
        if (position != 0 && suras == null) {
            listView.setVisibility(ListView.INVISIBLE);
            addSuarButton.setVisibility(LinearLayout.VISIBLE);
            addSuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which group the multi-select spinner is adding to, then opens that
                    // spinner through its performClick(Activity) method.
                    favoriteGroupTitle = spinner.getSelectedItem().toString();
                    MultiSpinner multiSpinner = findViewById(R.id.multispinner);
                    multiSpinner.performClick(MainActivity3.this);
                }
            });
        } else {
            // top is measured from the current first row but is then replaced by the saved "top"
            // whenever one exists. The saved "index" and "top" are not tied to a group, so every
            // group opens at the same stored scroll position.
            View v = listView.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            index = sharedPreferences.getInt("index", 0);
            top = sharedPreferences.getInt("top", top);
            listView.setVisibility(ListView.VISIBLE);
            addSuarButton.setVisibility(LinearLayout.GONE);

            ListViewAdapter adapter = new ListViewAdapter(this, listItems);
            listView.setAdapter(adapter);
            // setSelectionFromTop scrolls row index to the top, moved by top pixels. For example,
            // index 12 with top -40 shows row 12 with 40 px of it scrolled out of view.
            listView.setSelectionFromTop(index, top);
            // Copied to a final local so the click listener keeps this selection's entries after
            // later selections change the fields.
            final String[] finalGroupSuras = groupSuras;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int
                        position, long id) {
                    // Turns the tapped row into a zero-based sura index. In the full list, row p
                    // is sura p. In a group, row p is the stored string at p: row 1 of ["0","17"]
                    // gives 17, which check_apkx sends as STREAM1 18.
                    if (newGroupID == 0) {
                        MainActivity3.this.position = position;
                    } else {
                        MainActivity3.this.position = Integer.valueOf(finalGroupSuras[position]);
                    }
                    // A tap takes over from any pending resume, so a permission result launches
                    // the tapped row and not the saved entry.
                    resume_saved_entry = false;
                    // Runtime permission prompts are used only from API 23 up to below API 30;
                    // every other level goes straight to the expansion check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (!checkIfAlreadyhavePermission()) {
                            Permissions_checker();
                        } else {
                            check_apkx();
                        }
                    } else {
                        check_apkx();
                    }
                }
            });


            // The remove button shows only for a group, never for the full list at spinner
            // position 0.
            ImageView removeGroupButton = findViewById(R.id.removeGroup);
            int spinnerSelectedPosition = spinner.getSelectedItemPosition();
            if (spinnerSelectedPosition > 0)
                removeGroupButton.setVisibility(ImageView.VISIBLE);
            else
                removeGroupButton.setVisibility(ImageView.GONE);

            removeGroupButton.setOnClickListener(new View.OnClickListener() {
                // Trigger callback method
                @Override
                public void onClick(View v) {
                    // Resets the saved spinner position to 0, clears this group's sura list, drops
                    // its title from the stored title array and then restarts the activity.
                    // Calling finish() before startActivity() leaves a single copy of this screen,
                    // and the "newGroupID" extra keeps the relaunch from showing the snackbar.
                    savePreferences("newGroupID", 0);
                    editor.putString("favoriteGroups" + spinner.getSelectedItem().toString(), null);
                    editor.apply();
                    String json = sharedPreferences.getString("favoriteGroups", null);
                    String[] favoriteGroups = gson.fromJson(json, String[].class);
                    ArrayList<String> groupTitle = new ArrayList<String>();
                    Collections.addAll(groupTitle, favoriteGroups);
                    // Removes the first title equal to the selection and leaves the loop at once,
                    // so the list is never walked again after it has shrunk.
                    for (int i = 0; i < groupTitle.size(); i++) {
                        if (groupTitle.get(i).equals(spinner.getSelectedItem().toString())) {
                            groupTitle.remove(i);
                            json = gson.toJson(groupTitle);
                            editor.putString("favoriteGroups", json);
                            editor.apply();
                            String message = "" + getString(R.string.removeSuarSuccessfully);
                            showToast(message);
                            Intent intent = new Intent(v.getContext(), MainActivity3.class);
                            intent.putExtra("newGroupID", 0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            finish();
                            startActivity(intent);
                            break;
                        }
                    }

                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the replies to request code 124 sent by Permissions_checker. The map is seeded with
     * GRANTED for all three permissions, so one that was not part of this request counts as
     * granted. For example, if only READ_EXTERNAL_STORAGE was requested and granted, all three
     * checks pass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 124) {
            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with values
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);

            // Fill with actual results from user
            for (int i = 0; i < permissions.length; i++) {
                // Overwrites the seeded values with the real results; permissions and grantResults
                // share their indexes.
                perms.put(permissions[i], grantResults[i]);
            }
            // Check for the only permisisons
            if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    ) {

                // The flag picks the path: autostart resumes the saved entry, while a tap launches
                // the row stored in position.
                if (resume_saved_entry) play_saved_entry(); else check_apkx();

            } else {
                // Denied. OK sets first_time_request_permission to false and runs
                // Permissions_checker again, which then reports any missing permission without a
                // rationale as permanently denied and offers the app settings page.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        this);
                alertDialog.setTitle(getText(R.string.permission_important));
                String message = getString(R.string.rejected_permissions);
                // Setting Dialog Message
                alertDialog.setMessage(message);
                alertDialog.setNeutralButton(getText(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        first_time_request_permission = false;
                        Permissions_checker();
                    }
                });
                alertDialog.setNegativeButton(getText(R.string.txtNo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Showing Alert Message
                alertDialog.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses a dialog that is still showing before the activity's window goes away, then asks
     * the runtime for a garbage collection.
     */
    protected void onDestroy() {
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Saves the row count, which lets onCreate autostart, and the scroll position before either
     * leaving path. Online, onexit picks a prompt. Offline, the athkar dialog shows when
     * app_opened % 5 == 1 (for example on launches 6, 11 and 16) and the process ends at once
     * otherwise.
     */
    private void exit_function() {
        int listViewCount = listView.getCount();
        savePreferences("listViewCount", listViewCount);
        save_current_list_position();
        // App.isConnected decides between the online prompts and the offline path; if onexit
        // throws, the process ends.
        if (App.isConnected(this)) {
            try {
                onexit();
            } catch (Exception e) {

                System.exit(0);
            }
        } else {
            if (app_opened % 5 == 1) {
                show_athkar_dialog();

            } else {
                System.exit(0);
            }
        }
    }

    /**
     * Cycles prompts by exit count modulo 5: 2 shows rate (until rated, with no upper limit), 3
     * shows share and 4 shows contact (each until accepted and only while the count is below 15).
     * Everything else goes to athkar or a plain exit. For example, exits 7, 8 and 9 show rate,
     * share and contact; exit 18 (18 % 5 == 3) skips share because 18 is not below 15.
     */
    private void onexit() {
        exit_counter++;
        savePreferences("exit_counter", exit_counter);
        if (exit_counter % 5 == 2 && !rate_pressed) {
            try {
                if (dialog == null) {
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.rate_dialog);
                    dialog.setCancelable(true);
                    CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                    // Sizes the dialog to 80% of the layout's width and 40% of its height: a
                    // 1080x1920 layout gives 864x768. The layout has to be measured already, or
                    // both sizes come out as 0.
                    dialog.getWindow().setLayout((int) (coordinatorLayout.getWidth() * .8), (int) (coordinatorLayout.getHeight() * .4));
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                TextView message = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView title = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                title.setText(getString(R.string.rate));
                message.setText(getString(R.string.rating));
                Button yes = dialog.getWindow().findViewById(R.id.confirm);
                Button no = dialog.getWindow().findViewById(R.id.cancel);


                try {
                    title.setTypeface(fontRegular);
                    yes.setTypeface(fontRegular);
                    no.setTypeface(fontRegular);
                } catch (Exception ignored) {
                }

                yes.setText(getString(R.string.rate));
                no.setText(getString(R.string.exit));

                // The flag is saved with commit, which writes at once, because System.exit follows
                // in the same handler.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            rate_pressed = true;
                            SharedPreferences.Editor rate_editor = sharedPreferences.edit();
                            rate_editor.putBoolean("rate_key", rate_pressed);
                            rate_editor.commit();
                            Uri uri = Uri.parse("market://details?id=" + MainActivity3.this.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // Unlike the menu's rate entry, this intent also sets
                            // FLAG_ACTIVITY_NEW_DOCUMENT.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity3.this.getPackageName())));
                            }

                            System.exit(0);
                            dialog.dismiss();

                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity3.this.getPackageName())));
                            dialog.dismiss();
                            System.exit(0);
                        }
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                // Cancelling by back press or an outside touch also ends the process, so every way
                // out of the rate dialog exits the app.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                });
                dialog.show();

            } catch (Exception e) {
                System.exit(0);
            }

        } else if (exit_counter % 5 == 3 && !share_pressed && exit_counter < 15) {

            // The share prompt reuses the shared dialog and puts its own title, message and button
            // texts in place.
            try {
                if (dialog == null) {
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exit_dialog);
                    CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                    dialog.getWindow().setLayout((int) (coordinatorLayout.getWidth() * .8), (int) (coordinatorLayout.getHeight() * .4));
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                TextView message = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView title = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                title.setText(getString(R.string.App_Sharing));
                message.setText(getString(R.string.shaing));
                Button yes = dialog.getWindow().findViewById(R.id.confirm);
                Button no = dialog.getWindow().findViewById(R.id.cancel);


                try {
                    title.setTypeface(fontRegular);
                    yes.setTypeface(fontRegular);
                    no.setTypeface(fontRegular);
                } catch (Exception ignored) {
                }


                yes.setText(getString(R.string.App_Sharing));
                no.setText(getString(R.string.exit));
                // Accepting opens a share chooser and only dismisses the dialog; unlike the other
                // buttons it does not end the process, so the app stays open behind the chooser.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = null;
                        try {
                            share_pressed = true;
                            SharedPreferences.Editor share_editor = sharedPreferences.edit();
                            share_editor.putBoolean("share_pressed", share_pressed);
                            share_editor.commit();
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            // The shared text is the welcome message, the share line and the
                            // reciter string, then the app name and a web store link built from
                            // the package name.
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    getString(R.string.WelcomeMsg) +
                                            "\n" + getString(R.string.ShareMsg1)
                                            + " " +
                                            getString(R.string.qary) + "\n" +
                                            getString(R.string.app_name) + "\n" + "https://play.google.com/store/" +
                                            "apps/details?id=" + MainActivity3.this.getPackageName());
                            String share_title = getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.txtShare);
                            startActivity(Intent.createChooser(sendIntent, share_title));
                            dialog.dismiss();
                        } catch (Exception e) {
                            System.exit(0);
                        }


                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                });
                dialog.show();

            } catch (Exception e) {
                System.exit(0);
            }


        } else if (exit_counter % 5 == 4 && !contact_pressed && exit_counter < 15) {
            // Contact prompt. Accepting saves "contact_pressed" and opens the Email activity; like
            // share, it does not end the process.
            try {
                if (dialog == null) {
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exit_dialog);
                    CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                    dialog.getWindow().setLayout((int) (coordinatorLayout.getWidth() * .8), (int) (coordinatorLayout.getHeight() * .4));
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                TextView message = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView title = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                title.setText(getString(R.string.contact));
                message.setText(getString(R.string.contacting));
                Button yes = dialog.getWindow().findViewById(R.id.confirm);
                Button no = dialog.getWindow().findViewById(R.id.cancel);

                try {
                    title.setTypeface(fontRegular);
                    yes.setTypeface(fontRegular);
                    no.setTypeface(fontRegular);
                } catch (Exception ignored) {
                }

                yes.setText(getString(R.string.send_email));
                no.setText(getString(R.string.exit));

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            contact_pressed = true;
                            SharedPreferences.Editor contact_editor = sharedPreferences.edit();
                            contact_editor.putBoolean("contact_pressed", contact_pressed);
                            contact_editor.commit();
                            Intent email = new Intent(MainActivity3.this, com.allevia.quran.Email.class);
                            startActivity(email);
                            dialog.dismiss();

                        } catch (Exception e) {
                            System.exit(0);
                        }
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                });
                dialog.show();

            } catch (Exception e) {
                System.exit(0);
            }

        } else {
            // No online prompt applies, so the same every-fifth-launch athkar rule as the offline
            // path decides between athkar and a plain exit.
            if (app_opened % 5 == 1) {
                show_athkar_dialog();

            } else {
                System.exit(0);
            }
        }
    }

    /**
     * A fresh start from a tapped row. It resets the saved media position to 0, sets the launch
     * guard, sends STREAM1 as the one-based position (index 0 becomes 1), the group id and the
     * group title, saves the scroll position and clears first_time with commit. Without the
     * expansion file it opens da and finishes this activity; with the guard set it does nothing.
     */
    private void check_apkx() {
        if (expansionFilesDelivered()) {
            if (!Player_is_playing) {
                savePreferences("saved_media_position",0);
                Player_is_playing = true;
                Intent player = new Intent(MainActivity3.this, b.class);
                player.putExtra("STREAM1", position + 1);
                player.putExtra("newGroupID", newGroupID);
                player.putExtra("SelectedItem", spinner.getSelectedItem().toString());
                save_current_list_position();
                first_time = false;
                SharedPreferences.Editor first_time_editor = sharedPreferences.edit();
                first_time_editor.putBoolean("first_time", false);
                first_time_editor.commit();
                startActivityForResult(player, 1);
            }
        } else {
            startActivity(new Intent(this, da.class));
            finish();
        }
    }

    /**
     * Resumes the saved entry. In the full list it always plays. In a group, it plays only if the
     * group holds saved_audio_index-1: a saved 18 needs "17" among the group's entries. It passes
     * the saved media position and, unlike check_apkx, leaves the scroll position and the media
     * position unchanged. When play stays false, nothing is launched.
     */
    private void play_saved_entry() {
        if (expansionFilesDelivered()) {
            boolean play=false;
            if(spinner.getSelectedItemPosition()==0){
                play=true;
            }else{
                play=false;
                ArrayList<String> groupSuraList = new ArrayList<String>();
                String json = sharedPreferences.getString("favoriteGroups" + spinner.getSelectedItem().toString(), null);
                String[] groupSuras = gson.fromJson(json, String[].class);
                if (groupSuras != null) {
                    for (int i = 0; i < groupSuras.length; i++) {
                        groupSuraList.add(groupSuras[i]);
                    }
                }
                if(groupSuraList.contains(String.valueOf(saved_audio_index-1))){
                    play=true;
                }
            }
            if(play){
                Player_is_playing = true;
                Intent player = new Intent(this, b.class);
                player.putExtra("STREAM1", saved_audio_index);
                player.putExtra("newGroupID", newGroupID);
                player.putExtra("SelectedItem", spinner.getSelectedItem().toString());
                player.putExtra("saved_media_position", saved_media_position);

                first_time = false;
                SharedPreferences.Editor first_time_editor = sharedPreferences.edit();
                first_time_editor.putBoolean("first_time", false);
                first_time_editor.commit();
                startActivityForResult(player, 1);
            }
        } else {
            startActivity(new Intent(this, da.class));
            finish();
        }
    }
    /**
     * commit writes synchronously, so values saved just before a System.exit are not lost. The
     * Integer value is unboxed by putInt, so a null would throw.
     */
    private void savePreferences(String key, Integer value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * index is the first visible row and top is its top edge relative to the list's top padding. A
     * first row scrolled 40 px out of view with 0 padding saves index as that row and top as -40,
     * which setSelectionFromTop restores.
     */
    private void save_current_list_position() {
        // Save List Current Position
        index = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        top = (view == null) ? 0 : (view.getTop() - listView.getPaddingTop());
        savePreferences("index", index);
        savePreferences("top", top);
    }

    /**
     * This method show the Athkar dialog
     */
    private void show_athkar_dialog() {
        // Advances the athkar counter before showing it and wraps 12 to 0, so the shown values run
        // from 1 to 11 and then 0. For example, a stored 11 becomes 12 and is reset to 0.
        athkar_counter++;
        if (athkar_counter == 12) {
            athkar_counter = 0;
        }
        savePreferences("athkar_counter", athkar_counter);

        try {
            if (dialog == null) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.adhkar_dialog);
                dialog.setCancelable(true);
                CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                dialog.getWindow().setLayout((int) (coordinatorLayout.getWidth() * .8), (int) (coordinatorLayout.getHeight() * .4));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            TextView message = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
            TextView title = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
            title.setText(getString(R.string.salam));
            // Looks up the string resource named athkar followed by the counter value. If one is
            // missing, getIdentifier returns 0, getString throws, and the outer catch ends the
            // process.
            String athkarName = "string/athkar" + athkar_counter;
            int athkarId = this.getResources().getIdentifier(athkarName, null, this.getPackageName());
            message.setText(getString(athkarId));
            Button exit = dialog.getWindow().findViewById(R.id.confirm);
            try {
                title.setTypeface(fontRegular);
                exit.setTypeface(fontRegular);
                exit.setText(getString(R.string.exit));
            } catch (Exception ignored) {
            }
            // The single button ends the process; the catch opens the store page and then exits.
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        System.exit(0);
                        dialog.dismiss();

                    } catch (Exception e) {
                        MainActivity3.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity3.this.getPackageName())));
                        dialog.dismiss();
                        System.exit(0);
                    }
                }
            });
            // Cancelling the athkar dialog also ends the process.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    System.exit(0);
                }
            });
            dialog.show();
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * True only when storage write, storage read and vibrate are all granted; Permissions_checker,
     * the tap handler and onCreate all decide on it.
     */
    private boolean checkIfAlreadyhavePermission() {
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int vibrate = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        return writeStorage == PackageManager.PERMISSION_GRANTED && readStorage == PackageManager.PERMISSION_GRANTED
                && vibrate == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects the missing permissions through addPermission, which returns false for one that is
     * missing and has no rationale to show. After a denial (first_time_request_permission false),
     * such a permission counts as permanently denied and a snackbar links to the app's settings
     * page. Otherwise, when user_granted is 3 the expansion check runs. If not, the missing
     * permissions are requested with code 124, either after an explanation dialog or directly.
     */
    private void Permissions_checker() {
        List<String> permissionsNeeded = new ArrayList<>();
        permissionsList = new ArrayList<>();
        String msg = "";
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Write_storage");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }

        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Read_storage");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }
        if (!addPermission(permissionsList, Manifest.permission.VIBRATE)) {
            permissionsNeeded.add("Vibrate");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }
        // The flag is cleared as soon as it is acted on, so the next call decides again from the
        // current grant state.
        if (user_denied_permanently) {
            user_granted = 0;
            user_denied_permanently = false;

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.permission_important), Snackbar.LENGTH_LONG)
                    .setAction("Setting", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri;
                            uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            ViewGroup view = (ViewGroup) snackbar.getView();
            // The action text sits in the snackbar's first child, a SnackbarContentLayout; its
            // action view is colored white to stand out on the dark background set below.
            TextView tv = ((SnackbarContentLayout) view.getChildAt(0)).getActionView();
            tv.setTextColor(Color.WHITE);

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.overlay_dark_60));
            snackbar.show();

        } else {
            if (user_granted == 3) {
                check_apkx();
            } else {
                user_granted = 0;

                // permissionsNeeded holds the missing permissions that have no rationale to show,
                // as on a first request. When it has entries, an explanation dialog comes first
                // and its OK button sends the request. When every missing permission has a
                // rationale, the request goes out at once.
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        msg = getString(R.string.Allow_sound_files) + " "
                                + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            msg = getString(R.string.WelcomeMsg) +
                                    "\n" + getString(R.string.Allow_sound_files);
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle(getString(R.string.permission_important));
                        alertBuilder.setMessage(msg);
                        alertBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(MainActivity3.this, permissionsList.
                                                        toArray(new String[permissionsList.size()]),
                                                124);
                                    }
                                });
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                        // AlertDialog only creates its buttons once shown, so the positive button
                        // is centered after show().
                        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams positiveButtonParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                        positiveButtonParams.gravity = Gravity.CENTER;
                        positiveButton.setLayoutParams(positiveButtonParams);
                        return;
                    }
                    ActivityCompat.requestPermissions(this, permissionsList.
                                    toArray(new String[permissionsList.size()]),
                            124);
                    return;
                } else {
                    check_apkx();
                }
            }
        }

    }

    /**
     * Adds the permission to the list when it is not granted, returning whether a rationale should
     * be shown (never below API 23). A granted permission raises user_granted and returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission);
        } else {
            user_granted++;
        }
        return true;
    }

    /**
     * Asks Helpers.doesFileExist for the main expansion file, version 1, with size 141188567 and
     * no deletion on a size mismatch. Each entry of Config.xAPKS must pass; an empty Config.xAPKS
     * returns true.
     */
    private boolean expansionFilesDelivered() {
        for (XFile xf : Config.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, true, 1);
            boolean fileExists = Helpers.doesFileExist(this, fileName, 141188567, false);
            if (!fileExists)
                return false;
        }
        return true;
    }


    private LinearLayout addSuarButton;
    private ImageView addFavoriteGroupButton;
    private Toast toast;
    /**
     * Kept as a field so the explanation dialog's OK listener can read the same list that
     * Permissions_checker filled.
     */
    private List<String> permissionsList;

    /**
     * Reuses one Toast and changes its text. When toast is still null, the getView call throws and
     * the catch creates a new toast. On API 25 this method shows nothing.
     */
    private void showToast(String message) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            try {
                if (!isFinishing()) {
                    toast.getView().isShown();
                    toast.setText(message);
                }
            } catch (Exception e) {
                if (!isFinishing()) {
                    toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
                }
            }
            try {
                if (!isFinishing()) {
                    toast.show();
                }
            } catch (Exception e) {
            }
        }
    }
}
