/*
 * Shows page images of the Quran in a swipeable pager and lets the reader move between pages,
 * change the page background, share a page and open related reading screens. Startup runs in a
 * fixed order: apply the locale, build the views, get storage permissions where the platform needs
 * them, then continue_work. That step finds the database file and the page images for the chosen
 * theme, or downloads them through DownloadFileAsync with this activity as the listener. A
 * successful download restarts the activity with the same intent, so the checks run again and now
 * find the files. The theme string, the base directory and the pager are shared by the download,
 * share, label and menu code.
 */
package com.allevia.quran.reading.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.allevia.khalifa.R;
import com.allevia.quran.App;
import com.allevia.quran.Config;
import com.allevia.quran.reading.M3aniActivity;
import com.allevia.quran.reading.QuranSearchActivity;
import com.allevia.quran.reading.TafsirActivity;
import com.allevia.quran.reading.TextActivity;
import com.allevia.quran.reading.adapter.QuranPagerAdapter;
import com.allevia.quran.reading.db.Arrays;
import com.allevia.quran.reading.db.DownloadFileAsync;
import com.allevia.quran.reading.db.DownloadManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

/**
 * One activity is the pager's page-change listener, the click handler for page taps and the
 * download listener, so all of that state lives in the fields below.
 */
public class QuranReadingActivity extends AppCompatActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, DownloadManager.OnFileDownloadListener {
    /**
     * Sura names from resources, indexed by sura number minus one.
     */
    public String[] suraNames;
    /**
     * The download progress dialog that is showing now, if any. Success, failure and a present
     * page set all dismiss it.
     */
    public AlertDialog dialog;
    public ProgressBar progressBar;
    public TextView textProgress, textTotal;
    public View bottomBar;
    /**
     * Fullscreen state as toggled by page taps. It is kept apart from the window flag that
     * isFullScreen reads.
     */
    public boolean isFull;
    public QuranPagerAdapter quranPagerAdapter;
    public ViewPager viewPager;
    public TextView tvJuz, tvPage;
    public View mContentView;
    /**
     * The running download task, kept so that onDestroy can cancel it.
     */
    public DownloadFileAsync task_download;
    /**
     * True when the launching intent has no end-page extra. It decides which preference onPause
     * writes the current page to.
     */
    public boolean isNotWerd;
    /**
     * QuranPageThemValue comes from the intent and is used both as the image folder name and as
     * the zip file name. baseDirectory is the base storage directory from
     * getQuranBaseDirectory.
     */
    public String page_directory, QuranPageThemValue, baseDirectory;
    public View pageBg;
    public View topPopContainer;
    public ImageButton blackOption, darkOption, lightOption;
    /**
     * Request code of the storage and vibrate permission requests.
     */
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Set to false once the user chooses to retry after a refusal. After that, a permission with
     * no rationale to show counts as refused permanently.
     */
    public boolean first_time_request_permission = true;
    public boolean user_denied_permanently = false;
    /**
     * Number of the three permissions that addPermission found already granted.
     * Permissions_checker skips the request when it equals 3.
     */
    public int user_granted = 0;

    public QuranReadingActivity() {
    }

