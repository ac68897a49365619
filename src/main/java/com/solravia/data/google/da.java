/*
 * Entry activity that checks whether every expansion file listed in Config.xAPKS is present at its
 * expected size. If all are, it waits SPLASH_DURATION milliseconds and opens Activity_offline;
 * otherwise it clears cached data, starts the downloader service and connects a client stub. The
 * service then drives onServiceConnected, onDownloadStateChanged and onDownloadProgress, which
 * update the progress views and the toRestart and dialog_shown flags. When toRestart is set, taps
 * on the status text, tasbeeh or image relaunch this activity. The locale is applied before
 * super.onCreate so that the layout inflates in the chosen language.
 */
package com.solravia.data.google;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;
import com.allevia.quran.Activity_offline;
import com.allevia.quran.App;
import com.allevia.quran.Config;
import com.allevia.quran.XFile;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.Locale;

public class da extends AppCompatActivity implements IDownloaderClient {

    /**
     * Created only in check_apkx on the download path, so it stays null when the files are already
     * present; lifecycle methods check for null before using it.
     */
    public IStub mDownloaderClientStub;
    public TextView txt_progress;
    public TextView txt_total;
    public ProgressBar mPB;

    public TextView mStatusText;
    public LinearLayout download_linear_separator;
    public LinearLayout download_linear_separator_gsoft;
    public LinearLayout download_linear_separator_gsoft_link;
    /**
     * Last state accepted by setState; it starts at 0, so any nonzero first state is applied.
     */
    public int mState;

    /**
     * Delay in milliseconds before the splash path opens Activity_offline.
     */
    public int SPLASH_DURATION = 1000;
    public TextView tasbeeh;
    public TextView help_version_title;

    public IDownloaderService mRemoteService;
    /**
     * Set by onDownloadStateChanged; while true, taps on the status text, tasbeeh or image finish
     * this activity and start it again with a copy of its intent.
     */
    public boolean toRestart = false;
    /**
     * Keeps the cellular dialog from opening again; set after the dialog shows and cleared on
     * completion or on states at or above STATE_FAILED_UNLICENSED.
     */
    public boolean dialog_shown = false;


