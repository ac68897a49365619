/*
 * Screen that lets the user check the expansion archive holding the app's sound files, verify its
 * contents and play a test track. The check button leads to checkApkFile, which confirms each file
 * listed in Config.xAPKS exists at its expected size. Then validateXAPKZipFiles recomputes every
 * entry's CRC32 on a background thread. Depending on the result, it reveals either the test button
 * or the button that clears the cache, deletes the archive and restarts the app. The single
 * mediaPlayer field is shared by the test, stop and playback callbacks and is released in
 * onDestroy, which also sets mCancelValidation to end a running check.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.CRC32;

public class Help extends Activity  implements  MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, View.OnClickListener {
    /**
     * Action buttons. The check click hides all three, and validation then reveals
     * test_sound_files_btn on success or download_sound_files_btn on failure.
     */
    public Button test_sound_files_btn,check_sound_files,download_sound_files_btn;
    /**
     * Status labels: help_version_title gets the app version, while check_apk_file and
     * validate_apk_file report the two stages of the check.
     */
    public TextView validate_apk_file,pressToValidateTxt,welcomeTV,check_apk_file,test_sound_files_TXT,help_version_title;
/**
 * Player for the test track. It is null until the first test and is replaced by a new instance on
 * each test.
 */
public MediaPlayer mediaPlayer;
/**
 * Set in onDestroy and read by the background validation loop after each chunk it reads, which
 * ends the check early.
 */