    /**
     * refreshLocale runs before super.onCreate and setContentView so the layout is built with the
     * chosen language. FLAG_KEEP_SCREEN_ON keeps the screen on while reading. Runtime permissions
     * are only requested on API 23 to 29. Below 23 or from 30 upward, loading goes straight on.
     */
    public void onCreate(Bundle savedInstanceState) {
        refreshLocale(QuranReadingActivity.this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran);
        setFullScreen();
        load_saved_orientation();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            continue_work();
        } else {
            if (!checkIfAlreadyhavePermission()) {
                Permissions_checker();
            } else {
                continue_work();
            }
        }

    }

    /**
     * Returns true only if write storage, read storage and vibrate are all granted.
     */
    public final boolean checkIfAlreadyhavePermission() {
        int writeResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int vibrateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED && vibrateResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * addPermission fills permissionsList with every permission that is not granted. It also adds
     * a label to permissionsNeeded when no rationale should be shown. After a retry, such a label
     * means the user refused for good, and a settings snackbar is offered. Otherwise a missing
     * permission with a label gets an explanation dialog before the system request, and one
     * without a label is requested at once. If nothing is missing, loading continues.
     */
    public final void Permissions_checker() {
        String message;
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Write_storage");
            if (!this.first_time_request_permission) {
                this.user_denied_permanently = true;
            }
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Read_storage");
            if (!this.first_time_request_permission) {
                this.user_denied_permanently = true;
            }
        }
        if (!addPermission(permissionsList, Manifest.permission.VIBRATE)) {
            permissionsNeeded.add("Vibrate");
            if (!this.first_time_request_permission) {
                this.user_denied_permanently = true;
            }
        }
        // The flag is cleared right after use, so a later call judges the permissions afresh.
        if (this.user_denied_permanently) {
            this.user_granted = 0;
            this.user_denied_permanently = false;
            snackBarAccentAction();
        } else if (this.user_granted != 3) {
            this.user_granted = 0;
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    // Only the first label is added to the message. Later loop passes replace the
                    // whole message with the welcome text and the sound-files text.
                    message = getString(R.string.Allow_sound_files) + " " + permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++) {
                        message = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.Allow_sound_files);
                    }
                    AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
                    permissionDialogBuilder.setCancelable(true);
                    permissionDialogBuilder.setTitle(getString(R.string.permission_important));
                    permissionDialogBuilder.setMessage(message);
                    permissionDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request runs only when OK is pressed. A cancelled dialog asks
                            // for nothing and loads nothing.
                            ActivityCompat.requestPermissions(QuranReadingActivity.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }
                    });
                    AlertDialog permissionDialog = permissionDialogBuilder.create();
                    permissionDialog.show();
                    // The positive button can only be fetched after show(); it is centred in its row.
                    View positiveButton = permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    positiveButton.setLayoutParams(layoutParams);
                    return;
                }
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }
            continue_work();
        } else {
            continue_work();
        }
    }

    public final void snackBarAccentAction() {
        // The snackbar's action opens this app's system settings page so the user can grant the
        // permissions there.
        Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_important), Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + QuranReadingActivity.this.getPackageName()));
                QuranReadingActivity.this.startActivity(intent);
            }
        });
        mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.overlay_dark_60));
        mySnackbar.setActionTextColor(Color.WHITE);
        mySnackbar.show();
    }

    /**
     * Returns false only when the permission is missing and the system gives no rationale to show.
     * A missing permission is always added to the list. A granted one is not added, but it
     * increments user_granted.
     */
    public final boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
            return false;
        }
        this.user_granted++;
        return true;
    }

    /**
     * Each of the three permissions starts as granted in the map, and the real results then
     * overwrite those entries. A permission left out of the callback therefore counts as granted.
     * Loading continues only when all three end granted. Otherwise the user is asked again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            continue_work();
        } else {
            request_again();
        }
    }

    /**
     * Retrying marks the next round as not the first, so permissions refused without a rationale
     * lead to the settings snackbar. Choosing No or cancelling the dialog closes the activity.
     */
    public final void request_again() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_important);
        builder.setMessage(getString(R.string.rejected_permissions)).setNeutralButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                QuranReadingActivity.this.first_time_request_permission = false;
                QuranReadingActivity.this.Permissions_checker();
            }
        }).setNegativeButton(R.string.txtNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                QuranReadingActivity.this.finish();
            }
        }).setOnCancelListener(dialog -> finish());
        builder.show();
    }

    /**
     * The database file decides the route. If it exists, the page images are checked next. If not,
     * the user is asked to download the database first.
     */
    public final void continue_work() {
        QuranPageThemValue = getIntent().getStringExtra("QuranPageThemValue");



        baseDirectory=getQuranBaseDirectory(this);
        File dest = new File(baseDirectory + "/databases/quran_db.db");
        if (dest.exists()) {
            downloadPages();
        } else {
            show_download_quran_pages_dialog();
        }
    }

    /**
     * The first page image of the chosen theme stands for the whole set. If it exists, the pager
     * is built. If not, the theme's zip is fetched into images/<theme>. The URL is the string
     * returned by coco, followed by the theme name and ".zip".
     */
    public final void downloadPages() {
        File file = new File(baseDirectory + "/images/" + this.QuranPageThemValue + "/page" + 1 + ".png");
        if (file.exists()) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            setupPager();
            return;
        }
        String coco = com.allevia.quran.util.h.coco("http://qurananowo.aHR0cHM6Ly9nYWlWdjlxlbHNvZnQuY29tL011c2xpbV9wcm8vUXVyYW5fUmVhZGluZy8=Ljxso.com:9721");
        this.task_download = new DownloadFileAsync(coco + this.QuranPageThemValue + ".zip", this.baseDirectory, "images", this.QuranPageThemValue, this);
        this.task_download.execute();
    }



    public final boolean isSDCardMounted() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads a location saved per installation, and falls back to the external storage root when
     * none is stored.
     */
    public final String getAppCustomLocation(Context context) {
        SharedPreferences PerInstallPrefs = context.getSharedPreferences("com.allevia.quran.per_installation", Context.MODE_PRIVATE);
        return PerInstallPrefs.getString("appLocation", getDefaultLocation());
    }

    public final String getDefaultLocation()
    {

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Below API 30 the path is the saved or default location plus the quran_reading subfolder. If
     * storage is not mounted, the root location or a missing location gives null. From API 30 the
     * app-specific external files directory is used, with a second try and then the older location
     * rule as fallbacks. Null is returned when no branch yields a path.
     */
    public final String getQuranBaseDirectory(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {


            String appLocation = getAppCustomLocation(context);

            if (!isSDCardMounted()) {

                if ((appLocation == null) || appLocation.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    appLocation = null;
                } else {
                    // A saved location inside the app's own package folder is only kept while
                    // getExternalFilesDir can return a directory.
                    if (appLocation.contains("com.allevia.khalifa")) {
                        if (context.getExternalFilesDir(null) == null) {
                            appLocation = null;
                        }
                    }
                }
            }
            if (appLocation != null) {
                // A separator is added only when missing, so "/sdcard" and "/sdcard/" both give
                // the same joined path.
                if (!appLocation.endsWith(File.separator))
                    appLocation += File.separator;


                return appLocation + "Muslim_Pro/quran_reading";

            }

        } else {
            try {
                return context.getExternalFilesDir(null).toString();
            } catch (Exception e) {
                try {

                    return context.getExternalFilesDir(null).toString();
                } catch (Exception e1) {


                    String appLocation = getAppCustomLocation(context);

                    if (!isSDCardMounted()) {

                        if ((appLocation == null) || appLocation.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            appLocation = null;
                        } else {
                            if (appLocation.contains("com.allevia.khalifa")) {
                                if (context.getExternalFilesDir(null) == null) {
                                    appLocation = null;
                                }
                            }
                        }
                    }
                    if (appLocation != null) {
                        if (!appLocation.endsWith(File.separator))
                            appLocation += File.separator;


                        return appLocation + "Muslim_Pro/quran_reading";
                    }

                }
            }
        }

        return null;
    }

    /**
     * Unpacks into the databases folder under the name quran_db, the file continue_work checks
     * for.
     */
    public final void downloadDB(String url) {
        this.task_download = new DownloadFileAsync(url, this.baseDirectory, "databases", "quran_db", this);
        this.task_download.execute();
    }

    public final void initViews() {
        // The snackbar in onDownloadFailed is anchored to the content view.
        this.mContentView = findViewById(android.R.id.content);
        setSupportActionBar(findViewById(R.id.toolbar));

        this.bottomBar = findViewById(R.id.bottom_bar);
        this.tvJuz = findViewById(R.id.tv_juz);
        this.tvPage = findViewById(R.id.tv_page);
        this.viewPager = findViewById(R.id.vp_quran);
        this.pageBg = findViewById(R.id.vi_page_bg_color);
        this.topPopContainer = findViewById(R.id.mushaf_top_pop_container);
        this.blackOption = findViewById(R.id.mushaf_black_bg_option);
        this.darkOption = findViewById(R.id.mushaf_dark_bg_option);
        this.lightOption = findViewById(R.id.mushaf_light_bg_option);
        suraNames = getResources().getStringArray(R.array.sura_names);
    }

    /**
     * Only runs once the page images exist. setOption rebuilds the adapter with the saved
     * background option and keeps the current position. The launch page extra is 1-based. Example:
     * extra 50 gives index 49. A missing extra gives -2, which fails the range check, so the pager
     * stays where it is. Indopak themes accept indices 0 to 613, all others 0 to 603.
     */
    public final void setupPager() {
        this.isNotWerd = getIntent().getIntExtra("com.allevia.quran.EXTRA_END_PAGE", -1) == -1;
        this.page_directory = this.baseDirectory + "/images/" + this.QuranPageThemValue;
        this.quranPagerAdapter = new QuranPagerAdapter(this, this.page_directory, this.QuranPageThemValue);

        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setAdapter(this.quranPagerAdapter);
        // Keeps five pages on each side of the current one alive in the pager.
        this.viewPager.setOffscreenPageLimit(5);
        setOption(PreferenceUtil.getBgOptionPref(this), this.page_directory);
        int page_num = getIntent().getIntExtra(Intent.EXTRA_TEXT, -1) - 1;
        if (this.QuranPageThemValue.contains("indopak")) {
            if (0 <= page_num && page_num < 614) {
                setCurrentItem(page_num);
            }
        } else if (0 <= page_num && page_num < 604) {
            setCurrentItem(page_num);
        }
    }

    public void onBackPressed() {
        // While the background chooser is open, Back only closes it. Otherwise Back returns to
        // IndexTabs with the current theme and finishes this activity.
        if (this.topPopContainer.getVisibility() == View.VISIBLE) {
            hideTopPopContainer();
            return;
        } else {
            Intent intent = new Intent(QuranReadingActivity.this, IndexTabs.class);
            intent.putExtra("QuranPageThemValue", this.QuranPageThemValue);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Cancels any download still running, so that no listener callbacks reach a destroyed
     * activity.
     */
    public void onDestroy() {
        if (this.task_download != null) {
            this.task_download.cancel(true);
        }
        super.onDestroy();
    }

    public boolean isFullScreen() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Does nothing when the window is already in the requested state. Entering fullscreen hides
     * the action bar, the bottom bar and the background chooser. Leaving it shows both
     * bars again.
     */
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen != isFullScreen()) {
            Window window = getWindow();
            if (isFullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                this.bottomBar.setVisibility(View.GONE);
                hideTopPopContainer();
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            this.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap on a page image toggles fullscreen. All other views are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_image:
                this.isFull = !this.isFull;
                setFullScreen(this.isFull);
                return;
            default:
                return;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Refreshes the labels, then looks up the page's quarter marker in the table that matches the
     * theme. Zero means no toast. The value mod 8 picks the message, and the hizb number is
     * quarter/4+1. Example: 9 gives 9%8 = 1 and hizb 9/4+1 = 3, so a quarter-of-hizb-3 toast
     * appears. For 16, 16%8 = 0, so a juz toast shows 16/8+1 = 3.
     */
    public void onPageSelected(int position) {

        int quarter = 0;
        setCurrentData(position);
        if (this.QuranPageThemValue.contains("indopak")) {
            quarter = Config.getQuarterStartByPage_indopak[position];
        } else {
            quarter = Config.getQuarterStartByPage[position];
        }
        int hizbNumber = (quarter / 4) + 1;

        if (quarter > 0) {
            switch (quarter % 8) {
                case 0:
                    int juzNumber = (quarter / 8) + 1;
                    Toast.makeText(this, getString(R.string.quran_juz2) + " " + juzNumber, Toast.LENGTH_SHORT).show();
                    return;
                case 1:
                    Toast.makeText(this, getString(R.string.quran_rob3) + " " + getString(R.string.quran_hizb) + " " + hizbNumber, Toast.LENGTH_SHORT).show();
                    return;
                case 2:
                    Toast.makeText(this, getString(R.string.quran_nos) + " " + getString(R.string.quran_hizb) + " " + hizbNumber, Toast.LENGTH_SHORT).show();
                    return;
                case 3:
                    Toast.makeText(this, getString(R.string.quran_talt_arb3) + " " + getString(R.string.quran_hizb) + " " + hizbNumber, Toast.LENGTH_SHORT).show();
                    return;
                case 4:
                    Toast.makeText(this, getString(R.string.quran_hizb) + " " + hizbNumber, Toast.LENGTH_SHORT).show();
                    return;
                case 5:
                    Toast.makeText(this, getString(R.string.quran_rob3) + " " + getString(R.string.quran_hizb) + " " + hizbNumber, Toast.LENGTH_SHORT).show();
                    return;
                case 6:
                    Toast.makeText(this, getString(R.string.quran_nos) + " " + getString(R.string.quran_hizb) + " " + hizbNumber, Toast.LENGTH_SHORT).show();
                    return;
                case 7:
                    Toast.makeText(this, getString(R.string.quran_talt_arb3) + " " + getString(R.string.quran_hizb) + " " + hizbNumber, Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;


            }
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cat_quran, menu);
        return true;
    }

    /**
     * On API 23 to 29, if permissions are missing, the menu item is dropped and the permission
     * flow runs again. The same switch follows in both branches. Screens that take a sura get the
     * page's 1-based sura minus one, together with the 0-based page index.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!checkIfAlreadyhavePermission()) {
                Permissions_checker();
                return super.onOptionsItemSelected(item);
            }
            switch (item.getItemId()) {

                case R.id.action_search:
                    // Request code 615 is one of the two codes onActivityResult takes, so the
                    // search result can move the pager.
                    startActivityForResult(new Intent(this, QuranSearchActivity.class), 615);
                    return true;
                case R.id.action_rewayat:
                    openPageThemePicker();
                    return true;
                case R.id.action_landscape:
                    changeScreenOrientation();
                    return true;
                case R.id.action_bg_color:
                    showTopPopContainer();
                    return true;
                case R.id.action_dua:
                    TextActivity.start(this, Arrays.getDoaaQuran(), getString(R.string.cat_quran_item_doaa));
                    return true;
                case R.id.action_tafsir:
                    Intent intentTafseer = new Intent(this, TafsirActivity.class);
                    intentTafseer.putExtra("suraForTafseer", Config.getSuraForPageArray[viewPager.getCurrentItem()] - 1);
                    intentTafseer.putExtra("pageForTafseer", viewPager.getCurrentItem());
                    startActivity(intentTafseer);
                    return true;
                case R.id.action_meaning:
                    Intent intentMeaning = new Intent(this, M3aniActivity.class);
                    intentMeaning.putExtra("suraForTafseer", Config.getSuraForPageArray[viewPager.getCurrentItem()] - 1);
                    intentMeaning.putExtra("pageForTafseer", viewPager.getCurrentItem());
                    startActivity(intentMeaning);
                    return true;
                case R.id.action_virtue:
                    TextActivity.start(this, getString(R.string.read_quran_virtue), getString(R.string.cat_quran_item_read_virtue));
                    return true;
                case R.id.action_fav:
                    // The bookmark is stored 1-based, current index plus one.
                    PreferenceUtil.setMarkPref(this, this.viewPager.getCurrentItem() + 1);
                    showAToast(getString(R.string.cat_quran_item_save_mark));
                    return true;
                case R.id.action_earab:
                    Intent intent = new Intent(this, E3rabActivity.class);
                    intent.putExtra("suraForTafseer", Config.getSuraForPageArray[viewPager.getCurrentItem()] - 1);
                    intent.putExtra("pageForTafseer", viewPager.getCurrentItem());
                    startActivity(intent);
                    return true;
                case R.id.action_share:
                    share_picture();
                    return true;
                case R.id.action_back:
                    Intent intentBack = new Intent(QuranReadingActivity.this, IndexTabs.class);
                    intentBack.putExtra("QuranPageThemValue", this.QuranPageThemValue);
                    startActivity(intentBack);
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }
        // Same actions as above, for API levels with no runtime storage permission check.
        switch (item.getItemId()) {

            case R.id.action_search:
                startActivityForResult(new Intent(this, QuranSearchActivity.class), 615);
                return true;
            case R.id.action_rewayat:
                openPageThemePicker();
                return true;
            case R.id.action_landscape:
                changeScreenOrientation();
                return true;
            case R.id.action_bg_color:
                showTopPopContainer();
                return true;
            case R.id.action_dua:
                TextActivity.start(this, Arrays.getDoaaQuran(), getString(R.string.cat_quran_item_doaa));
                return true;
            case R.id.action_tafsir:
                Intent intentTafseer = new Intent(this, TafsirActivity.class);
                intentTafseer.putExtra("suraForTafseer", Config.getSuraForPageArray[viewPager.getCurrentItem()] - 1);
                intentTafseer.putExtra("pageForTafseer", viewPager.getCurrentItem());
                startActivity(intentTafseer);
                return true;
            case R.id.action_meaning:
                Intent intentMeaning = new Intent(this, M3aniActivity.class);
                intentMeaning.putExtra("suraForTafseer", Config.getSuraForPageArray[viewPager.getCurrentItem()] - 1);
                intentMeaning.putExtra("pageForTafseer", viewPager.getCurrentItem());
                startActivity(intentMeaning);
                return true;
            case R.id.action_virtue:
                TextActivity.start(this, getString(R.string.read_quran_virtue), getString(R.string.cat_quran_item_read_virtue));
                return true;
            case R.id.action_fav:
                // Page bookmark stored 1-based, as in the branch above.
                PreferenceUtil.setMarkPref(this, this.viewPager.getCurrentItem() + 1);
                showAToast(getString(R.string.cat_quran_item_save_mark));
                return true;
            case R.id.action_earab:
                Intent intent = new Intent(this, E3rabActivity.class);
                intent.putExtra("suraForTafseer", Config.getSuraForPageArray[viewPager.getCurrentItem()] - 1);
                intent.putExtra("pageForTafseer", viewPager.getCurrentItem());
                startActivity(intent);
                return true;
            case R.id.action_share:
                share_picture();
                return true;
            case R.id.action_back:
                Intent intentBack = new Intent(QuranReadingActivity.this, IndexTabs.class);
                intentBack.putExtra("QuranPageThemValue", this.QuranPageThemValue);
                startActivity(intentBack);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Decodes the current page's PNG at full size. If that returns null, it tries again at half
     * width and height (inSampleSize 2). If memory runs out, it decodes at one eighth. The bitmap
     * is then flattened onto white, written to the cache and sent through ACTION_SEND with a
     * content URI and read/write grants. A page that cannot be decoded or written is not shared.
     */
    public final void share_picture() {
        Uri uri=null;
        Bitmap pageBitmap = null;
        String pageDirectory = baseDirectory + "/images/" + QuranPageThemValue + "/";
        int page_num = viewPager.getCurrentItem() + 1;
        try {


            pageBitmap = BitmapFactory.decodeFile(pageDirectory + "page" + page_num + ".png");

            if (pageBitmap == null) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inSampleSize = 2;
                pageBitmap = BitmapFactory.decodeFile(pageDirectory + "page" + page_num + ".png", bmOptions);
            }
            if (pageBitmap == null) return;
            Bitmap bitmap = fillTransparentPixels(pageBitmap);
            uri = saveImage(bitmap);
            if (uri == null) return;

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareText = getString(R.string.sharedBy) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(shareIntent);


        } catch (OutOfMemoryError e) {
            // The fallback repeats the whole sharing path with a much smaller decode.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 8;

            pageBitmap = BitmapFactory.decodeFile(pageDirectory + "page" + page_num + ".png", bmOptions);
            if (pageBitmap == null) return;
            Bitmap bitmap = fillTransparentPixels(pageBitmap);
            uri = saveImage(bitmap);
            if (uri == null) return;

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareText = getString(R.string.sharedBy) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(shareIntent);

        }
    }

    /**
     * Logs to Crashlytics whether a bitmap arrived. It then fills a blank bitmap of the same size
     * and config with white and draws the page over it unscaled, so transparent pixels come
     * out white in the shared image.
     */
    public final Bitmap fillTransparentPixels(Bitmap bitmap) {
        if (bitmap != null)
            FirebaseCrashlytics.getInstance().log(" fillTransparentPixels not null");
        else
            FirebaseCrashlytics.getInstance().log(" fillTransparentPixels  null");
        Bitmap whiteBitmap = Bitmap.createBitmap(bitmap
                .getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(whiteBitmap);
        canvas.drawColor(Color.WHITE);
        Rect destRect = new Rect(0, 0, bitmap.getWidth(), bitmap
                .getHeight());
        Rect srcRect = new Rect(0,
                0, bitmap.getWidth(),
                bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, destRect, null);

        return whiteBitmap;
    }

    /**
     * Always writes to the same file, share_images/shared_image.png in the cache directory, and
     * replaces the previous share. The URI comes from the FileProvider under the given authority.
     * If an IOException occurs, null is returned.
     */
    public final Uri saveImage(Bitmap image) {
        File imagesFolder = new File(getCacheDir(), "share_images");
        Uri uri = null;
        try {
            imagesFolder.mkdirs();
            File file = new File(imagesFolder, "shared_image.png");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream stream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
            uri = FileProvider.getUriForFile(this, "com.allevia.khalifa.provider", file);

        } catch (IOException e) {
        }
        return uri;
    }

    /**
     * Saves the page as 1-based. It goes to the normal last-page preference, or to the werd
     * preference when the activity was opened with an end page. Nothing is saved before
     * setupPager has built the pager, since until then there is no page shown.
     */
    public void onPause() {
        super.onPause();
        if (this.quranPagerAdapter == null) return;
        if (this.isNotWerd) {
            PreferenceUtil.setLastPagePref(this, this.viewPager.getCurrentItem() + 1);
        } else {
            PreferenceUtil.setLastWerdPagePref(this, this.viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Jumps with no scroll animation and sets the labels directly instead of waiting for a
     * page-change callback.
     */
    public void setCurrentItem(int requestedPageIndex) {
        this.viewPager.setCurrentItem(requestedPageIndex, false);
        setCurrentData(requestedPageIndex);
    }



    /**
     * The top label names the riwaya of the theme. The madina black, brown and green themes and
     * the indopak themes keep the default Hafs label. An unknown theme gets an empty label. The
     * page label is set to the sura name of the pager's current item, from the theme's table.
     */
    public final void setCurrentData(int pageIndex) {
        String riwayaName = "حفص عن عاصم";
        switch (this.QuranPageThemValue) {
            case "QuranWithTranslation":
                riwayaName = "قرآن مع الترجمة حفص عن عاصم";
                break;
            case "quran_madina_qaloon":
                riwayaName = "قالون عن نافع";
                break;
            case "quran_madina_black":
            case "quran_madina_brown":
            case "quran_madina_green":
            case "quran_indopak_frameless":
            case "quran_indopak":
                break;
            case "quran_madina_sousy":
                riwayaName = "السوسي عن أبي عمرو";
                break;
            case "quran_madina_warch":
                riwayaName = "ورش عن نافع";
                break;
            default:
                riwayaName = "";
                break;
        }
        tvPage.setText(suraNames[(this.QuranPageThemValue.contains("indopak") ? Config.getSuraForPageArray_indopak : Config.getSuraForPageArray)[viewPager.getCurrentItem()] - 1]);
        this.tvJuz.setText(riwayaName);
    }

    /**
     * Alpha animates from its current value to 1 over 400 ms. The null listener removes any
     * listener left from an earlier animation.
     */
    public final void showTopPopContainer() {
        this.topPopContainer.setVisibility(View.VISIBLE);
        this.topPopContainer.animate().alpha(1.0f).setDuration(400).setListener(null);
    }

    /**
     * Alpha is reset to 0 so the next show fades in from transparent.
     */
    public final void hideTopPopContainer() {
        this.topPopContainer.setVisibility(View.GONE);
        this.topPopContainer.setAlpha(0.0f);
    }

    /**
     * The tapped view's resource id is both applied and saved as the background preference, so
     * setupPager restores the same choice later.
     */
    public void onClickOption(View view) {
        setOption(view.getId(), this.page_directory);
        PreferenceUtil.setBgOptionPref(this, view.getId());
    }

    /**
     * All three buttons are reset to unselected, then the chosen one is highlighted and the page
     * background colour is set. An id that matches none leaves all three unselected and the colour
     * unchanged. The adapter is rebuilt with the option id. The position is read before setAdapter
     * and restored after it.
     */
    public final void setOption(int id, String fileDirPath) {
        this.blackOption.setBackgroundResource(R.drawable.mushaf_black_option_background);
        this.darkOption.setBackgroundResource(R.drawable.mushaf_dark_option_background);
        this.lightOption.setBackgroundResource(R.drawable.mushaf_light_option_background);
        switch (id) {
            case R.id.mushaf_black_bg_option:
                this.blackOption.setBackgroundResource(R.drawable.mushaf_black_option_bg_selected);
                this.pageBg.setBackgroundColor(getResources().getColor(R.color.mushafBackgroundOptionBlack));
                break;
            case R.id.mushaf_dark_bg_option:
                this.darkOption.setBackgroundResource(R.drawable.mushaf_dark_option_bg_selected);
                this.pageBg.setBackgroundColor(getResources().getColor(R.color.mushafBackgroundOptionDark));
                break;
            case R.id.mushaf_light_bg_option:
                this.lightOption.setBackgroundResource(R.drawable.mushaf_light_option_bg_selected);
                this.pageBg.setBackgroundColor(getResources().getColor(R.color.mushafBackgroundOptionLight));
                break;
        }
        this.quranPagerAdapter = new QuranPagerAdapter(this, fileDirPath, this.QuranPageThemValue, id);
        int currentItem = this.viewPager.getCurrentItem();
        this.viewPager.setAdapter(this.quranPagerAdapter);
        setCurrentItem(currentItem);
    }

    /**
     * Download callbacks from DownloadFileAsync. fileIndex appears in the progress dialog title.
     */
    public void onDownloadStart(int fileIndex) {
        showDownloadDialog(fileIndex);
    }

    public void onDownloadProgress(int progress) {
        setLoadingProgress(progress);
    }

    /**
     * With no connection the network dialog shows, otherwise the download-error dialog. Both close
     * the activity on OK. If the activity is still alive, the progress dialog is dismissed and a
     * snackbar appears.
     */
    public void onDownloadFailed(Exception e) {
        if (!App.isConnected(this)) {
            show_internet_problem_dialog(this);
        } else {
            show_error_downloading_dialog(this);
        }
        if (!isFinishing()) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            Snackbar.make(this.mContentView, R.string.download_error, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Restarting with the same intent makes continue_work run again. It finds the new files and
     * goes on to the next download or to the pager.
     */
    public void onDownloadSuccess(String unzipLocation) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        finish();
        startActivity(getIntent());
    }

    /**
     * The title always shows a total of 2, as in "Downloading 1/2". The dialog can't be dismissed
     * by Back or by an outside tap. Its cancel button finishes the activity, and onDestroy then
     * cancels the task. The progress views are looked up after show(), once the custom layout has
     * been installed.
     */
    public final void showDownloadDialog(int fileIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progress_dialog);
        builder.setTitle(getString(R.string.downloading) + fileIndex + "/" + 2);
        builder.setMessage(getString(R.string.loading_db_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                QuranReadingActivity.this.finish();
            }
        });
        if (!isFinishing()) {
            this.dialog = builder.create();
            this.dialog.show();
            this.textProgress = this.dialog.findViewById(R.id.tv_progress);
            this.textTotal = this.dialog.findViewById(R.id.tv_total);
            this.progressBar = this.dialog.findViewById(R.id.progress);
        }
    }

    /**
     * Each view is null-checked because the dialog is not created when the activity is finishing.
     * Formatting with Locale.ENGLISH keeps Western digits even with the Arabic locale. Example: 42
     * becomes "42%".
     */
    public final void setLoadingProgress(int p) {
        if (this.textProgress != null) {
            this.textProgress.setText(String.format(Locale.ENGLISH, "%d", p) + "%");
        }
        if (this.textTotal != null) {
            this.textTotal.setText(getString(R.string.download_total, p));
        }
        if (this.progressBar != null) {
            this.progressBar.setProgress(p);
        }
    }

    public final void openPageThemePicker() {

        startActivity(new Intent(QuranReadingActivity.this, QuranRewayaOption.class));

    }

    /**
     * Cannot be cancelled. OK closes the activity. Any exception from show() is swallowed, so a
     * dialog that can't be shown is dropped silently.
     */
    public final void show_internet_problem_dialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.network_problem));
        alert.setMessage(R.string.connect_restart);
        alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                QuranReadingActivity.this.finish();
            }
        });
        alert.setCancelable(false);
        try {
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Both buttons close the activity. As above, a dialog that fails to show is dropped silently.
     */
    public final void show_error_downloading_dialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.download_failed));
        alert.setMessage(R.string.download_error);
        alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                QuranReadingActivity.this.finish();
            }
        });
        alert.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                QuranReadingActivity.this.finish();
            }
        });
        alert.setCancelable(false);
        try {
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shown when the database file is missing. OK downloads quran_db.zip from the base returned by
     * coco, and Cancel closes the activity.
     */
    public final void show_download_quran_pages_dialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.caution));
        dialog.setMessage(getString(R.string.quran_pages_not_found));
        dialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadDB(com.allevia.quran.util.h.coco("http://qurananowo.aHR0cHM6Ly9nYWlWdjlxlbHNvZnQuY29tL011c2xpbV9wcm8vUXVyYW5fUmVhZGluZy8=Ljxso.com:9721")
                        + "quran_db.zip");
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                QuranReadingActivity.this.finish();
            }
        });
        dialog.create().show();
    }

    /**
     * Applies the uiOptions flag set to the decor view. Whenever the system clears the fullscreen
     * flag, for example when the bars are revealed, the listener puts the whole set back.
     */
    public final void setFullScreen() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(uiOptions);
                        }
                    }
                });
    }

    /**
     * Exceptions from building or showing the toast are ignored.
     */
    public final void showAToast(String msg) {
        try {
            ToastCompat.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * A stored landscape switches to portrait and saves portrait. Any other value switches to
     * landscape and saves landscape.
     */
    public final void changeScreenOrientation() {
        int orientation = PreferenceUtil.getOrientation(this);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            PreferenceUtil.setOrientation(this, Configuration.ORIENTATION_PORTRAIT);
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        PreferenceUtil.setOrientation(this, Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Called from onCreate so the saved orientation applies before the pager is shown.
     */
    public final void load_saved_orientation() {
        int orientation = PreferenceUtil.getOrientation(this);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Accepts request codes 614 and 615 with RESULT_OK and a non-null intent. The 1-based
     * page number is range-checked the same way as in setupPager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 614 || requestCode == 615) && resultCode == RESULT_OK && data != null) {
            int page_num = data.getIntExtra(Intent.EXTRA_TEXT, -1) - 1;
            if (this.QuranPageThemValue.contains("indopak")) {
                if (0 <= page_num && page_num < 614) {
                    setCurrentItem(page_num);
                }
            } else {
                if (0 <= page_num && page_num < 604) {
                    setCurrentItem(page_num);
                }
            }
        }
    }

    /**
     * The ternary yields "ar" exactly when the Arabic preference is on. If it is off and all is
     * true, the system locale is applied. Otherwise nothing changes. The application context is
     * updated too, so resources loaded through it match.
     */
    public final void refreshLocale(Context context, boolean all) {
        Locale locale = null;
        if ("ar".equals(PreferenceUtil.getArabicPref(this) ? "ar" : null)) {
            locale = new Locale("ar");
        } else if (all) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            return;
        }
        updateLocale(context, locale);
        Context appContext = context.getApplicationContext();
        if (context != appContext) {
            updateLocale(appContext, locale);
        }
    }

    /**
     * Changes the locale and the layout direction of the existing configuration in place, so
     * Arabic gives right-to-left layout. It then pushes the configuration back into the resources
     * with the current display metrics.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
