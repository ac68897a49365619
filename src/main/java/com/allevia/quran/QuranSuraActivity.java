/*
 * Lists the surahs of one reciter and lets the user play a surah, download one file or every
 * missing file, or delete a downloaded file. onCreate reads the reciter from the intent extras,
 * resolves the storage base into SDPath, and looks up the surah list in an asset; LoadAya then
 * builds the rows from LnaguageClass. A single download runs in DownloadFileAsync, which writes a
 * temp file and renames it into the reciter folder. Bulk downloads are queued on the shared
 * DownloadManager and report back through the listener callbacks. On API 23 to 29,
 * downloading_type and position record which action to resume once permissions are granted, and
 * isDownloading blocks a second download meanwhile.
 */
package com.allevia.quran;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.downloadManager.DownloadManager;
import com.allevia.quran.downloadManager.DownloadManagerListener;
import com.allevia.quran.lestining.b_q_online;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.util.h;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class QuranSuraActivity extends AppCompatActivity implements DownloadManagerListener {
    /**
     * Rebuilt by LoadAya from LnaguageClass; its indexes match the rows in list and the ListView,
     * so one adapter position addresses both. Being static, it is shared by every instance of this
     * activity.
     */
    public static ArrayList<AuthorClass> listrecitesAya = new ArrayList<>();
    /**
     * RecitesName, RecitesServer, Web_link and ImgUrl are copied from the launching intent in
     * onCreate. As static fields they keep the last reciter's values across instances.
     */
    public static String RecitesName = "";
    public static String RecitesServer = "";
    public static String Web_link = "";
    public static String ImgUrl = "";
    TextView txt_progress_download, total_progress, download_all_current_surat, download_surat, download_qary;
    ProgressBar progressBar_download, progressBar_download_all;
    ListView listView;
    LinearLayout Layoutdownload, Layoutdownload_all;
    /**
     * Row maps built by LoadAya with the keys First, Second, Third and isDownloaded, and handed to
     * ListViewAdapterQuranSura.
     */
    ArrayList<HashMap<String, String>> list;
    ImageView online_back;
    Button btn_cancel_download, btn_cancel_download_all, btn_download_all;
    ListViewAdapterQuranSura adapter;
    /**
     * The single-file task in flight, or null; cancel_download cancels it and clears the
     * reference.
     */
    private DownloadFileAsync downloadTask;
    /**
     * Obtained lazily by download_all, with this activity added as listener. Cancelling sets it
     * back to null, so the next download_all fetches the instance and registers again.
     */
    private DownloadManager downloadManager;
    private SharedPreferences sharedPreferences;
    /**
     * First visible row and its pixel offset, persisted so the list reopens at the same scroll
     * after LoadAya replaces the adapter.
     */
    private int position_index_online, position_top_online;
    /**
     * RecitesAYA holds the ayaindex used as the target file name for a single download, and the
     * matched row index for play. Error_message is set when the background fallback fails. SDPath
     * may be null below API 30; see getQuranBaseDirectory.
     */
    String RecitesAYA = "", Suralist, Error_message, SDPath;
    private ShapeableImageView Qaryimage;
    private TextView Qaryname;
    /**
     * Name shown in the single-download panel by onPreExecute.
     */
    static String current_surah = "";
    MyInterface listener;
    private List<String> permissionsList;
    /**
     * switch_to_required_service reads this value to pick the action to resume after a permission
     * grant.
     */
    int downloading_type = 0; // 0=single download , 1= download all , 2 play
    /**
     * Once the user confirms request_again, first_time_request_permission turns false. From then
     * on, a missing permission with no rationale due marks the denial as permanent.
     */
    boolean first_time_request_permission = true, user_denied_permanently = false;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * position is the row whose action is pending. user_granted counts the permissions
     * addPermission found held; a value of 3 means all three were held.
     */
    int position = 0, user_granted = 0;

    /**
     * Sets orientation and locale before super.onCreate, so resources inflate in the chosen
     * language. It wires the views and loads the rows, then installs the row-action listener and
     * the item-click handler.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // API 26 exactly gets an unspecified orientation and every other level is locked to
            // portrait; any exception from the call is swallowed.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_sura);
        // Preferences must exist before the savePreferences calls and LoadAya below.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initButtons();
        // Every mp3 path in this class starts from this base, then RecitesServer, then "/".
        SDPath = getQuranBaseDirectory(this);
        // The launching intent must carry these extras; getExtras returns null for an intent with
        // none, and the next line would then throw.
        final Bundle extras = getIntent().getExtras();
        RecitesName = extras.getString("RecitesName");
        RecitesServer = extras.getString("RecitesServer");
        Web_link = extras.getString("Web_link");
        // Web_link is passed through h.coco before it is logged, stored and forwarded to
        // LnaguageClass and the player.
        Web_link = h.coco(Web_link);
        ImgUrl = extras.getString("ImgUrl");
        FirebaseCrashlytics.getInstance().log(" Quran_Sura_activity RecitesServer " + RecitesServer);
        FirebaseCrashlytics.getInstance().log(" Quran_Sura_activity RecitesName " + RecitesName);
        FirebaseCrashlytics.getInstance().log(" Quran_Sura_activity Web_link " + Web_link);
        savePreferences("RecitesName", RecitesName);
        savePreferences("Web_link", Web_link);

        // The icon is read from the icon base, then the reciter folder, then "icon.jpg".
        Tools.displayImageRound(this, Qaryimage, getQuranBaseDirectory_for_icons(this) + RecitesServer + "/icon.jpg", "");
        Qaryname.setText(RecitesName);
        // Empty when the asset has no line for this reciter; see load_sura_list.
        Suralist = load_sura_list(RecitesServer);
        savePreferences("Suralist", Suralist);
        // Being offline only shows a warning; loading goes on, so files already downloaded are
        // still listed.
        if (!App.isConnected(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.should_connect_to_internet));
            alertDialogBuilder.setTitle(getString(R.string.network_problem));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        LoadAya();
        // Action 2 deletes the row's local mp3. Any other action starts a single download after
        // the connection, Wi-Fi and permission checks.
        listener = new MyInterface() {
            @Override
            public void onRowAction(final int position, int action) {
                if (action == 2) {
                    save_current_list_position();
                    // The path follows the same pattern as a download's final destination: SDPath,
                    // RecitesServer, "/", ayaindex, ".mp3".
                    if (delete_file(SDPath + RecitesServer + "/" + listrecitesAya.get(position).ayaindex + ".mp3")) {
                        // The file is already gone when the caution dialog appears; that dialog
                        // only refreshes the list or stores the "don't ask" choice.
                        if (sharedPreferences.getBoolean("continue_delete_mp3", false)) {
                            LoadAya();
                            load_list_view_position();
                            showAToast(getString(R.string.deleted));
                        } else {
                            show_delete_caution();
                        }
                    } else {
                        showAToast(getString(R.string.delete_failed));
                    }
                } else {
                    if (!App.isConnected(QuranSuraActivity.this)) {
                        showAToast(getString(R.string.check_internet_connection));
                        return;
                    }
                    //mechanism for handling the download.
                    if (sharedPreferences.getBoolean("continue_without_wifi", false)) {
                        if (!isDownloading) {
                            downloading_type = 0;
                            current_surah = listrecitesAya.get(position).arabicName;
                            // Runtime storage permissions are requested only on API 23 to 29. From
                            // API 30 files go to the app-specific directory, which needs no
                            // storage permission.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {//check if we don't have permissions.
                                if (!checkIfAlreadyhavePermission()) {
                                    Permissions_checker(position);
                                } else {
                                    startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                                }
                            } else {
                                startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                            }
                        } else {
                            showAToast(getString(R.string.downloading_is_ongoing));
                        }
                    } else {
                        // isWifiEnabled reports whether the Wi-Fi radio is on, not whether a Wi-Fi
                        // network is connected.
                        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // Check if wi-fi is enabled
                        if (wifi.isWifiEnabled()) {
                            if (!isDownloading) {
                                downloading_type = 0;
                                current_surah = listrecitesAya.get(position).arabicName;
                                // Here the permission path is also skipped when the probe write in
                                // canWriteSdcardAfterPermissions succeeds.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !canWriteSdcardAfterPermissions()) {//check if we don't have permissions or can't write to storage.
                                    if (!checkIfAlreadyhavePermission()) {
                                        Permissions_checker(position);
                                    } else {
                                        startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                                    }
                                } else {
                                    startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                                }
                            } else {
                                showAToast(getString(R.string.downloading_is_ongoing));
                            }
                        } else {
                            // Wi-Fi is off: the dialog receives the same position and action, so
                            // it can carry out the request itself.
                            show_wifi_caution_dialog(position, action);
                        }
                    }
                }
            }
        };
        // Replaces the adapter LoadAya built, over the same list; then the saved scroll is
        // restored.
        adapter = new ListViewAdapterQuranSura(QuranSuraActivity.this, list, listener);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        load_list_view_position();
        // The clicked index goes into this.position, because both play and the permission resume
        // read it from there.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            this.position = position;
            AuthorClass a = listrecitesAya.get(position);
            // Clicks do nothing while isDownloading is true.
            if (!isDownloading) {
                downloading_type = 2;
                // Only an ImgUrl beginning with "http:" counts as remote. Every other value takes
                // the local-file branch, which needs storage permissions on API 23 to 29.
                if (a.ImgUrl.startsWith("http:")) {
                    if (!App.isConnected(QuranSuraActivity.this)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuranSuraActivity.this);
                        alertDialogBuilder.setMessage(getString(R.string.should_connect_to_internet));
                        alertDialogBuilder.setTitle(getString(R.string.network_problem));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        play();
                    }
                } else {//this is local file then check for permissions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {//check if we don't have permissions.
                        if (!checkIfAlreadyhavePermission()) {
                            Permissions_checker(position);
                        } else {
                            play();
                        }
                    } else {
                        play();
                    }
                }
            }
        });
    }

    /**
     * Shown after the file has been deleted. OK refreshes the list; the "don't ask" button stores
     * continue_delete_mp3 and then refreshes; No only dismisses, so the row keeps its downloaded
     * state until the next LoadAya.
     */
    private void show_delete_caution() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.caution_delete));
        builder.setMessage(getString(R.string.delete_caution_message));
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadAya();
                load_list_view_position();
                showAToast(getString(R.string.deleted));
            }
        });
        builder.setNegativeButton(getString(R.string.online_caution_continue_dont_ask), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePreferences("continue_delete_mp3", true);
                LoadAya();
                load_list_view_position();
                showAToast(getString(R.string.deleted));
            }
        });
        builder.setNeutralButton(getString(R.string.txtNo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Scans for the first entry whose arabicName equals that of the row at position. Its index i
     * goes into RecitesAYA, and DisplayAya is still given position. Example: a click on row 5
     * whose name first appears at row 5 sets "5" and opens index 5.
     */
    public void play() {
        for (int i = 0; i < listrecitesAya.size(); i++) {
            final AuthorClass a = listrecitesAya.get(position);
            if (listrecitesAya.get(i).arabicName.equals(a.arabicName)) {
                RecitesAYA = String.valueOf(i);
                DisplayAya(position);
                break;
            }
        }
    }

    /**
     * Must run before LoadAya, which fills list and uses btn_download_all and listView. Both
     * progress panels start hidden.
     */
    private void initButtons() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        online_back = findViewById(R.id.online_back);
        online_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = findViewById(R.id.lvVideo);
        list = new ArrayList<>();
        btn_cancel_download = findViewById(R.id.btn_cancel_download);
        btn_cancel_download_all = findViewById(R.id.btn_cancel_download_all);
        btn_download_all = findViewById(R.id.btn_download_all);
        download_surat = findViewById(R.id.download_surat);
        download_all_current_surat = findViewById(R.id.download_all_current_surat);
        download_qary = findViewById(R.id.download_qary);

        txt_progress_download = findViewById(R.id.txt_progress_download);
        total_progress = findViewById(R.id.total_progress);
        Layoutdownload = findViewById(R.id.Layoutdownload);
        Layoutdownload_all = findViewById(R.id.Layoutdownload_all);
        progressBar_download = findViewById(R.id.progressBar_download);
        progressBar_download_all = findViewById(R.id.progressBar_download_all);
        Layoutdownload.setVisibility(View.GONE);
        Layoutdownload_all.setVisibility(View.GONE);
        Qaryimage = findViewById(R.id.quran_recites);
        Qaryname = findViewById(R.id.txtRecitesName);
        btn_cancel_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_download();
                // The single-file task writes its partial data to SDPath + "temp.mp3".
                delete_file_if_needed(SDPath + "temp.mp3");
                Layoutdownload.setVisibility(View.GONE);
                // The flag is reset here because a task cancelled with AsyncTask.cancel gets
                // onCancelled instead of onPostExecute, which would otherwise clear it.
                isDownloading = false;
            }
        });
        btn_cancel_download_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_download_all();
                // The bulk cancel removes a temp file under the reciter folder, not the
                // single-download temp under SDPath.
                delete_file_if_needed(SDPath + RecitesServer + "/" + "temp.mp3");
                Layoutdownload.setVisibility(View.GONE);
                isDownloading = false;
            }
        });
        btn_download_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDownloading) {
                    // Type 1 makes a permission grant resume download_all.
                    downloading_type = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (!checkIfAlreadyhavePermission()) {
                            Permissions_checker(position);
                        } else {
                            download_all();
                        }
                    } else {
                        download_all();
                    }
                } else {
                    showAToast(getString(R.string.downloading_is_ongoing));
                }
            }
        });
    }

    /**
     * The result of delete is ignored; a missing file is not an error here.
     */
    private void delete_file_if_needed(String file_name) {
        File file = new File(file_name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns false both when the file is missing and when deletion fails, so callers report
     * delete_failed in either case.
     */
    private boolean delete_file(String file_path) {
        File file = new File(file_path);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Shared by the single task and the bulk queue. It is set when either starts and cleared by
     * onPostExecute, the cancel buttons and the last onDownloadFinish.
     */
    boolean isDownloading = false;

    /**
     * Queues every entry not flagged isDownloaded in the current listrecitesAya snapshot. Example:
     * 10 entries with 7 downloaded queue 3 files. With nothing missing, neither the panel nor the
     * flag changes.
     */
    private void download_all() {
        if (!App.isConnected(QuranSuraActivity.this)) {
            showAToast(getString(R.string.check_internet_connection));
            return;
        }
        // getQuranBaseDirectory returns the same base SDPath was set from, so this is the reciter
        // folder. mkdirs results are ignored and both branches make the same call.
        String file_path = getQuranBaseDirectory(QuranSuraActivity.this) + RecitesServer;
        File f = new File(file_path);
        File SDPathfile = new File(SDPath);
        if (!f.exists()) {
            if (SDPathfile.mkdirs()) {
                f.mkdirs();
            } else {
                f.mkdirs();
            }
        }
        for (int i = 0; i < listrecitesAya.size(); i++) {
            if (listrecitesAya.get(i).isDownloaded) {
                continue;
            }
            Layoutdownload_all.setVisibility(View.VISIBLE);
            String file_name = SDPath + RecitesServer + "/" + listrecitesAya.get(i).ayaindex + ".mp3";
            // The instance is fetched, and this activity added as listener, once until a cancel
            // clears downloadManager.
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
                downloadManager.addListener(QuranSuraActivity.this);
            }
            isDownloading = true;
            // The destination uses the single-download naming, so LoadAya can recognise the
            // finished file.
            downloadManager.addToDownload(listrecitesAya.get(i).ImgUrl, file_name, listrecitesAya.get(i).arabicName);
        }
    }

    /**
     * Clearing downloadManager makes the next download_all fetch the instance again and re-add the
     * listener.
     */
    private void cancel_download_all() {
        if (downloadManager != null) {
            downloadManager.stopDownloading();
            downloadManager.removeListener(QuranSuraActivity.this);
            downloadManager = null;
        }
        if (Layoutdownload_all != null) {
            Layoutdownload_all.setVisibility(View.GONE);
        }
        isDownloading = false;
    }

    /**
     * Same as cancel_download_all without touching views or the flag, for use while the activity
     * is being destroyed.
     */
    private void cancel_download_all_ondestroy() {
        if (downloadManager != null) {
            downloadManager.stopDownloading();
            downloadManager.removeListener(QuranSuraActivity.this);
            downloadManager = null;
        }
    }

    /**
     * cancel(true) interrupts the worker; the fallback copy loop also checks isCancelled.
     */
    private void cancel_download() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * Starts b_q_online with request code 2. It passes the reciter fields, Suralist and the index
     * as extras; the result arrives in onActivityResult.
     */
    private void DisplayAya(int index) {
        final Intent intent = new Intent(this, b_q_online.class);
        intent.putExtra("RecitesName", RecitesName);
        intent.putExtra("SDPath", SDPath);
        intent.putExtra("RecitesServer", RecitesServer);
        intent.putExtra("Suralist", Suralist);
        intent.putExtra("RecitesAYA", index);
        intent.putExtra("Web_link", Web_link);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The test is on the result code, not the request code. A result of 2 brings MainActivity
        // to the front without recreating it and finishes this activity.
        if (resultCode == 2) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * RecitesAYA is set before execute because doInBackground and onPostExecute build the file
     * names from it. Callers check isDownloading first.
     */
    public void startDownload(String url, String name) {
        this.RecitesAYA = name;
        downloadTask = new DownloadFileAsync();
        downloadTask.execute(url);
    }

    /**
     * Rebuilds the rows from LnaguageClass, so isDownloaded reflects the files now on disk.
     * btn_download_all shows only if at least one entry is not downloaded. A new adapter resets
     * the scroll, so callers follow with load_list_view_position.
     */
    public void LoadAya() {
        listrecitesAya.clear();
        listrecitesAya = new LnaguageClass().GuranAya(this, RecitesServer, Suralist, SDPath, Web_link);
        savePreferences("SDPath", SDPath);
        list.clear();
        btn_download_all.setVisibility(View.GONE);
        for (int i = 0; i < listrecitesAya.size(); i++) {
            HashMap<String, String> row = new HashMap<>();
            boolean isDownloaded = listrecitesAya.get(i).isDownloaded;
            if (!isDownloaded) {
                btn_download_all.setVisibility(View.VISIBLE);
            }
            row.put("First", listrecitesAya.get(i).EnglishName);
            row.put("Second", listrecitesAya.get(i).EnglishDescription);
            // uIndex is stored as the third column of the row.
            row.put("Third", listrecitesAya.get(i).uIndex);
            row.put("isDownloaded", Boolean.toString(isDownloaded));
            list.add(row);
        }
        adapter = new ListViewAdapterQuranSura(QuranSuraActivity.this, list, listener);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Toasts go through ToastCompat, and any exception while showing one is swallowed.
     */
    private void showAToast(String msg) {
        try {
            ToastCompat.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Both download kinds are cancelled and this activity is removed as listener before it goes
     * away.
     */
    @Override
    protected void onDestroy() {
        cancel_download();
        cancel_download_all_ondestroy();
        super.onDestroy();
    }

    /**
     * Stores the first visible row and its top offset minus list padding, or 0 with no child.
     * Example: a child top of -22 px with 8 px padding stores -30. The Integer overload commits
     * synchronously.
     */
    private void save_current_list_position() {
        position_index_online = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        position_top_online = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
        savePreferences("position_index_online", position_index_online);
        savePreferences("position_top_online", position_top_online);
    }

    /**
     * With no stored values the index defaults to 0 and the offset to the current first child's
     * offset. Any exception is ignored, leaving the list where it is.
     */
    private void load_list_view_position() {
        try {
            View v = listView.getChildAt(0);
            position_index_online = sharedPreferences.getInt("position_index_online", 0);
            int default_position = v == null ? 0 : v.getTop() - listView.getPaddingTop();
            position_top_online = sharedPreferences.getInt("position_top_online", default_position);
            listView.setSelectionFromTop(position_index_online, position_top_online);
        } catch (Exception ignored) {
        }
    }

    /**
     * True only when write storage, read storage and vibrate are all granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int vibrate = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        return writeStorage == PackageManager.PERMISSION_GRANTED && readStorage == PackageManager.PERMISSION_GRANTED && vibrate == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the list of missing permissions and chooses among three outcomes: show the settings
     * snackbar when a denial looks permanent, proceed when all 3 are held, or ask the user.
     * addPermission returns false only for a missing permission with no rationale due, so only
     * such a permission gets a label.
     */
    private void Permissions_checker(int position) {
        this.position = position;
        ArrayList<String> permission_application = new ArrayList<>();
        permissionsList = new ArrayList<>();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (!addPermission(permissionsList, permission)) {
            permission_application.add("Write_storage");
            // After request_again, a permission that is missing with no rationale due is taken as
            // denied permanently. The settings snackbar then replaces the request.
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }
        permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!addPermission(permissionsList, permission)) {
            permission_application.add("Read_storage");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }
        permission = Manifest.permission.VIBRATE;
        if (!addPermission(permissionsList, permission)) {
            permission_application.add("Vibrate");
            if (!first_time_request_permission) {
                user_denied_permanently = true;
            }
        }
        // Order matters: a permanent denial wins over a full grant, and both win over asking.
        if (user_denied_permanently) {
            user_granted = 0;
            user_denied_permanently = false;
            snackBarAccentAction();
        } else if (user_granted == 3) {
            switch_to_required_service();
        } else {
            user_granted = 0;
            // An empty list means nothing is missing, so the pending action resumes at once.
            if (permissionsList.size() > 0) {
                // Labels exist only for permissions with no rationale due; then an explanation
                // dialog precedes the system request, otherwise the request is made directly.
                if (permission_application.size() > 0) {
                    String message = getString(R.string.Allow_sound_files) + " " + permission_application.get(0);
                    for (int index = 1; index < permission_application.size(); index++) {
                        // With two or more labels the message becomes fixed text; one label gives
                        // the Allow_sound_files text followed by that label.
                        message = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.Allow_sound_files);
                    }
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.permission_important));
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(QuranSuraActivity.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }
                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                    // The positive button is centred after show(), because AlertDialog.getButton
                    // returns null until the dialog is shown.
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    positiveButton.setLayoutParams(layoutParams);
                } else {
                    ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            } else {
                switch_to_required_service();
            }
        }
    }

    /**
     * Resumes the action recorded in downloading_type at position. Types 0 and 1 need a probe
     * write to succeed first, otherwise a restart hint is shown.
     */
    private void switch_to_required_service() {
        switch (downloading_type) {
            case 0:
                if (!canWriteSdcardAfterPermissions()) {
                    showAToast(getString(R.string.storage_permission_please_restart));
                    return;
                }
                startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                break;
            case 1:
                if (!canWriteSdcardAfterPermissions()) {
                    showAToast(getString(R.string.storage_permission_please_restart));
                    return;
                }
                download_all();
                break;
            case 2:
                play();
                break;
            default:
                break;
        }
    }

    /**
     * Adds permission to the list when it is not held and returns whether a rationale should be
     * shown. A held permission returns true, as it needs no label, and increments user_granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        boolean shouldShowRationale = false;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {// Check for Rationale Permission
            permissionsList.add(permission);
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        } else {
            user_granted++;
            return true;
        }
        return shouldShowRationale;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All three permissions are pre-filled as granted, so any not in this request counts as
        // granted. Example: a request for VIBRATE alone that is granted passes the check.
        Map<String, Integer> perms = new HashMap<>();// Initialize the map with all three permissions
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check that all permissions are granted
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    switch_to_required_service();
                } else {
                    // Any denial leads to request_again.
                    request_again();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * OK marks the next run as not the first and reruns Permissions_checker, where a permission
     * still missing without a rationale now counts as permanently denied.
     */
    private void request_again() {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_important);
        builder.setMessage(getString(R.string.rejected_permissions))
                .setNeutralButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        first_time_request_permission = false;
                        Permissions_checker(position);
                    }
                })
                .setNegativeButton(R.string.txtNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * The action opens this app's details page in system settings, where the user can grant the
     * permissions by hand.
     */
    private void snackBarAccentAction() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_important), Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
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

    @Override
    public void onProgressUpdate(int remaining_surah_count, int current_surah_progress, String surah_name) {
        progressBar_download_all.setProgress(current_surah_progress);
        download_all_current_surat.setText(getString(R.string.downloading) + current_surah_progress + " % " + getString(R.string.of) + surah_name);
    }

    @Override
    public void onDownloadFinish(String url, String path, boolean success, String surah_name, boolean last) {
        if (success) {
            showAToast(getString(R.string.download_succeed) + " " + surah_name);
        } else {
            showAToast(getString(R.string.download_failed) + " " + surah_name);
        }
        LoadAya();
        if (last) {
            isDownloading = false;
            Layoutdownload_all.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class DownloadFileAsync extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            save_current_list_position();
            download_qary.setText(RecitesName);
            download_surat.setText(current_surah);
            Layoutdownload.setVisibility(View.VISIBLE);
            progressBar_download.setProgress(0);
            progressBar_download.setMax(100);
            isDownloading = true;
        }

        @Override
        protected Boolean doInBackground(String... url) {
            try {
                URL fileUrl = new URL(url[0]);
                HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                int responseCode = connection.getResponseCode();
                // HttpURLConnection does not follow redirects that change protocol, so a 301 is
                // handled by swapping the scheme.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    fileUrl = new URL(url[0].replace("http:", "https:"));
                    connection = (HttpURLConnection) fileUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // Takes the text between the last "/" and ".mp". Example: a URL ending in
                    // "/012.mp3" yields "012".
                    String sura_name = (fileUrl.toString()).substring(fileUrl.toString().lastIndexOf("/") + 1, fileUrl.toString().lastIndexOf(".mp"));
                    Document doc = Jsoup.connect("https://mp3quran.net/ar/" + RecitesServer + "/" + sura_name).get();
                    Elements elements = doc.select("a[href]");
                    // The last anchor whose markup contains "download-btn" wins; with none,
                    // fileUrl keeps the failed URL.
                    for (Element e : elements) {
                        if (e.toString().contains("download-btn")) {
                            fileUrl = new URL(e.attr("abs:href"));
                        }
                    }
                    connection = (HttpURLConnection) fileUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                }
                // getContentLength is -1 when the server sends no length; progress is then not
                // published.
                int lengthOfFile = connection.getContentLength();
                InputStream in = connection.getInputStream();
                String file_path = SDPath + RecitesServer;
                File f = new File(file_path);
                File SDPathfile = new File(SDPath);
                if (!f.exists()) {
                    if (SDPathfile.mkdirs()) {
                        f.mkdirs();
                    } else {
                        f.mkdirs();
                    }
                }
                // Both the old temp file and the existing final file are removed before writing,
                // so the surah shows as missing until the rename.
                delete_file_if_needed(SDPath + "temp.mp3");
                delete_file_if_needed(SDPath + RecitesServer + "/" + RecitesAYA + ".mp3");
                OutputStream output = new FileOutputStream(SDPath + "temp.mp3");
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = in.read(data)) != -1) {
                    total = total + count;
                    // Percent is total * 100 / length, computed in long before the cast. Example:
                    // 512000 of 1024000 bytes gives 50. It is shown only when the length is known.
                    if (lengthOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                // Reaching the end of the stream counts as success; any exception above falls
                // through to the catch.
                output.flush();
                output.close();
                in.close();
                return true;
            } catch (Exception e) {
                // The fallback restarts the whole transfer over https with a plain URLConnection,
                // reading through a second stream opened by openStream.
                if (!isCancelled()) {
                    try {
                        URL fileUrl = new URL(url[0].replace("http:", "https:"));
                        URLConnection connection = fileUrl.openConnection();
                        connection.connect();
                        int lengthOfFile = connection.getContentLength();
                        InputStream input = new BufferedInputStream(fileUrl.openStream());
                        String file_path = SDPath + RecitesServer;
                        File f = new File(file_path);
                        File SDPathfile = new File(SDPath);
                        if (!f.exists()) {
                            if (SDPathfile.mkdirs()) {
                                f.mkdirs();
                            } else {
                                f.mkdirs();
                            }
                        }
                        delete_file_if_needed(SDPath + "temp.mp3");
                        delete_file_if_needed(SDPath + RecitesServer + "/" + RecitesAYA + ".mp3");
                        OutputStream output = new FileOutputStream(SDPath + "temp.mp3");
                        byte[] data = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            if (lengthOfFile > 0)
                                publishProgress("" + (int) ((total * 100) / lengthOfFile));
                            output.write(data, 0, count);
                            // Breaking on cancel still closes the streams below; a cancelled
                            // task's result never reaches onPostExecute.
                            if (isCancelled()) {
                                break;
                            }
                        }
                        output.flush();
                        output.close();
                        input.close();
                        return true;
                    } catch (Exception e1) {
                        // This message is appended to the failure toast in onPostExecute.
                        Error_message = getString(R.string.check_internet_connection);
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        /**
         * Receives the percent string from publishProgress and shows it both on the bar and as
         * text.
         */
        protected void onProgressUpdate(String... progress) {
            progressBar_download.setProgress(Integer.parseInt(progress[0]));
            txt_progress_download.setVisibility(View.VISIBLE);
            total_progress.setVisibility(View.VISIBLE);
            txt_progress_download.setText(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            txt_progress_download.setText("0");
            total_progress.setVisibility(View.INVISIBLE);
            txt_progress_download.setVisibility(View.INVISIBLE);
            isDownloading = false;
            Layoutdownload.setVisibility(View.GONE);
            if (result) {
                if (rename_files(SDPath + "temp.mp3", SDPath + RecitesServer + "/" + RecitesAYA + ".mp3")) {
                    LoadAya();
                    load_list_view_position();
                    showAToast(getString(R.string.download_succeed));
                } else {
                    showAToast(getString(R.string.download_failed));
                }
            } else {
                showAToast(getString(R.string.download_failed) + " " + Error_message);
            }
        }

        /**
         * File.renameTo returns false on failure, for example across file systems, instead of
         * throwing.
         */
        private boolean rename_files(String source, String destination) {
            File source_file = new File(source);
            File destination_file = new File(destination);
            return source_file.renameTo(destination_file);
        }
    }

    /**
     * From API 30 the app-specific external files directory plus "/quran_online/" is used. Below
     * that, the stored custom location, defaulting to the external storage root, gets a separator,
     * a fixed folder and "/quran_online/". Example: "/storage/emulated/0" becomes
     * "/storage/emulated/0/" plus that folder.
     */
    private String getQuranBaseDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                return context.getExternalFilesDir(null).toString() + "/quran_online/";
            } catch (Exception e) {
                // getExternalFilesDir returns null when storage is unavailable, which makes
                // toString throw and lands here.
                return getApplicationContext().getExternalFilesDir("") + "/quran_online/";
            }
        }
        String localFileLocation = getAppCustomLocation();
        String defaultStoragePath = null;
        if (!isSDCardMounted()) {
            // With storage not mounted, the default location yields null. A location under the
            // app's own package yields null only when getExternalFilesDir does.
            if (localFileLocation == null || localFileLocation.equals(getDefaultLocation())) {
                localFileLocation = defaultStoragePath;
            } else if (localFileLocation.contains("com.allevia.khalifa")) {
                final File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    localFileLocation = defaultStoragePath;
                }
            }
        }
        if (localFileLocation != null) {
            if (!localFileLocation.endsWith(File.separator)) {
                localFileLocation += File.separator;
            }
            localFileLocation += "Muslim_Pro" + "/quran_online/";
        }
        return localFileLocation;
    }

    /**
     * Same rules as getQuranBaseDirectory, except that from API 30 it returns the files directory
     * root. Below API 30 it returns the same folder as the mp3 base.
     */
    private String getQuranBaseDirectory_for_icons(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                return context.getExternalFilesDir(null).toString() + "/";
            } catch (Exception e) {
                return getApplicationContext().getExternalFilesDir("") + "/";
            }
        }
        String localFileLocation = getAppCustomLocation();
        String defaultStoragePath = null;
        if (!isSDCardMounted()) {
            if (localFileLocation == null || localFileLocation.equals(getDefaultLocation())) {
                localFileLocation = defaultStoragePath;
            } else if (localFileLocation.contains("com.allevia.khalifa")) {
                final File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    localFileLocation = defaultStoragePath;
                }
            }
        }
        if (localFileLocation != null) {
            if (!localFileLocation.endsWith(File.separator)) {
                localFileLocation += File.separator;
            }
            localFileLocation += "Muslim_Pro" + "/quran_online/";
        }
        return localFileLocation;

    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    private boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getDefaultLocation() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The location is read from a per-installation preferences file, defaulting to the external
     * storage root.
     */
    private String getAppCustomLocation() {
        SharedPreferences sp = getSharedPreferences("com.allevia.quran.per_installation", Context.MODE_PRIVATE);
        return sp.getString("appLocation", getDefaultLocation());
    }

    /**
     * Proves writability by creating, then deleting, a file named after the current time in
     * milliseconds. A null base or a failed directory setup returns false, and any exception also
     * ends in false.
     */
    private boolean canWriteSdcardAfterPermissions() {
        String path = getQuranBaseDirectory(this);
        if (path == null)
            return false;

        try {
            File base = new File(path);
            if (!base.exists()) {
                if (!makeQuranDirectory(this, "width"))
                    return false;
            }

            File probe = new File(path, System.currentTimeMillis() + "");
            boolean result = probe.createNewFile();
            if (!result) {
                return false;
            }
            probe.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The imagesWidth argument is not read. The directory is created if missing, and in both cases
     * a .nomedia file is ensured.
     */
    public boolean makeQuranDirectory(Context context, String imagesWidth) {
        final String quranLocation = getQuranBaseDirectory(context);
        if (quranLocation == null)
            return false;
        File f = new File(quranLocation);
        if (f.exists() && f.isDirectory())
            return writeNoMediaFile(quranLocation);
        return f.mkdirs() && writeNoMediaFile(quranLocation);
    }

    /**
     * A .nomedia file keeps the Android media scanner from indexing the folder's audio. An
     * existing file counts as success.
     */
    private boolean writeNoMediaFile(String quranLocation) {
        File f = new File(quranLocation + "/.nomedia");
        if (f.exists()) {
            return true;
        } else {
            try {
                return f.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Reads the whole asset and returns field 1 of the first line whose field 0, split on "#",
     * equals sura_path. Example: line "abc#1,2,3" with "abc" returns "1,2,3". It returns "" when
     * nothing matches or an IOException occurs.
     */
    String load_sura_list(String sura_path) {
        AssetManager assetManager = getAssets();
        InputStream inputStream;
        String content;
        String sura_list = "";
        boolean found_the_item = false;
        try {
            inputStream = assetManager.open("qlist/slist.txt");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            content = new String(buffer);
            content = content.replace("/\n.*$/", "");
            BufferedReader bufferedReader = new BufferedReader(new StringReader(content));
            String line;
            while ((line = bufferedReader.readLine()) != null && !found_the_item) {
                String[] fields = line.split("#");
                if (fields[0].equals(sura_path)) {
                    sura_list = fields[1];
                    found_the_item = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sura_list;
    }

    /**
     * String and boolean values use apply, which writes asynchronously; the Integer overload below
     * commits synchronously.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @SuppressLint("ApplySharedPref")
    private void savePreferences(String key, Integer value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Saving the scroll first means reopening the activity restores the same rows.
     */
    @Override
    public void onBackPressed() {
        save_current_list_position();
        finish();
    }

    /**
     * OK acts only for action 1. The "don't ask" button stores continue_without_wifi and then
     * handles action 1 as a download or 2 as a delete; the neutral button just dismisses.
     */
    private void show_wifi_caution_dialog(final int position, final int action) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.caution));
        builder.setMessage(getString(R.string.wifi_caution_msg));
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action == 1) {
                    if (!isDownloading) {
                        downloading_type = 0;
                        current_surah = listrecitesAya.get(position).arabicName;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {//check if we don't have permissions.
                            if (!checkIfAlreadyhavePermission()) {
                                Permissions_checker(position);
                            } else {
                                startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                            }
                        } else {
                            startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                        }
                    } else {
                        showAToast(getString(R.string.downloading_is_ongoing));
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.online_caution_continue_dont_ask), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePreferences("continue_without_wifi", true);
                switch (action) {
                    case 1:
                        if (!isDownloading) {
                            downloading_type = 0;
                            current_surah = listrecitesAya.get(position).arabicName;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {//check if we don't have permissions.
                                if (!checkIfAlreadyhavePermission()) {
                                    Permissions_checker(position);
                                } else {
                                    startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                                }
                            } else {
                                startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                            }
                        } else {
                            showAToast(getString(R.string.downloading_is_ongoing));
                        }
                        break;
                    case 2:
                        save_current_list_position();
                        if (delete_file(SDPath + RecitesServer + "/" + listrecitesAya.get(position).ayaindex + ".mp3")) {
                            LoadAya();
                            load_list_view_position();
                            showAToast(getString(R.string.deleted));
                        } else {
                            showAToast(getString(R.string.delete_failed));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNeutralButton(getString(R.string.back_to_main_menue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The ternary makes the test true exactly when the Arabic preference is set. Otherwise force
     * picks the system locale, and with no locale nothing changes.
     */
    public void refreshLocale(Context context, boolean force) {
        Locale language = null;
        if ("ar".equals(PreferenceUtil.getArabicPref(this) ? "ar" : null)) {
            language = new Locale("ar");
        } else if (force) {
            language = Resources.getSystem().getConfiguration().locale;
        }

        if (language == null)
            return;

        // The application context is updated as well, so resources loaded through it use the same
        // language.
        updateLocale(context, language);
        Context applicationContext = context.getApplicationContext();
        if (context != applicationContext)
            updateLocale(applicationContext, language);
    }

    /**
     * Setting the layout direction from the locale makes Arabic lay out right to left;
     * updateConfiguration applies the change to these resources.
     */
    private void updateLocale(Context context, Locale language) {
        Resources resources = context.getResources();
        Configuration newConfig = resources.getConfiguration();

        newConfig.locale = language;
        newConfig.setLayoutDirection(language);

        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
    }
}