public boolean  mCancelValidation;
public ScrollView scrollView;
@Override
public void onCreate(Bundle savedInstanceState) {
     // Runs before super.onCreate and setContentView so the resources used to inflate the layout
     // already carry the chosen locale and layout direction.
     refreshLocale(this, true);
    super.onCreate(savedInstanceState);
    try {
        // Orientation is left to the system only on API level 26 exactly and locked to portrait on
        // every other level. Any exception from the request is ignored.
        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    } catch (Exception e) { }
    setContentView(R.layout.help_layout);
    // Must run before the listeners below are attached, because it fills in the view fields they
    // use.
    initViews();


    check_sound_files.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the intro text and all three action buttons first, so only the results of this
            // check end up visible.
            check_sound_files.setVisibility(View.GONE);
            pressToValidateTxt.setVisibility(View.GONE);
            test_sound_files_TXT.setVisibility(View.GONE);
            test_sound_files_btn.setVisibility(View.GONE);
            download_sound_files_btn.setVisibility(View.GONE);
            checkApkFile();
        }
    });
    download_sound_files_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clears the cache directory, then deletes the main expansion file. When that deletion
          // succeeds, the app is relaunched.
          deleteCache(getApplicationContext());
          remove_file();
        }
    });
    test_sound_files_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button toggles: a tap while idle starts a new test, and a tap while playing
            // stops it.
            if (!isPlaying()) {
                test_sound_files_btn.setText(getString(R.string.sound_is_being_tested));
                try {
                        test_sound();
                } catch (IOException e) {
                    e.printStackTrace();
                    test_sound_files_btn.setText(getString(R.string.sound_test_error));
                }
            } else {
                stopMedia();
            }
        }
    });
  }
    //*************************************************************************************************************************************
    public final void remove_file() {
        // Path of the main expansion file with version 1 in the app's OBB directory, in the form
        // obbDir/main.1.<package>.obb.
        String filename =  this.getObbDir() + "/main.1." + this.getApplicationContext().getPackageName() + ".obb";
        final File f_obb = new File(filename);
        f_obb.delete();
        // Only a failed first delete leads into the fallbacks below. A successful one goes
        // straight to restart_app.
        if (f_obb.exists()){
            try {
                // Retries through the canonical path, which resolves any symbolic links in the
                // name.
                f_obb.getCanonicalFile().delete();
            } catch (IOException e) {
                if (f_obb.exists()) {
                    // deleteFile takes only the bare name and removes a file of that name from the
                    // app's private files directory.
                    this.getApplicationContext().deleteFile(f_obb.getName());
                }
            }

            if (f_obb.exists()){
                this.getApplicationContext().deleteFile(f_obb.getName());
            }
            if (f_obb.exists()){
                // Reached only when every attempt left the file in place. In that case the app is
                // not restarted.
                validate_apk_file.setText(R.string.cannot_remove_sound_files);
            }
        }else {
            restart_app();
        }
    }
    //*************************************************************************************************************************************
    public final void restart_app() {
        // Builds a task-clearing intent for the package's launcher activity, so the app comes back
        // at its entry point.
        Intent mStartActivity = getPackageManager()
                .getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
        ComponentName componentName = mStartActivity.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(mainIntent);
        // The process ends right after the start request so the relaunched app begins with fresh
        // state. startActivity must come first, otherwise nothing is relaunched.
        Runtime.getRuntime().exit(0);
    }
    //*************************************************************************************************************************************
    public final void stopMedia() {
        // No-op when no test has run yet or when the player is not playing.
        if (mediaPlayer == null)
            return;
        if (isPlaying()) {
            // The stopped player is not started again; test_sound releases it and builds a new one
            // on the next test.
            mediaPlayer.stop();
            test_sound_files_btn.setText(getString(R.string.sound_test_stopped));
        }
    }
    //*************************************************************************************************************************************
    public final void checkApkFile() {
        // Validation runs only when every expected file exists at its recorded size. Otherwise
        // only the not-found text is shown.
        if (expansionFilesDelivered()) {
            check_apk_file.setText(R.string.sound_files_found);
            validateApkFile();
        } else {
            check_apk_file.setText(R.string.sound_files_Not_found);
        }
        check_apk_file.setVisibility(View.VISIBLE);
        // Posted so the scroll happens after the newly visible text has been laid out, and
        // fullScroll reaches the real bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
    //*************************************************************************************************************************************
    public final void validateApkFile() {
        // Starts validation asynchronously and returns before any result is known.
        validateXAPKZipFiles();
    }
    //*************************************************************************************************************************************
    public final void initViews() {
        welcomeTV = findViewById(R.id.welcomeTV);
        welcomeTV.setOnClickListener(this);
        check_apk_file = findViewById(R.id.help_check_sound_files);
        test_sound_files_btn = findViewById(R.id.test_sound_files);
        download_sound_files_btn = findViewById(R.id.download_sound_files);
        validate_apk_file = findViewById(R.id.help_validate_sound_files);
        pressToValidateTxt = findViewById(R.id.pressToValidateTxt);
        test_sound_files_TXT = findViewById(R.id.help_test_sound_files);
        check_sound_files = findViewById(R.id.check_sound_files);
        scrollView = findViewById(R.id.scrollView) ;
        try {
            help_version_title = findViewById(R.id.help_version_title);
            // The version name is shown prefixed with a space and V. Any lookup failure leaves the
            // title as inflated.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            help_version_title.setText(" V"+pInfo.versionName);
        } catch (Exception e) { }

    }
    //*************************************************************************************************************************************
    public final boolean expansionFilesDelivered() {
        // Returns false at the first missing or wrongly sized file, and true when every entry
        // passes, including when Config.xAPKS is empty. The false argument keeps a file of the
        // wrong size on disk instead of deleting it.
        for (XFile xf : Config.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,xf.mFileVersion);
            boolean fileExists = Helpers.doesFileExist(this, fileName, xf.mFileSize, false);
            if (!fileExists) {
                return false;
            }
        }
        return true;
    }
    //*************************************************************************************************************************************
    public final void validateXAPKZipFiles() {
        // No progress is ever published, so only the Boolean result reaches the UI in
        // onPostExecute.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            public void onPreExecute() {
                // Runs on the main thread before the background work starts, so the verifying text
                // shows at once.
                validate_apk_file.setVisibility(View.VISIBLE);
                validate_apk_file.setText(R.string.text_verifying_sound_files);
                super.onPreExecute();
            }

            @Override
            public Boolean doInBackground(Object... params) {
                // Each file's presence and size are checked again on the background thread before
                // its entries are read. A miss ends the task with false.
                for (XFile xf : Config.xAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(Help.this, xf.mIsMain, xf.mFileVersion);
                    if (!Helpers.doesFileExist(Help.this, fileName, xf.mFileSize, false))
                        return false;
                    // Turns the bare expansion file name into the full path that the ZIP reader
                    // opens.
                    fileName = Helpers.generateSaveFileName(Help.this, fileName);
                    ZipResourceFile zrf;
                    // One 256 KiB buffer (262144 bytes) is used for all entries of this file.
                    byte[] buf = new byte[1024 * 256];
                    try {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                     /*
                     * First calculate the total compressed length
                     */
                        long totalCompressedLength = 0;
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            totalCompressedLength += entry.mCompressedLength;
                        }
                        float averageVerifySpeed = 0;
                     /*
                     * Then calculate a CRC for every file in the Zip file,
                     * comparing it to what is stored in the Zip directory.
                     * Note that for compressed Zip files we must extract
                     * the contents to do this comparison.
                     */
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries whose stored CRC is -1 are skipped.
                            if (-1 != entry.mCRC32) {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try {
                                    // The stream yields the entry's uncompressed bytes, so
                                    // compressed entries are inflated while they are checked.
                                    dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

                                    long startTime = SystemClock.uptimeMillis();
                                    // Reads in chunks of at most the buffer size, so a 600 KiB
                                    // entry is read as 256, 256 and 88 KiB. readFully throws
                                    // EOFException if the entry ends early, and the outer catch
                                    // turns that into false.
                                    while (length > 0) {
                                        // The cast cannot overflow because seek is never larger
                                        // than buf.length.
                                        int seek = (int) (length > buf.length ? buf.length : length);
                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;
                                        long endTime = SystemClock.uptimeMillis();
                                        long deltaTime = endTime - startTime;
                                        if (deltaTime > 0) {
                                            float fileSpeed = seek / (float) deltaTime;
                                            if (0 != averageVerifySpeed) {
                                                averageVerifySpeed = 0.005f * fileSpeed + 0.995f * averageVerifySpeed;
                                            } else {
                                                averageVerifySpeed = fileSpeed;
                                            }
                                        }
                                        startTime = endTime;

                                        // Checked once per chunk, so a cancel from onDestroy takes
                                        // effect within one chunk of reading. The task then ends
                                        // with true.
                                        if (mCancelValidation)
                                            return true;
                                    }
                                    // A single mismatched entry fails the whole validation.
                                    if (crc.getValue() != entry.mCRC32) {
                                        return false;
                                    }
                                }  finally {
                                    // Runs on every exit from the read loop, including the early
                                    // returns for cancel and mismatch.
                                    if (null != dis) {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onProgressUpdate(DownloadProgressInfo... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            public void onPostExecute(Boolean result) {
                // Success reveals the test button. Failure reveals the button that deletes the
                // archive and restarts the app.
                if (result) {
                    validate_apk_file.setText(R.string.sound_files_ok);
                    test_sound_files_btn.setVisibility(View.VISIBLE);
                } else {
                    validate_apk_file.setText(R.string.text_validation_failed);
                    download_sound_files_btn.setVisibility(View.VISIBLE);
                }
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                super.onPostExecute(result);
            }
        };
        validationTask.execute(new Object());
    }
    //*************************************************************************************************************************************
    public final void test_sound() throws IOException {
    // Each test makes a new player and releases the previous one first.
    if (mediaPlayer != null)
        mediaPlayer.release();
    mediaPlayer = new MediaPlayer();
    // Holds a partial wake lock while playing so the CPU keeps running with the screen off. This
    // needs the WAKE_LOCK permission.
    mediaPlayer.setWakeMode(getApplicationContext(),   PowerManager.PARTIAL_WAKE_LOCK);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    // Opens the expansion ZIP with main and patch version 1 and looks up 001.mp3 there as the test
    // track.
    ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, 1, 1);
    AssetFileDescriptor afd = expansionFile.getAssetFileDescriptor(getfileName(1));
    if (afd != null) {
    // The player keeps its own reference to the descriptor once setDataSource returns, so afd is
    // closed right after.
    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    afd.close();
        // Preparation is asynchronous: onPrepared starts playback when it completes, and onError
        // reports failures.
        mediaPlayer.prepareAsync();
        } else {
            // Used when the entry is not found through the expansion helper; it opens main.1
            // directly in the OBB directory. Any failure here, including a missing entry, only
            // sets the error text.
            try {
                Context context = this.getApplicationContext();
                String filename = context.getObbDir() +  "/main.1." + context.getPackageName() + ".obb";
                ZipResourceFile expansionFile_sound = new ZipResourceFile(filename);
                AssetFileDescriptor afd_sound = expansionFile_sound.getAssetFileDescriptor(getfileName(1));
                mediaPlayer.setDataSource(afd_sound.getFileDescriptor(), afd_sound.getStartOffset(), afd_sound.getLength());
                afd_sound.close();
                mediaPlayer.prepareAsync();
            }catch (Exception ignore){
                test_sound_files_btn.setText(getString(R.string.sound_test_error));
            }
        } }
    //*************************************************************************************************************************************
    @Override
    public void onDestroy() {
        // Tells a running validation task to stop after its current chunk.
        mCancelValidation = true;
        if (isPlaying()) {
            stopMedia();
        }
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
    //*************************************************************************************************************************************
    public final String getfileName(int i) {
        // Zero-pads to three digits: 1 gives 001.mp3, 42 gives 042.mp3 and 114 gives 114.mp3.
        if (i < 10) {
            return "00" + i + ".mp3";
        } else if (i >= 10 && i < 100) {
            return "0" + i + ".mp3";
        }
        return i + ".mp3";
    }
    //*************************************************************************************************************************************
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
      // Called by the player after prepareAsync finishes. This is the only path that starts
      // playback.
      playMedia();
    }
    //*************************************************************************************************************************************
    public final void playMedia() {
        // Playback is not started during a phone call. The player then stays prepared but idle,
        // and the button keeps its testing text.
        if (isCallActive(this))
            return;
        if (!isPlaying()) {
            mediaPlayer.start();
        }
     }
    //*************************************************************************************************************************************
    public final boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only MODE_IN_CALL counts as a call; other audio modes such as MODE_IN_COMMUNICATION are
        // treated as no call.
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }
    //*************************************************************************************************************************************
    public final boolean isPlaying(){
        boolean play=false;
        // isPlaying throws IllegalStateException in some player states, such as after release. Any
        // exception is reported as not playing.
        try {
            if(mediaPlayer!=null){
                play=mediaPlayer.isPlaying();
            }
        }catch (Exception e){}
        return play;
    }
    //*************************************************************************************************************************************
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Called when the track plays to its end.
        test_sound_files_btn.setText(getString(R.string.sound_test_stopped));
    }
    //*************************************************************************************************************************************
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        test_sound_files_btn.setText(getString(R.string.sound_test_error));
        // Returning true keeps the player from also calling onCompletion, which would replace the
        // error text with the "stopped" text.
        return true;
    }
    //*************************************************************************************************************************************
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            // Removes the cache directory and everything below it. Any exception is only logged.
            deleteDir(dir);
        } catch (Exception e) { e.printStackTrace();}
    }
    public static boolean deleteDir(File dir) {
        // Deletes depth-first, since a directory can only be removed once it is empty. It stops
        // and returns false at the first child that cannot be deleted, leaving the rest in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null, or a path that is neither a directory nor a file (such as one that does not
            // exist), returns false.
            return false;
        }
    }
    //*************************************************************************************************************************************
    @Override
    public void onClick(View v) {
        // Tapping the welcome text opens WelcomeActivity and finishes this screen, so Back does
        // not return here.
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
    //*************************************************************************************************************************************
    /**
     * Local Language
     */
    public final void refreshLocale(Context context, boolean isActivityContext) {
        // With the Arabic preference set, Arabic is applied to any context. Without it, an
        // activity context gets the system locale and any other context is left unchanged.
        Locale locale = null;
        boolean isSpecialLang = PreferenceUtil.getArabicPref(this);
        String langCode = isSpecialLang ? "ar" : null;
        if ("ar".equals(langCode)) {
            locale = new Locale("ar");
        } else {
            // Otherwise, consider updating system locale
            if (isActivityContext) {
                locale = Resources.getSystem().getConfiguration().locale;
            } else return;
        }
        updateLocale(context, locale);
        Context appContext = context.getApplicationContext();
        if (context != appContext) {
            // The application context has its own resources, so it is updated too when it differs
            // from the given context.
            updateLocale(appContext, locale);
        }
    }
    public final void updateLocale(Context context, Locale desiredLocale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = desiredLocale;
        // Also sets the layout direction from the locale, so Arabic turns layouts right-to-left.
        config.setLayoutDirection(desiredLocale);
        // updateConfiguration changes only this Resources object, which is why refreshLocale calls
        // it once per context.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
