/*
 * Runs the full-screen player for streamed recitations. It starts and binds c_q_online with the
 * reciter and sura extras from its launch intent, and sends it numbered commands as intent actions
 * through Send_action_to_service. It redraws its controls from numbered messages the service posts
 * on the local "from_service_to_activity" broadcast. serviceBound_online, set by the
 * ServiceConnection callbacks, decides whether a command goes to the running service or restarts
 * playback from the start. A touch volume bar mirrors the STREAM_MUSIC volume, and both a sleep
 * timer and a finish broadcast can stop the service and close the screen; onDestroy always sends
 * the stop command and drops the receivers and the binding.
 */
package com.allevia.quran.lestining;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.khalifa.R;
import com.allevia.quran.App;
import com.allevia.quran.ClassAds;
import com.allevia.quran.MainActivity;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Views, playback parameters and UI flags are public fields so the anonymous receivers, listeners
 * and timers below can read and change them directly.
 */
public class b_q_online extends AppCompatActivity {

    /**
     * Static, so the speaker view and AudioManager are shared by every instance of this activity;
     * onDestroy clears them only on the stop paths that set backpressed.
     */
    public static ImageView speaker;
    public static AudioManager audioManager;
    /**
     * The reciter fields arrive from the launch intent in onCreate and are forwarded to the
     * service in each PLAY_NEW_MEDIA or web-link intent; Web_link is also rewritten by the page
     * lookup after a reading failure.
     */
    public String RecitesName = "";
    public String RecitesServer = "";
    public String Suralist = "";
    public String SDPath = "";
    public String Web_link = "";
    public TextView txtCurrentTime, txtEndTime, title, txtPlayState;
    public SeekBar seekPlayerProgress;
    public ImageView btnplay, btnnext, btnprev, btnhome, btnrpeat, btnspeaker, btnstop;
    /**
     * Set from the binder in onServiceConnected and cleared on the stop paths in onDestroy.
     */
    public c_q_online player;
    public ClassAds classAds;
    /**
     * countDownTimer hides the volume panel after a delay; sleepDownTimer ends playback at the
     * chosen sleep time. Both are cancelled through Release.
     */
    public CountDownTimer countDownTimer, sleepDownTimer;
    public LinearLayout volumeLayout, volumeButton, speaker_layout;
    public TextView txt_timer;
    public LinearLayout layout_timer;
    public ImageView img_timer;
    /**
     * True while a sleep timer runs; the timer layout uses it to choose between picking a time and
     * offering to discard the current one.
     */
    public boolean sleepTimerSet = false;
    /**
     * Set when the service reports a reading failure or network problem and cleared when a
     * progress message arrives; while set, Back leaves directly instead of asking whether to keep
     * playing.
     */
    public boolean media_error = false;
    public int RecitesAYA = 0;
    /**
     * One-shot flag: onResume uses it to attach the volume bar touch handler only once.
     */
    public boolean first_time_to_load_ad = true;
    /**
     * One-shot flag that makes onResume skip the status request on the initial resume.
     */
    public boolean first_resume = true;
    /**
     * Whether the volume panel is open; the volume redraw methods also use it to pick the green
     * speaker icon.
     */
    public boolean show_volume = false;
    public String songTitle = "";
    public boolean repeat = false;
    /**
     * Set by the stop paths before finish so onDestroy also detaches listeners and clears view
     * references.
     */
    public boolean backpressed = false;
    public boolean serviceBound_online = false;
    /**
     * Last touch on the volume bar, kept so change_volume can run again after the Do Not Disturb
     * permission screen returns.
     */
    public MotionEvent volumeTouchEvent;
    public SharedPreferences sharedPreferences;
    /*
     * Service binding
     * */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the IBinder and get the c_q_online instance
            c_q_online.LocalBinder binder = (c_q_online.LocalBinder) service;
            // The service is marked bound only here, after the binding completes asynchronously.
            // Commands sent before this callback therefore take the unbound path in
            // Send_action_to_service and start playback again.
            player = binder.getService();
            serviceBound_online = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost, not on unbindService; later commands
            // then take the restart path.
            serviceBound_online = false;
        }
    };
    /**
     * Closes this screen when finish_activity_online_action is broadcast, but only while the
     * service is bound: it stops the service and returns result 2, the same code
     * stop_activity_and_back_to_home returns.
     */
    public final BroadcastReceiver finish_activity_online = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (serviceBound_online) {
                Send_action_to_service(7, 0);
                b_q_online.this.setResult(2, new Intent());
                backpressed = true;
                finish();
            }
        }
    };

    /*
     * Receive Broadcast from service
     * */
    public final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Dispatches on the integer service_type extra, which defaults to 0 when absent; each
        // branch updates only the views its case needs.
        @Override
        public void onReceive(Context context, Intent intent) {
            int case_number = intent.getIntExtra("service_type", 0);
            // 0: playback started, so the button shows pause and the new title is shown.
            if (case_number == 0) {
                setPlayPause(true);

                songTitle = intent.getStringExtra("songTitle");
                initTitle();
            } else if (case_number == 1) {
                // 1: paused state with a position. Durations and positions are scaled by 1000 so
                // the seek bar and stringForTime work in milliseconds, e.g. 95 becomes 95000 and
                // prints as 01:35.
                int mediaDuration = intent.getIntExtra("mediaDuration", 0);
                int mediaPosition = intent.getIntExtra("mediaPosition", 0);
                seekPlayerProgress.setMax(mediaDuration * 1000);
                seekPlayerProgress.setProgress(mediaPosition * 1000);
                txtCurrentTime.setText(stringForTime(mediaPosition * 1000));
                txtEndTime.setText(stringForTime(mediaDuration * 1000));

                setPlayPause(false);
                songTitle = intent.getStringExtra("songTitle");
                initTitle();
            } else if (case_number == 2) {
                // 2: a progress tick while playing; it also clears media_error, so Back asks again
                // before leaving.
                media_error = false;
                int mediaDuration = intent.getIntExtra("mediaDuration", 0);
                int mediaPosition = intent.getIntExtra("mediaPosition", 0);
                seekPlayerProgress.setMax(mediaDuration * 1000);
                seekPlayerProgress.setProgress(mediaPosition * 1000);
                txtCurrentTime.setText(stringForTime(mediaPosition * 1000));
                txtEndTime.setText(stringForTime(mediaDuration * 1000));
                setPlayPause(true);
            } else if (case_number == 3) {
                // 3: the bar returns to zero and the button to play.
                setPlayPause(false);
                seekPlayerProgress.setProgress(0);
                txtCurrentTime.setText("00:00");
            } else if (case_number == 4) {
                showAToast(getString(R.string.headsetUnPlugged));
            } else if (case_number == 5) {
                // 5: reading failed. The title shows the failure, then a background thread fetches
                // the reciter page with Jsoup, keeps the last link whose markup contains
                // download-btn, and cuts off its final path segment. The result is sent with case
                // 8 as the new web link.
                title.setText(getString(R.string.text_reading_failed));
                media_error = true;
                // Built from the server name and sura number received in onCreate.
                final String reciterPageUrl = "https://mp3quran.net/ar/" + RecitesServer + "/" + RecitesAYA;

                // look up the download link on the reciter's page and hand it to the service
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Document reciterPage = Jsoup.connect(reciterPageUrl).get();
                            // If several links match, the last one wins; if none match, Web_link
                            // keeps its previous value and case 8 still resends it.
                            for (Element link : reciterPage.select("a[href]")) {
                                if (link.toString().contains("download-btn")) {
                                    // abs:href resolves relative links to absolute ones; cutting
                                    // at the last slash keeps the directory, so an href ending in
                                    // /dir/file keeps everything up to /dir.
                                    Web_link = link.attr("abs:href").substring(0, link.attr("abs:href").lastIndexOf("/"));
                                }
                            }
                            // Runs on the worker thread. Any network or parse failure lands in the
                            // catch below, and then no case 8 is sent.
                            Send_action_to_service(8, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } else if (case_number == 6) {
                // 6: relaunches the app's launcher activity in a new task and then ends the whole
                // process with exit code 0.
                Intent restartIntent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
                context.startActivity(restartIntent);
                Runtime.getRuntime().exit(0);
            } else if (case_number == 7) {
                // 7: an active call interrupted playback, so the controls show paused.
                showAToast(getString(R.string.active_call));
                setPlayPause(false);
            } else if (case_number == 8) {
                // 8: the service asks to close; this stops it and returns result 2.
                stop_activity_and_back_to_home();
            } else if (case_number == 9) {
                // 9 to 12 report the next, last, previous and first file; each re-enables the
                // navigation buttons that a next click disabled.
                showAToast(getString(R.string.next));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            } else if (case_number == 10) {
                showAToast(getString(R.string.last_file));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            } else if (case_number == 11) {
                showAToast(getString(R.string.prev));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            } else if (case_number == 12) {
                showAToast(getString(R.string.first_file));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            } else if (case_number == 13) {
                // 13: a network problem; this marks media_error like case 5 but starts no page
                // lookup.
                title.setText(getString(R.string.network_problem));
                media_error = true;
            }
        }
    };

    /**
     * The orientation request and the locale refresh run before super.onCreate and setContentView,
     * so the layout is inflated under the chosen configuration. Orientation is left unspecified on
     * API 26 only and locked to portrait elsewhere; any exception from the request is ignored.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerdialog);
        // Marks this screen as active in App and broadcasts finish_activity_offline_action to any
        // receiver registered for it.
        App.B_online_working_true();
        sendBroadcast(new Intent("finish_activity_offline_action"));
        classAds = new ClassAds();
        classAds.mobileAds(this);

        // Launch extras; missing strings come back null and a missing RecitesAYA becomes 0.
        Intent intent = getIntent();
        RecitesName = intent.getStringExtra("RecitesName");
        RecitesAYA = intent.getIntExtra("RecitesAYA", 0);
        Suralist = intent.getStringExtra("Suralist");
        RecitesServer = intent.getStringExtra("RecitesServer");
        SDPath = intent.getStringExtra("SDPath");
        Web_link = intent.getStringExtra("Web_link");

        showAToast(getString(R.string.wait_alittle));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Loads repeat before change_repeat_button_picture shows it at the end of onCreate.
        loadSavedPreferences();

        // Both receivers are registered before playAudio starts the service; the finish receiver
        // is registered as not exported on API 26 and above.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("from_service_to_activity"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(finish_activity_online, new IntentFilter("finish_activity_online_action"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finish_activity_online, new IntentFilter("finish_activity_online_action"));
        }
        // initPlayButton must run first, because playAudio, the listeners and the volume bar all
        // use the views it looks up.
        initPlayButton();
        playAudio();
        initButtonListener();
        initMediaControls();

        initVolumeBar();

        change_repeat_button_picture();
    }

    /*
     * the builtin system volume is key down and up or the mobile volume key
     * */
    public final void initVolumeBar() {
        // A touch on the speaker icon toggles mute. A SecurityException, which the platform throws
        // when Do Not Disturb blocks volume changes, sends the user through the notification
        // policy access check.
        speaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    on_off_sound();
                } catch (SecurityException e) {
                    requestDoNotDisturbPermission_sound_on_off();
                }
                return false;
            }
        });
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Hides the volume panel three seconds after start.
        start_volume_counter(3000);
    }

    /**
     * Starts a single-step countdown: the tick interval equals the duration, so onFinish fires
     * once after duration ms. Any earlier hide countdown and any running sleep timer are cancelled
     * first.
     */
    public final void start_volume_counter(int duration) {
        Release(countDownTimer);
        Release(sleepDownTimer);
        countDownTimer = new CountDownTimer(duration, duration) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                btnspeaker.setImageResource(R.drawable.volume_on);
                speaker_layout.setVisibility(View.GONE);
                defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
                show_volume = false;
            }
        }.start();
    }

    /**
     * The previous level is not kept, so unmuting always jumps to the stream maximum. Flag 0 shows
     * no system volume panel, and both branches redraw the bar to match the new level.
     */
    public final void on_off_sound() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // Toggles between mute and the stream maximum.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        }
    }

    /**
     * Places the knob in proportion to the current volume: x = trackWidth / max * current, where
     * trackWidth is the bar width minus the knob width. With a 300 px track, max 15 and volume 5,
     * the knob sits at 100. A knob at x 0 shows the muted icons; otherwise the speaker icon shows
     * on, green while the panel is open.
     */
    public final void defaultVolumeBarPosition(AudioManager audioManager, LinearLayout volumeLayout, LinearLayout volumeButton) {
        // The parameter shadows the static field, so this lookup fills only the local copy.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float trackWidth = volumeLayout.getWidth() - volumeButton.getWidth();
        volumeButton.setX((trackWidth / maxVolume) * currentVolume);
        // The static speaker may have been cleared by an earlier instance's onDestroy, so it is
        // looked up again here.
        if (speaker == null) {
            speaker = findViewById(R.id.vol_speaker);
        }
        if (volumeButton.getX() == 0F) {
            speaker.setImageResource(R.drawable.volume_muted);
            btnspeaker.setImageResource(R.drawable.volume_muted);
        } else {
            speaker.setImageResource(R.drawable.volume_on);
            if (!show_volume) {
                btnspeaker.setImageResource(R.drawable.volume_on);
            } else {
                btnspeaker.setImageResource(R.drawable.volume_on_green);
            }
        }
    }

    /**
     * Sends every touch on the volume track, down, move and up, to change_volume; returning true
     * consumes the event so the rest of the drag keeps arriving here.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void volumeBarReaction(LinearLayout volumeLayout) {
        volumeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                volumeTouchEvent = event;
                try {
                    change_volume();
                } catch (SecurityException e) {
                    requestDoNotDisturbPermission_Volume();
                }
                return true;
            }
        });
    }

    /**
     * Centres the knob under the touch, then sets the level from its position: level = (int)(x /
     * (trackWidth / max)). With a 300 px track, a 40 px knob and max 15, a touch at 120 puts the
     * knob at 100 and the level at 5.
     */
    public final void change_volume() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float trackWidth = volumeLayout.getWidth() - volumeButton.getWidth();
        volumeButton.setX(volumeTouchEvent.getX() - (volumeButton.getWidth() / 2));
        // A negative position skips this step; the code below pins it to 0 and mutes.
        if (volumeButton.getX() >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volumeButton.getX() / (trackWidth / maxVolume)), 0);
        }

        // The knob is pinned to the track ends after the level is set; at the left end the stream
        // is muted outright.
        if (volumeButton.getX() >= trackWidth) {
            volumeButton.setX(trackWidth);
        }
        if (volumeButton.getX() <= 0) {
            volumeButton.setX(0);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            speaker.setImageResource(R.drawable.volume_muted);
            btnspeaker.setImageResource(R.drawable.volume_muted);
        } else {
            speaker.setImageResource(R.drawable.volume_on);
            if (!show_volume) {
                btnspeaker.setImageResource(R.drawable.volume_on);
            } else {
                btnspeaker.setImageResource(R.drawable.volume_on_green);
            }
        }
    }


    /*
     * Initialize the media player controls
     * */
    public final void initMediaControls() {
        initSeekBar();
    }

    /**
     * Looks up every view used elsewhere, so it must run before any other init method; the title
     * and the timer icon get their starting text and image here.
     */
    public final void initPlayButton() {
        speaker = findViewById(R.id.vol_speaker);
        seekPlayerProgress = findViewById(R.id.seekBar);
        btnplay = findViewById(R.id.btnplay);

        // btnnext and btnprev are bound to each other's views

        btnnext = findViewById(R.id.btnprev);
        btnprev = findViewById(R.id.btnnext);

        btnstop = findViewById(R.id.btnstop);
        btnrpeat = findViewById(R.id.btnrpeat);
        btnspeaker = findViewById(R.id.btspeaker);
        txtCurrentTime = findViewById(R.id.currentTime);
        txtEndTime = findViewById(R.id.duration);
        title = findViewById(R.id.title);
        title.setText(getString(R.string.wait_alittle));
        btnhome = findViewById(R.id.img_songs);
        txtPlayState = findViewById(R.id.ld);
        btnhome.setBackgroundResource(R.drawable.home);
        speaker_layout = findViewById(R.id.speaker_layout);
        volumeLayout = findViewById(R.id.linearLayout_t);
        volumeLayout.setVisibility(View.VISIBLE);
        volumeButton = findViewById(R.id.button_t);
        txt_timer = findViewById(R.id.txt_timer);
        layout_timer = findViewById(R.id.layout_timer);
        img_timer = findViewById(R.id.img_timer);
        img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);

    }

    /**
     * Wires each control to a service command number. Next and previous disable both navigation
     * buttons while the command is sent, and Send_action_to_service re-enables them when it
     * returns.
     */
    public final void initButtonListener() {
        btnplay.setOnClickListener((view) -> Send_action_to_service(3, 0));
        btnnext.setOnClickListener((view) -> {
            btnnext.setEnabled(false);
            btnprev.setEnabled(false);
            Send_action_to_service(0, 0);
        });
        // Sends the task to the launcher without sending any stop command to the service.
        btnhome.setOnClickListener((view) -> {
            showAToast(getString(R.string.background));
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        });
        // Opening the panel cancels the pending auto-hide; each toggle redraws the knob for the
        // current volume.
        btnspeaker.setOnClickListener((view -> {
            Release(countDownTimer);
            if (!show_volume) {
                btnspeaker.setImageResource(R.drawable.volume_on_green);
                speaker_layout.setVisibility(View.VISIBLE);
            } else {
                btnspeaker.setImageResource(R.drawable.volume_on);
                speaker_layout.setVisibility(View.GONE);
            }
            show_volume = !show_volume;
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        }));

        btnprev.setOnClickListener((view) -> {
            btnnext.setEnabled(false);
            btnprev.setEnabled(false);
            Send_action_to_service(1, 0);
            btnnext.setEnabled(true);
            btnprev.setEnabled(true);
        });
        btnstop.setOnClickListener((view) -> stop_activity_and_back_to_b());
        // Repeat is flipped, shown, saved under the repeat key and then sent to the service as
        // case 2 with the new value.
        btnrpeat.setOnClickListener((view) -> {
            repeat = !repeat;
            change_repeat_button_picture();
            savePreferences("repeat", repeat);
            Send_action_to_service(2, 0);
        });
        // With no sleep timer set, the time picker opens; with one set, a dialog offers to discard
        // it.
        layout_timer.setOnClickListener((v) -> {
            if (!sleepTimerSet) {
                dialogTimePickerLight();
            } else {
                showConfirmDialog();
            }
        });
    }

    /**
     * Stops the service and returns result 1 to the caller; stop_activity_and_back_to_home differs
     * only in returning 2. Both set backpressed so onDestroy clears the views.
     */
    public final void stop_activity_and_back_to_b() {
        Send_action_to_service(7, 0);
        setResult(1, new Intent());
        backpressed = true;
        finish();
    }

    public final void stop_activity_and_back_to_home() {
        Send_action_to_service(7, 0);
        setResult(2, new Intent());
        backpressed = true;
        finish();
    }

    /**
     * Also shows a toast each time it runs, including once at startup from onCreate.
     */
    public final void change_repeat_button_picture() {
        if (repeat) {
            btnrpeat.setImageResource(R.drawable.ic_repeat_on);
            showAToast(getString(R.string.repeat_on));
        } else {
            showAToast(getString(R.string.repeat_off));
            btnrpeat.setImageResource(R.drawable.ic_repeat_off);
        }
    }

    public final void initTitle() {
        title.setText(songTitle);
    }

    /*
     *go to the current position
     */
    public final String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Forwards only user drags to the service, as case 4 with the raw progress, which is on the
     * millisecond scale set by the receiver. Progress set by the receiver itself arrives with
     * fromUser false and is ignored, so it does not echo back as a seek.
     */
    public final void initSeekBar() {
        seekPlayerProgress.requestFocus();
        seekPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                Send_action_to_service(4, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    public void onPause() {
        classAds.release_COUNTER();
        super.onPause();
        App.activityPaused();
    }

    /**
     * Toast failures are swallowed so a failed message does not propagate into the receiver or
     * listener that asked for it.
     */
    public final void showAToast(String toastmsg) {
        try {
            ToastCompat.makeText(this, toastmsg, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The volume touch handler is attached on the first resume. Later resumes call
     * classAds.init_resume and ask the service for ACTION_STATUS_UPDATE (case 5).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (first_time_to_load_ad) {
            first_time_to_load_ad = false;
            volumeBarReaction(volumeLayout);
        } else {
            classAds.init_resume();
        }
        App.activityResumed();
        if (first_resume) {
            first_resume = false;
        } else {
            Send_action_to_service(5, 0);
        }
    }

    @Override
    public void onStop() {
        classAds.release_COUNTER();
        App.activityPaused();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        App.B_online_working_false();
        // The stop command is sent on every destroy, not only on the stop paths.
        Send_action_to_service(7, 0);

        try {
            classAds.release_ads();
            classAds = null;
        } catch (Exception ignored) {
        }
        App.activityPaused();
        Release(countDownTimer);
        Release(sleepDownTimer);
        // The receivers and the service are let go on every destroy; the views only when the
        // screen closed through a stop path that set backpressed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(finish_activity_online);
        // Unbinding only when bound avoids the IllegalArgumentException that unbindService throws
        // for a connection that is not registered.
        if (serviceBound_online) {
            unbindService(serviceConnection);
        }
        serviceBound_online = false;
        if (backpressed) {
            seekPlayerProgress.clearFocus();
            seekPlayerProgress.setOnSeekBarChangeListener(null);
            seekPlayerProgress = null;
            btnplay.setOnClickListener(null);
            btnnext.setOnClickListener(null);
            btnprev.setOnClickListener(null);
            btnhome.setOnClickListener(null);
            btnrpeat.setOnClickListener(null);
            btnplay = null;
            btnnext = null;
            btnprev = null;
            btnrpeat = null;
            btnhome = null;
            txtCurrentTime = null;
            txtPlayState = null;
            title = null;
            txtEndTime = null;
            player = null;
            speaker = null;
            audioManager = null;
            volumeLayout = null;
            volumeButton = null;
            speaker_layout = null;
            volumeTouchEvent = null;
            btnspeaker = null;
            sharedPreferences = null;

        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Start mediaplayer service playing.
     */

    public final void playAudio() {
        if (!serviceBound_online) {
            Intent playerIntent = new Intent(b_q_online.this, c_q_online.class);

            playerIntent.putExtra("Suralist", Suralist);
            playerIntent.putExtra("RecitesServer", RecitesServer);
            playerIntent.putExtra("RecitesAYA", RecitesAYA);
            playerIntent.putExtra("SDPath", SDPath);
            playerIntent.putExtra("Web_link", Web_link);

            playerIntent.setAction("PLAY_NEW_MEDIA");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above, a service started this way must call startForeground soon
                // after it starts.
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);// Bind to Service

        } else {
            Send_action_to_service(6, 0);
        }
        btnnext.setEnabled(true);
        btnprev.setEnabled(true);
    }

    /**
     * Translates a command number into an intent action for c_q_online: 0 next, 1 previous, 2
     * repeat, 3 play/pause, 4 seek, 5 status, 7 stop, 8 new web link. Most cases also redraw the
     * title from the cached songTitle, and numbers without a case leave the intent with no action.
     */
    public final void Send_action_to_service(int CaseNumber, int seekposition) {
        Intent playerIntent = new Intent(b_q_online.this, c_q_online.class);
        switch (CaseNumber) {
            case 0:
                playerIntent.setAction("com.allevia.quran.ACTION_NEXT_Online");
                initTitle();
                break;
            case 1:
                playerIntent.setAction("com.allevia.quran.ACTION_PREVIOUS_Online");
                initTitle();
                break;
            case 2:
                playerIntent.setAction("com.allevia.quran.ACTION_UPDATE_REPEAT");
                playerIntent.putExtra("repeat", repeat);
                break;
            case 3:
                playerIntent.setAction("com.allevia.quran.ACTION_PLAY_PAUSE_Online");
                initTitle();
                break;
            case 4:
                playerIntent.setAction("com.allevia.quran.ACTION_SEEK");
                playerIntent.putExtra("seekPosition", seekposition);
                initTitle();
                break;
            case 5:
                playerIntent.setAction("com.allevia.quran.ACTION_STATUS_UPDATE");
                initTitle();
                break;
            case 7:
                playerIntent.setAction("com.allevia.quran.ACTION_STOP_SELF_Online");
                break;
            case 8:
                playerIntent.setAction("com.allevia.quran.ACTION_WEBLINKCHANGE");
                playerIntent.putExtra("Web_link", Web_link);
                playerIntent.putExtra("Suralist", Suralist);
                playerIntent.putExtra("RecitesServer", RecitesServer);
                playerIntent.putExtra("RecitesAYA", RecitesAYA);
                playerIntent.putExtra("SDPath", SDPath);
                break;
            default:

        }
        // With no bound service, every action but the stop (case 7) is replaced by a fresh
        // PLAY_NEW_MEDIA start from position 0, and the requested action is dropped.
        if (!serviceBound_online && CaseNumber != 7) {
            Intent PlayerIntent_again = new Intent(b_q_online.this, c_q_online.class);
            PlayerIntent_again.putExtra("saved_media_position", 0);
            PlayerIntent_again.putExtra("Suralist", Suralist);
            PlayerIntent_again.putExtra("RecitesServer", RecitesServer);
            PlayerIntent_again.putExtra("RecitesAYA", RecitesAYA);
            PlayerIntent_again.putExtra("SDPath", SDPath);
            PlayerIntent_again.putExtra("Web_link", Web_link);

            PlayerIntent_again.setAction("PLAY_NEW_MEDIA");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(PlayerIntent_again);
            } else {
                startService(PlayerIntent_again);
            }
            // Binding here lets onServiceConnected mark the service bound again, so later commands
            // go straight to it.
            bindService(PlayerIntent_again, serviceConnection, Context.BIND_AUTO_CREATE);// Bind to Service
        } else {
            // While bound, the command is delivered by startService; if that throws, it is retried
            // with startForegroundService on API 26 and above.
            try {
                startService(playerIntent);
            } catch (Exception ignored) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(playerIntent);
                } else {
                    startService(playerIntent);
                }
            }
        }
        // This method is also called from the page lookup thread, possibly after onDestroy has
        // cleared the views, so any exception from these two lines is ignored.
        try {
            btnnext.setEnabled(true);
            btnprev.setEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Saves the bound flag; onRestoreInstanceState reads it back and gets false when the key is
     * absent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putBoolean("serviceStatus_online", serviceBound_online);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // we restore the instance variables from bundle
        serviceBound_online = savedInstanceState.getBoolean("serviceStatus_online");
    }

    /**
     * The button shows the action a tap will take, so paused shows play and playing shows pause,
     * while the label states the current state.
     */
    public final void setPlayPause(boolean playing) {
        if (!playing) {
            btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            txtPlayState.setText(getString(R.string.paused));

        } else {
            btnplay.setImageResource(R.drawable.ic_pause_black_18dp);
            txtPlayState.setText(getString(R.string.playing));
        }
    }

    /**
     * Volume keys resync the knob before super handles the key, so this redraw can show the old
     * level; the redraw in onKeyUp shows the new one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back asks before leaving only while the service is bound and has reported no error.
            // Otherwise it brings MainActivity forward and finishes, and onDestroy then sends the
            // stop command.
            if (serviceBound_online && !media_error) {
                show_back_question_while_playing();

            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Defaults to repeat off when no value has been saved.
     */
    public final void loadSavedPreferences() {
        repeat = sharedPreferences.getBoolean("repeat", false);
    }

    @SuppressLint("ApplySharedPref")
    public final void savePreferences(String key, boolean status) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, status);
        editor.apply();
    }

    /*
     * Only supports Android Marshmallow(23) and above.
     */
    public final void requestDoNotDisturbPermission_sound_on_off() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // With access granted, the toggle is retried. Otherwise the settings screen opens with
        // request code 2, and onActivityResult calls this method again when the user returns,
        // checking access again each time.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // if User granted access
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            on_off_sound();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 2);
        }

    }

    /**
     * Request codes 2 and 3 match the two permission helpers and run again whichever volume action
     * hit the SecurityException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 2) {
            requestDoNotDisturbPermission_sound_on_off();
        } else if (requestCode == 3) {
            requestDoNotDisturbPermission_Volume();
        }
    }

    /*
     * Only supports Android Marshmallow(23) and above.
     */
    public final void requestDoNotDisturbPermission_Volume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // if User granted access
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            change_volume();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 3);
        }
    }

    /**
     * Null-safe cancel; a cancelled CountDownTimer does not call onFinish.
     */
    public final void Release(CountDownTimer counter) {
        if (counter != null) {
            counter.cancel();
        }
    }

    /**
     * Opens a 24-hour picker preset to the current time; choosing a time starts the sleep
     * countdown.
     */
    public final void dialogTimePickerLight() {
        // Initializes a new TimePickerDialog instance
        Calendar now = Calendar.getInstance();

        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // The picked clock time becomes a delay from now. At 22:30, choosing 06:15
                        // falls before now, so a day is added and the delay is 7 h 45 min, or
                        // 27900000 ms. Both calendars keep the current seconds, so the delay is
                        // whole minutes, give or take the gap between the two getInstance calls.
                        Calendar setcalendar = Calendar.getInstance();
                        setcalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        setcalendar.set(Calendar.MINUTE, minute);
                        Calendar calendar = Calendar.getInstance();
                        // a time already passed today means the same time tomorrow
                        if (setcalendar.before(calendar)) {
                            setcalendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        long limit = setcalendar.getTimeInMillis() - calendar.getTimeInMillis();

                        // Shown without zero padding, so 06:05 reads 6 : 5.
                        txt_timer.setText(hourOfDay + " : " + minute);
                        txt_timer.setTextColor(getResources().getColor(R.color.colorAccent));
                        txt_timer.setVisibility(View.VISIBLE);
                        img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_24);

                        sleepTimerSet = true;

                        // Ticks are ignored; when the countdown ends, the service is stopped and
                        // the screen closes with result 2. While it runs, the timer layout opens
                        // the discard dialog instead of a second picker.
                        sleepDownTimer = new CountDownTimer(limit, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                stop_activity_and_back_to_home();
                            }
                        }.start();
                    }
                },
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );
        // Set theme
        tpd.setThemeDark(false);

        // Set accent color
        tpd.setAccentColor(getResources().getColor(R.color.colorPrimary));

        tpd.show(getSupportFragmentManager(), "Timepickerdialog");
    }

    /**
     * OK cancels the sleep countdown and resets the timer views; No only dismisses the dialog.
     */
    public final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.discard_sleeping_timer));
        builder.setMessage(R.string.discard_sleeping_timer_details);

        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                remove_sleeping_timer();
            }
        });
        builder.setNegativeButton(R.string.txtNo, null);

        builder.show();
    }

    public final void remove_sleeping_timer() {
        Release(sleepDownTimer);
        txt_timer.setText("");
        txt_timer.setVisibility(View.GONE);
        txt_timer.setTextColor(getResources().getColor(R.color.overlay_dark_60));
        img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);
        sleepTimerSet = false;
    }

    // Convenience method to change the locale to Arabic anywhere
    public final void refreshLocale(Context context, boolean refreshApp) {
        final String lang;
        if (PreferenceUtil.getArabicPref(this)) {
            lang = "ar";
        } else {
            lang = null;
        }

        if ("ar".equals(lang)) {
            final Locale locale = new Locale("ar");
            updateLocale(context, locale);
            Context app_context = context.getApplicationContext();
            if (context != app_context) {
                updateLocale(app_context, locale);
            }
        } else if (refreshApp) {
            final Locale localeToSwitchTo = Resources.getSystem().getConfiguration().locale;
            updateLocale(context, localeToSwitchTo);
            Context app_context = context.getApplicationContext();
            if (context != app_context) {
                updateLocale(app_context, localeToSwitchTo);
            }
        }
    }

    /**
     * Changes the configuration's locale and layout direction in place and pushes it to the
     * resources, so Arabic also switches layouts to right to left.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        conf.setLayoutDirection(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    /**
     * Yes brings MainActivity to the front without finishing this screen or stopping the service.
     * No clicks the stop button, which stops playback and returns result 1.
     */
    public final void show_back_question_while_playing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.caution));
        builder.setMessage(getString(R.string.back_and_leave_sound_playing));
        builder.setPositiveButton(getString(R.string.yes),
                (dialog, which) -> {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                });
        builder.setNegativeButton(getString(R.string.txtNo),
                (dialog, which) -> btnstop.performClick());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
