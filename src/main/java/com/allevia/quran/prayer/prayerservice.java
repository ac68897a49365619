/*
 * Runs as a foreground Android service that, given a prayer index and a message, plays an athan
 * audio asset, or vibrates when the ringer is silent or on vibrate and the athan-silent preference
 * is off. It also shows a draggable overlay window holding the message. onCreate puts the service
 * in the foreground with a notification, and onStartCommand picks sound or vibration, starts a
 * 190-second timer and shows the window. The timer, playback completion, focus loss or a tap on
 * the overlay each call stopMedia then stopSelf. onDestroy then tears down the window, player,
 * notification, audio focus and timer.
 */
package com.allevia.quran.prayer;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.common.PreferenceUtil;

/**
 * Registers itself as the player's prepared, completion, error and seek listener and as the
 * audio-focus listener; the info and buffering callbacks are implemented but not registered in
 * createMediaPlayerIfNeeded.
 */
public class prayerservice extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Id shared by startForeground and removeNotification, so both address the same notification.
     */
    public static final int NOTIFICATION_ID = -900391278;
    /**
     * Static, so it is shared across instances; set in showWindow and used by remove_window and
     * the overlay listeners, and while it is still null remove_window's catch absorbs the failed
     * call.
     */
    public static WindowManager windowManager;
    /**
     * Returned by onBind; PrayerReceiver's connection casts it to LocalBinder_prayer_service.
     */
    public final IBinder iBinder = new LocalBinder_prayer_service();
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    public Bitmap mNotificationIcon;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public boolean isSetupAsForeground = false;
    public boolean should_continue_playing = true;
    public String message = "";
    /**
     * Taken from the prayerIndex extra; 1 selects the athanFagr.mp3 asset and any other value
     * selects athan.mp3.
     */
    public int prayerIndex = 0;
    public Handler handler;

    /**
     * Overlay view inflated by showWindow; detached or hidden by remove_window and the click
     * listener.
     */
    public View overlayView;
    public LayoutInflater inflater;
    /**
     * Overlay layout; the drag listener edits x and y in place and reapplies it.
     */
    public WindowManager.LayoutParams overlayParams;

    /**
     * Bounds one alert to 190 seconds; cancelled by the next start command and in onDestroy.
     */
    public CountDownTimer alertTimer;



    public class LocalBinder extends Binder
    {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }


    /**
     * Gives a bound caller direct access to this service instance.
     */
    public class LocalBinder_prayer_service extends Binder {
        public prayerservice getService() {
            return prayerservice.this;
        }
    };



    /**
     * The foreground flag starts false, so a new instance enters the foreground here, before
     * onStartCommand has read the message extra.
     */
    public void onCreate() {
        super.onCreate();

        //prepare_notification_icon to avoid errors when we will update it later;
        prepare_notification_icon();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android O and later the channel must exist before setUpAsForeground posts a
            // notification to it.
            setupNotificationChannel();
        }

        if (!isSetupAsForeground) {
            setUpAsForeground();
        } else {
            remove_window();
        }


    }

    /**
     * Tries to detach the overlay; removeView throws if the view was never added or windowManager
     * is still null, and the catch then retries only when the view has a parent, otherwise hides
     * it. With no overlay created it does nothing.
     */
    public final void remove_window()
    {
        try {
            windowManager.removeView(overlayView);
        } catch (RuntimeException e) {
            if (overlayView != null) {
                if (overlayView.getParent() != null) {
                    windowManager.removeView(overlayView);
                }
                else {
                    overlayView.setVisibility(View.INVISIBLE);
                }
            }

        }
    }
    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent == null) {
            // started without an intent: stop the service unless it is currently playing
            if (!isPlaying())
                stopSelf();
            return Service.START_NOT_STICKY;
        }

        // Three cases: no call, no other music and a normal ringer plays the athan; silent or
        // vibrate with the athan-silent preference on plays anyway; silent or vibrate with it off
        // vibrates for 1500 ms. During a call or other music with a normal ringer there is neither
        // sound nor vibration, but the timer and window below still run.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!isCallActive(audioManager) && !isSilent(audioManager)) {
            // The focus result is not checked, so playback is set up either way.
            requestAudioFocus();
            createMediaPlayerIfNeeded();
            // The index is read only on the playing paths and defaults to 0, which selects
            // athan.mp3.
            prayerIndex = intent.getIntExtra("prayerIndex", 0);
            initMediaPlayer();
        } else if(isSilent(audioManager) && PreferenceUtil.getAthan_silent_Pref(this)) {
            requestAudioFocus();
            createMediaPlayerIfNeeded();
            prayerIndex = intent.getIntExtra("prayerIndex", 0);
            initMediaPlayer();
        } else if(isSilent(audioManager) && !PreferenceUtil.getAthan_silent_Pref(this)) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1500 milliseconds
            int duration = 1500;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(duration);
            }
        }

          // Starts on every branch: after 190000 ms it stops playback and the service, which
          // bounds the alert even if the audio never completes; the 1000 ms ticks do nothing.
          // An earlier alert's timer is cancelled first, so it cannot end this one early.
          if (alertTimer != null)
              alertTimer.cancel();
          alertTimer = new CountDownTimer(190000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                stopMedia();
                stopSelf();
            }
        }.start();


            // May be null when the extra is absent; it becomes the overlay text.
            message =   intent.getStringExtra("message");
            // The notification made in onCreate had no message yet: build it again with it.
            notificationBuilder = null;
            setUpAsForeground();

            showWindow(this , message);




        return Service.START_NOT_STICKY;
    }

    /**
     * True during a call or while any app plays music; onStartCommand uses it to decide whether to
     * sound the athan at all.
     */
    public static boolean isCallActive(AudioManager manager) {
        return manager.getMode() == AudioManager.MODE_IN_CALL || manager.isMusicActive();
    }

    /**
     * Vibrate mode counts as silent, so both modes follow the athan-silent preference.
     */
    public static boolean isSilent(AudioManager manager) {
        return manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||  manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ;
    }

    /**
     * Detaches the overlay, releases the player, drops the notification and foreground state,
     * abandons focus, and cancels the timer so its onFinish does not fire later.
     */
    public void onDestroy() {
        remove_window();
        if (mediaPlayer != null) {
            Destroy_Media();
        }

        removeNotification();

        removeAudioFocus();

        //remove alertTimer if exist
        if (alertTimer != null)
            alertTimer.cancel();

        Runtime.getRuntime().gc();

        super.onDestroy();
    }


    /**
     * Null-safe; clears every pending callback and message and drops the handler, so a second call
     * does nothing.
     */
    public final void remove_handler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs when the athan finishes, ending the service without waiting for the timer.
     */
    public void onCompletion(MediaPlayer mp) {
        stopMedia();
        stopSelf();
    }

    /**
     * Uses the Context overload, which checks only call mode and ignores other music.
     */
    public void onPrepared(MediaPlayer mp) {
        // Start playback unless a call is active
        if (!isCallActive(this)) {
            mediaPlayer.start();
        }

    }

    /**
     * Gain rebuilds playback only when no player exists; permanent or transient loss ends the
     * service only if audio is playing, so losing focus while just vibrating changes nothing.
     */
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer == null) {
                    initMediaPlayer();
                }
                else {
                    if (!isCallActive(this)) {
                        isPlaying();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus: stop playback and end the service
                if (isPlaying()) {
                    stopMedia();
                    stopSelf();
                }

                break;
        }
    }


    /**
     * Keeps the AudioManager in the field so removeAudioFocus can abandon the same request later;
     * returns true only when focus is granted.
     */
    public final boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        }
        //Could not gain focus
        return false;
    }

    /**
     * Reports success when focus was never requested, when abandoning is granted, and when
     * abandoning throws, so only a refused abandon returns false.
     */
    public final boolean removeAudioFocus() {
        try {
            return audioManager == null || AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                    audioManager.abandonAudioFocus(this);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The first call builds a player with this service as listener and a partial wake lock so the
     * CPU keeps running during playback; later calls reset the existing player to idle so
     * setDataSource can be called again.
     */
    public final void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
            }
        }
    }


    public void onSeekComplete(MediaPlayer mp) {
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {}


    /**
     * Loads one of two assets chosen by prayerIndex and prepares synchronously; any failure, such
     * as a missing asset, is swallowed, leaving a player that never starts while the timer and
     * overlay still run.
     */
    public final void initMediaPlayer() {
        try {
            // Check if mediaPlayer is playing then stop and release it
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
            AssetFileDescriptor afd;
            if (prayerIndex == 1 ) {
                afd = getAssets().openFd("athanFagr.mp3");
            } else {
                afd = getAssets().openFd("athan.mp3");
            }

            // Offset and length select the asset's bytes inside the package file, which openFd
            // exposes through one shared descriptor.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());


            afd.close();

            // Blocks until the player is ready to start.
            mediaPlayer.prepare();

            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(false);

        }
        catch (Exception e) {
        }
    }



    /**
     * Stops without releasing, so the player stays allocated until Destroy_Media runs in
     * onDestroy; does nothing when no player exists.
     */
    public final void stopMedia() {
        if (mediaPlayer == null)
            return;
        if (isPlaying()) {
            mediaPlayer.stop();
        }
        remove_handler();
        should_continue_playing = false;
    }

    /**
     * Releases the player and nulls the field, so later isPlaying and stopMedia calls return false
     * or return early.
     */
    public final void Destroy_Media() {
        if (mediaPlayer == null)
            return;
        if (isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        remove_handler();
    }
    public final void removeNotification()
    {
        NotificationManager n_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        n_manager.cancel(NOTIFICATION_ID);
        // this is to remove the notification from the notification bar
        stopForeground(true);

    }

    /**
     * Instance overload that, unlike the static one, ignores other music playback.
     */
    public final boolean isCallActive(Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }


    /**
     * Decodes the launcher icon once; scaling to its own width and height keeps its size, e.g. a
     * 192x192 bitmap stays 192x192. Decode errors or low memory leave the icon null, which
     * setUpAsForeground checks.
     */
    public final void prepare_notification_icon()
    {
        if (mNotificationIcon == null) {
            try
            {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                mNotificationIcon = Bitmap.createScaledBitmap( icon, icon.getWidth(), icon.getHeight(), true);
            }
            catch(Exception |  OutOfMemoryError e)
            {
            }
        }

    }
    /**
     * Wraps isPlaying so a released or invalid-state player reports false instead of throwing.
     */
    public final boolean isPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * The builder is made once and reused, so its text keeps the message held when it was first
     * built; the large icon is applied on each call.
     */
    public final void setUpAsForeground() {
        // when we click the notification we will open PrayerActivity
        PendingIntent pendingIntent = getNotificationPendingIntent();

        if (notificationBuilder == null) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(message);
            bigTextStyle.bigText(message);
            bigTextStyle.setSummaryText(message);
            // Takes effect before Android O; from O on, the channel, created without sound,
            // decides.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this, "com.allevia.quran.prayer")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(getString(R.string.app_name))
                    .setContentTitle(getString(R.string.prayertime))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent)
                    .setStyle(bigTextStyle);

        }
        if (mNotificationIcon != null) {
            // set Large icon if bitmap has value, to avoid errors
            notificationBuilder.setLargeIcon(mNotificationIcon);
        }

        // Needs to run soon after the service starts; it then sets the flag that onCreate reads.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());

        isSetupAsForeground = true;
    }

    /**
     * Opens PrayerActivity; request code 2 with FLAG_UPDATE_CURRENT reuses one pending intent, and
     * FLAG_IMMUTABLE is required from Android 12.
     */
    public final PendingIntent getNotificationPendingIntent()
    {
        Context context = getApplicationContext();
        return PendingIntent
                .getActivity(context,
                        2, new Intent(
                                context, PrayerActivity.class),

                        PendingIntent.FLAG_UPDATE_CURRENT|
                                PendingIntent.FLAG_IMMUTABLE)
                ;

    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void setupNotificationChannel() {
        CharSequence name = getString(R.string.app_name);
        // The id matches the builder's channel id; low importance and a null sound keep the
        // channel quiet.
        NotificationChannel channel = new NotificationChannel("com.allevia.quran.prayer", name, NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        if (notificationManager.getNotificationChannel(name.toString()) == null) {
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Removes any earlier overlay, inflates the message layout with a font from assets, and
     * attaches it at the top of the screen as an unfocusable overlay.
     */
    public final void showWindow(Context context , String message){
        remove_window();

        if (overlayView!=null){
            overlayView = new Button(context);
        }


        inflater      = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView      = inflater.inflate(R.layout.content_toast, null);


        TextView textView = overlayView.findViewById(R.id.tv_message);
        textView.setText(message);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dinnext.otf");
        textView.setTypeface(typeface);


        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        // TYPE_APPLICATION_OVERLAY is the overlay type allowed from Android O; older versions use
        // TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            overlayParams = new WindowManager.LayoutParams(
                    // Shrink the window to wrap the content rather
                    // than filling the screen.
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,

                    // Display it on top of other application windows.
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,

                    // Don't let it grab the input focus.
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                    // Make the underlying application window visible
                    // through any transparent parts.
                    PixelFormat.TRANSLUCENT);
        }
        else {
            overlayParams = new WindowManager.LayoutParams(
                    // Shrink the window to wrap the content rather
                    // than filling the screen.
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,

                    // Display it on top of other application windows.
                    WindowManager.LayoutParams.TYPE_PHONE,

                    // Don't let it grab the input focus.
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                    // Make the underlying application window visible
                    // through any transparent parts.
                    PixelFormat.TRANSLUCENT);
        }


        // Define the position of the
        // window within the screen
        overlayParams.gravity = Gravity.TOP;
        overlayParams.x = 0;
        overlayParams.y = 0;

        // Add the window to the window manager.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // Without draw-over-apps permission the view is built but never attached; the
            // listeners below are still set, and remove_window later just hides it.
            if (Settings.canDrawOverlays(context)) {

                windowManager.addView(overlayView, overlayParams);
            }
        }
        else {

            windowManager.addView(overlayView, overlayParams);
        }


        // A tap dismisses the overlay, stops playback and ends the service; onDestroy then calls
        // remove_window again, whose catch handles the already-removed view.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    windowManager.removeView(overlayView);
                } catch (RuntimeException e) {
                    if (overlayView.getParent() != null) {
                        windowManager.removeView(overlayView);
                    }
                    else {
                        overlayView.setVisibility(View.INVISIBLE);
                    }
                }

                stopMedia();
                stopSelf();
            }
        });

        // Moves the window by the finger's displacement since ACTION_DOWN.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            public int initialX;
            public int initialY;
            public float initialTouchX;
            public float initialTouchY;
            public long touchStartTime = 0;

            //Drag and move the floating bubble
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = overlayParams.x;
                        initialY = overlayParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // The window follows the finger, so a drag ends inside the view: a release
                        // beyond the touch slop is consumed here and does not count as a tap.
                        if (Math.hypot(event.getRawX() - initialTouchX, event.getRawY() - initialTouchY)
                                > ViewConfiguration.get(v.getContext()).getScaledTouchSlop())
                            return true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // E.g. a window at x 0 touched at raw x 100 and dragged to 160 moves to x
                        // 60.
                        overlayParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        overlayParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(v, overlayParams);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // on a tap.
                return false;
            }
        });

    }
}