    /**
     * Deletes the cache directory and then the OBB directory, each in its own try so that a
     * failure on the first still lets the second run; results are ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
        try {
            deleteDir(context.getObbDir());
        } catch (Exception e) {
        }

    }

    /**
     * Recursive depth-first delete that also removes dir itself; it stops at the first child that
     * cannot be deleted, leaving later siblings and dir in place, and returns false for null or
     * nonexistent paths.
     */
    static public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Runs after the loop because a directory can only be deleted once it is empty.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle state) {
        try {
            // Exactly API 26 gets an unspecified orientation; every other level is locked to
            // portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }
        refreshLocale(this, true);
        super.onCreate(state);
        setContentView(R.layout.activity_download);

        // Has to run before check_apkx, which reads mPB, mStatusText, txt_progress, txt_total and
        // help_version_title.
        setUpViews();

        check_apkx();

    }

    public final void setUpViews() {

        this.loadSavedPreferences();
        ImageView image_v = findViewById(R.id.image_v);

        try {
            help_version_title = findViewById(R.id.help_version_title);
            PackageInfo info;
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows the version name with a " V" prefix; on any failure the title keeps its layout
            // text.
            help_version_title.setText(" V" + info.versionName);
        } catch (Exception ignored) {
        }

        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        download_linear_separator = findViewById(R.id.download_linear_separator);
        download_linear_separator_gsoft = findViewById(R.id.download_linear_separator_gsoft);
        download_linear_separator_gsoft_link = findViewById(R.id.download_linear_separator_gsoft_link);

        tasbeeh = findViewById(R.id.tasbeeh);
        txt_progress = findViewById(R.id.progress);
        txt_total = findViewById(R.id.total);

        mStatusText.setOnClickListener(v -> {

                    // In the unlicensed state a tap opens the store listing instead of restarting.
                    if (mState == IDownloaderClient.STATE_FAILED_UNLICENSED) {
                        ratee();
                    } else if (toRestart) {
                        // The intent is copied before finish so the new instance gets the same
                        // action and extras and runs check_apkx again.
                        Intent intent = new Intent(getIntent());
                        finish();
                        startActivity(intent);
                    }
                }
        );

        tasbeeh.setOnClickListener(v -> {
                    if (toRestart) {
                        Intent intent = new Intent(getIntent());
                        finish();
                        startActivity(intent);
                    }
                }
        );

        image_v.setOnClickListener(v -> {
            if (toRestart) {
                Intent intent = new Intent(getIntent());
                finish();
                startActivity(intent);
            }
        });


    }

    /**
     * Builds each expected file name from the main/patch flag and version, then requires a file of
     * exactly mFileSize bytes; one missing or wrongly sized file returns false, and an empty list
     * returns true.
     */
    public final boolean expansionFilesDelivered() {
        for (XFile xf : Config.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,
                    xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.getMessenger();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Exceptions are swallowed so that super.onDestroy is still reached.
        try {
            if (null != mDownloaderClientStub) {
                mDownloaderClientStub.disconnect(this);
            }
        } catch (Exception ignored) {
        }
        try {
            mDownloaderClientStub = null;
        } catch (Exception ignored) {
        }
        super.onDestroy();
        Runtime.getRuntime().gc();

    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger in a proxy for outgoing calls, then passes the stub's
        // messenger so the service sends its updates to this client.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(final int newState) {
        // Runs first so the library's status text is set before any branch below overrides it.
        setState(newState);
        if (newState == STATE_COMPLETED) {
            tasbeeh.setVisibility(View.GONE);
            load_main_activity();
            dialog_shown = false;
            toRestart = true;
        } else if (newState == STATE_DOWNLOADING) {
            tasbeeh.setVisibility(View.VISIBLE);
            toRestart = false;
        } else if (newState == STATE_PAUSED_NEED_CELLULAR_PERMISSION || newState == STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) {
            tasbeeh.setVisibility(View.GONE);
            // Asks the service to report its status again; the dialog opens at most once until
            // dialog_shown is cleared.
            mRemoteService.requestDownloadStatus();
            if (mState != IDownloaderClient.STATE_DOWNLOADING && !dialog_shown) {
                show_cellular_download();
            }
            toRestart = true;
        } else if (newState == STATE_FETCHING_URL) {
            toRestart = true;
        } else if (newState == STATE_FAILED) {
            // Only the status text changes here; toRestart keeps its previous value.
            mStatusText.setText(getString(R.string.download_error));
        } else if (newState >= STATE_FAILED_UNLICENSED) {
            toRestart = true;
            tasbeeh.setVisibility(View.GONE);
            dialog_shown = false;
        }
    }


    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Byte counts are shifted right by 8 (divided by 256) so they fit the int range of
        // ProgressBar; for example, 140,000,000 bytes becomes a max of 546,875.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Integer math truncates: 70,000,000 of 140,000,000 bytes gives 273,437 * 100 / 546,875 =
        // 49, so it shows "49%".
        txt_progress.setText(((progress.mOverallProgress >> 8) * 100 / (progress.mOverallTotal >> 8)) + "%");
        // Whole mebibytes, truncated: 70,000,000 of 140,000,000 bytes shows "66 / 133 MB".
        txt_total.setText((int) (progress.mOverallProgress / (1024 * 1024)) + " / " + (int) (progress.mOverallTotal / (1024 * 1024)) + " MB");
    }

    public final void setState(int newState) {
        // A repeated state is ignored, so the text and layouts change only on transitions.
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
            if (mState == IDownloaderClient.STATE_FAILED_UNLICENSED) {
                mStatusText.setText(getString(R.string.install_from_market));
            } else if (mState == 20) {
                download_linear_separator.setVisibility(View.VISIBLE);
                download_linear_separator_gsoft.setVisibility(View.GONE);
                download_linear_separator_gsoft_link.setVisibility(View.GONE);
            } else if (mState == 21) {
                download_linear_separator_gsoft.setVisibility(View.VISIBLE);
                download_linear_separator.setVisibility(View.GONE);
                download_linear_separator_gsoft_link.setVisibility(View.GONE);
            } else if (mState == 22) {
                download_linear_separator_gsoft.setVisibility(View.GONE);
                download_linear_separator.setVisibility(View.GONE);
                download_linear_separator_gsoft_link.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * finish after startActivity removes this screen from the back stack.
     */
    public final void load_main_activity() {
        startActivity(new Intent(this, Activity_offline.class));
        finish();
    }

    public final void check_apkx() {
        if (!expansionFilesDelivered()) {
            // Cache, OBB directory and the "DownloadsDB" database are cleared only while
            // App.isd_working() is false, and App.Set_d_working() is called first.
            if (!App.isd_working()) {
                App.Set_d_working();
                //delete database to read from apkxs again.
                deleteCache(this);
                deleteDatabase("DownloadsDB");
            }
            mPB.setVisibility(View.VISIBLE);
            mStatusText.setVisibility(View.VISIBLE);
            txt_progress.setVisibility(View.VISIBLE);
            txt_total.setVisibility(View.VISIBLE);
            help_version_title.setVisibility(View.GONE);

            try {
                Intent launchIntent = getIntent();
                // Reopens this activity from the download notification with the launch intent's
                // action and categories; NEW_TASK with CLEAR_TOP brings back an existing instance
                // rather than stacking another.
                Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and above;
                // FLAG_UPDATE_CURRENT refreshes any earlier intent with request code 0.
                DownloaderClientMarshaller.startDownloadServiceIfRequired(this, PendingIntent.getActivity(
                        this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                        d.class);

                // connect binds to the service; the result arrives later through
                // onServiceConnected, which uses this stub.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, d.class);

                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.connect(this);
                }
                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.getMessenger();
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Thrown by startDownloadServiceIfRequired; it is only logged, leaving the views
                // visible without a download.
                e.printStackTrace();
            }
        } else {
            // Splash path: the Handler is created on the main thread in onCreate, so the runnable
            // runs there after SPLASH_DURATION.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    da.this.startActivity(new Intent(da.this, Activity_offline.class));
                    da.this.finish();
                }
            }, SPLASH_DURATION);
        }
    }


    public final void show_cellular_download() {

        try {

            final Dialog dialog = new Dialog(da.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog);
            dialog.setCancelable(true);
            LinearLayout layout = findViewById(R.id.first_main_layout);
            // Sizes the dialog to 80% of the width and 40% of the height of first_main_layout; the
            // attributes applied after show replace this with wrap-content.
            dialog.getWindow().setLayout((int) (layout.getWidth() * 0.8), (int) (layout.getHeight() * 0.4));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView dialogMessage = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
            TextView dialogTitle = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
            dialogTitle.setText(getString(R.string.use_Cellular));
            dialogMessage.setText(getString(R.string.use_cellular_msg) + "134 MB");

            Button btnOk = dialog.getWindow().findViewById(R.id.confirm);
            Button btnCancel = dialog.getWindow().findViewById(R.id.cancel);

            btnOk.setText(getString(R.string.Ok));
            btnCancel.setText(getString(R.string.use_wifi_only));
            btnOk.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // OK allows downloads over mobile data and asks the service to resume.
                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                    mRemoteService.requestContinueDownload();
                    dialog.dismiss();
                }

            });
            btnCancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Clearing the flags keeps Wi-Fi-only mode and does not request a resume.
                    mRemoteService.setDownloadFlags(0);
                    dialog.dismiss();
                }

            });
            // Cancelling changes no flags and leaves dialog_shown true, so the dialog will not
            // reopen until a later state clears it.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialogInterface) {
                }
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            // Attributes copied from the window are applied after show, with wrap-content width
            // and height.
            dialog.getWindow().setAttributes(lp);
            dialog_shown = true;


        } catch (Exception | OutOfMemoryError e) {
            // Any exception or OutOfMemoryError while building the dialog restarts the app
            // instead.
            restarapp();
        }


    }

    /**
     * Finishes this activity and starts the package's launcher intent with CLEAR_TOP and NEW_TASK.
     */
    public final void restarapp() {


        finish();
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }

    @Override
    public void onResume() {
        try {
            // Reconnects on every resume, but only on the download path, where the stub exists.
            if (null != mDownloaderClientStub) {
                mDownloaderClientStub.connect(this);
            }
            if (null != mDownloaderClientStub) {
                mDownloaderClientStub.getMessenger();
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void ratee() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the listing as a separate document and task that leaves no history entry.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Used when no app can handle the market: scheme; the same package id goes into a web
            // URL.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" +  getPackageName())));
        }
    }


    /**
     * Called from setUpViews but has no body.
     */
    public final void loadSavedPreferences() {

    }

    /**
     * The Arabic preference wins; otherwise the system locale is applied only when force is true,
     * and with force false and no preference nothing changes. The application context is updated
     * too when it differs.
     */
    public final void refreshLocale(final Context context, final boolean force) {
        Locale lang = null;
        if (PreferenceUtil.getArabicPref(this)) {
            lang = new Locale("ar");
        } else if (force) {
            lang = Resources.getSystem().getConfiguration().locale;
        }
        if (lang != null) {
            updateLocale(context, lang);
            Context applicationContext = context.getApplicationContext();
            if (context != applicationContext) {
                updateLocale(applicationContext, lang);
            }
        }
    }

    public final void updateLocale(final Context context, final Locale locale) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Setting the layout direction from the locale makes Arabic lay out right to left.
        configuration.setLayoutDirection(locale);
        // Modifies the Resources in place, so later string lookups and inflation in that context
        // use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
