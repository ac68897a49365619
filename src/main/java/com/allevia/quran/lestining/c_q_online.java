/*
 * Plays a playlist of recitation audio, local paths or http links, in a service that can be both
 * started and bound, with a single MediaPlayer, a media session and an ongoing notification.
 * Intents from the activity and notification buttons go through handleIncomingActions, and
 * hardware keys come through the session callback; both call the play, pause, stop and skip
 * methods. Those methods change shared state (mediaPlayer, currentSongIndex, resumePosition,
 * should_continue_playing) and report each change to the session state, the notification and a
 * local broadcast named "from_service_to_activity". A track is prepared asynchronously by playSong
 * and only started later in onPrepared. In onCreate, initMediaSession has to run before
 * setUpAsForeground, because the notification style reads the session token.
 */
package com.allevia.quran.lestining;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.allevia.khalifa.R;
import com.allevia.quran.App;
import com.allevia.quran.SongsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the player and audio-focus listener interfaces so the one MediaPlayer and the
 * AudioManager call back into this instance, which keeps all playback state in its public fields.
 */
public class c_q_online extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * One id is shared by the foreground notification and the paused notification, so each notify
     * call replaces whichever of the two is showing.
     */
    public static final int NOTIFICATION_ID = 781657695;
    public MediaPlayer mediaPlayer;
    public MediaSessionCompat mediaSession;
    //AudioManager
    public AudioManager audioManager;
    /**
     * onBind returns this binder for every bind, and its getService hands out this same service
     * instance.
     */
    public final IBinder iBinder = new LocalBinder();
    public SharedPreferences preferences;
    /**
     * Milliseconds, taken from getCurrentPosition on pause or set by a seek request. The stop
     * methods reset it to 0, and playMedia and resumeMedia seek to it after start.
     */
    public int resumePosition;
    /**
     * Index into songsList of the track being played or prepared. The skip methods, playSong and
     * PLAY_NEW_MEDIA change it, and it is also put into the notification's tap intent.
     */
    public int currentSongIndex = 0;
    /**
     * Whole seconds (milliseconds divided by 1000), sent to the activity with message types 1 and
     * 2.
     */
    public int mCurrentPosition;
    /**
     * Whole seconds, set in playMedia from getDuration()/1000, so 185400 ms becomes 185.
     */
    public int mediaDuration;
    /**
     * Set true by relaxResources when it hands the player off for release and false when a new
     * player is made. setState checks it before it reads a position.
     */
    public boolean isReleased = false;
    //List of available Audio files
    public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    public SongsManager songManager;
    public String RecitesServer;
    /**
     * Suralist, SDPath, RecitesServer and Web_link are copied from intent extras, passed together
     * to SongsManager.getPlayList, and put back into the notification's tap intent.
     */
    public String Suralist = "" ;
    public String SDPath = ""  ;
    public String Web_link;

    public String notification_title;
    /**
     * When true, onCompletion prepares the same index again instead of advancing. The value comes
     * from preferences and from ACTION_UPDATE_REPEAT.
     */
    public boolean repeat=false;
    public boolean mediasession_initiated =false;
    /**
     * Read only by onCompletion when repeat is false. True there means the next track is played
     * automatically; false means playback stops after the track.
     */
    public boolean Shuffle=true;
    /**
     * When true, skipping past either end of songsList wraps to the other end instead of stopping
     * there.
     */
    public boolean loop =false;
    /**
     * Set false by the stop and pause paths and true when playback starts. An audio-focus gain
     * resumes playback only while it is true.
     */
    public boolean should_continue_playing = true;

    //large icon for the notifications
    public Bitmap  mNotificationIcon;
    /**
     * Lets resumeMedia and onCreate call startForeground again after relaxResources has dropped
     * the foreground state.
     */
    public boolean isSetupAsForeground = false;
    /**
     * Created in onCreate, acquired in onCreate and when a player is made, and released by every
     * relaxResources call.
     */
    public WifiManager.WifiLock wifiLock;
    public NotificationManager notificationManager;
    /**
     * Each builder is built once and reused; later calls only change its content text, large icon
     * and content intent.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationCompat.Builder pausedNotificationBuilder;
    /**
     * Runs the one-second progress ticker. It is null whenever no ticker is scheduled.
     */
    public Handler handler;

    /**
     * Called by the system when the service is first created. Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The icon is decoded first so that setUpAsForeground, run at the end of onCreate, can
        // attach it as the large icon.
        prepare_notification_icon();

        //Listener for user streaming audio signals
        registerReceiver(noisyAudioStreamReceiver = new NoisyAudioStreamReceiver(), new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // preferences has to be assigned before load_shared_pref, which reads from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        load_shared_pref();

        // notificationManager has to be set before initMediaSession, which calls
        // setupNotificationChannel on O and later and uses this field there.
        notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // The lock is created once per service instance; relaxResources releases it and
        // createMediaPlayerIfNeeded acquires it again.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "QuranAudioLock" );

        // The lock is taken as soon as the service is created, before any track has been prepared.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        // The session must exist before setUpAsForeground, whose MediaStyle reads
        // mediaSession.getSessionToken().
        if(!mediasession_initiated) initMediaSession();

        // The service goes to the foreground right away, while notification_title is still null,
        // so the first notification shows no content text.
        if(!isSetupAsForeground) setUpAsForeground() ;
    }
    /**
     * The system calls this method when another component, such as an activity, requests that the
     * service be started, by calling startService(). Once this method executes, the service is
     * started and can run in the background indefinitely. If you implement this, it is your
     * responsibility to stop the service when its work is complete, by calling stopSelf() or
     * stopService(). If you only want to provide binding, you don't need to implement this method.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An intent with no action has nothing to dispatch, so the service stops itself unless
        // audio is currently playing.
        if( intent == null){

            if (!isPlaying()){

                stopSelf() ;
            }

        }else{
            handleIncomingActions(intent);
        }

        // START_NOT_STICKY means the system will not recreate the service after its process is
        // killed unless start requests are still pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().log("C_Q_online ondestroy");

        // Passing true for both flags leaves the foreground state, hands the player off for
        // background release, makes the session inactive and releases the wifi lock.
        relaxResources(true, true);
        removeNotification() ;
        removeAudioFocus();
        //Unregister BroadcastReceivers
        unregisterReceiver(noisyAudioStreamReceiver);

        //remove remain handler
        remove_handler();

        // Any exception from releasing the session is swallowed, so super.onDestroy still runs.
        try {
            mediaSession.release();
        } catch (Exception ignored) {
        }
        // Invoke the Garbage Collector
        Runtime.getRuntime().gc();
        super.onDestroy();

    }

    /**
     * Removing callbacks with a null token drops every pending post, including the self-reposting
     * progress runnable. The field is then set to null so check_handler makes a fresh Handler.
     */
    public final void remove_handler() {
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null ;
        }
    }

    /**
     * Called when MediaPlayer has completed a seek
     * @see MediaPlayer.OnSeekCompleteListener
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Called when MediaPlayer has reached the end of the media source
     *
     * @see MediaPlayer.OnCompletionListener
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //invoked when the media source has completed playback.

        //Stop the media
        stopMedia();
        // stopMedia has already reset resumePosition to 0, so a repeated track starts from the
        // beginning. repeat is checked before Shuffle; if both are false, playback stays stopped
        // on this track.
        if (repeat){
            //check internet connection
            if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
                // When offline and the track is a link, only message 13 is sent and nothing is
                // prepared.
                sendMessageToActivity(13);
            }else {

                playcurrent();
            }
        } else if (Shuffle){
            skipToNext();
        }

    }

    /**
     * Called when there has been an error during an asynchronous operation (other errors will throw exceptions at method call time).
     *
     * @param mediaPlayer the MediaPlayer the error pertains t
     *                    @see MediaPlayer.OnErrorListener
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // what and extra are logged as numbers only; the code does not interpret them.
        FirebaseCrashlytics.getInstance().log("C_Q_online media player onerror extra is "+extra +  " what is "+ what);

        // The flags are cleared while the player is still set, since relaxResources takes it
        // off mediaPlayer; the player is released before the activity is told.
        stopMedia_and_dont_continue();
        relaxResources(true, true);
        removeAudioFocus();
        //check internet connection
        if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
            sendMessageToActivity(13);
        }else {
            //inform activity so it can inform the user
            sendMessageToActivity(5);

        }

        return false;
    }


    /**
     * Invoked to communicate some info and/or warning about the media or its playback
     *
     * @see MediaPlayer.OnInfoListener
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }


    /**
     * Called when MediaPlayer is ready to play
     *
     * @see MediaPlayer.OnPreparedListener
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Reached after prepareAsync in playSong. Because the player now exists, playMedia takes
        // its start branch.
        playMedia();
    }

    /** Called when MediaPlayer has indicated an update of the audio buffering process
     * @param mp the MediaPlayer the update pertains to
     * @param percent the percentage (0-100) of the audio content that has been buffered thus far
     *                @see MediaPlayer.OnBufferingUpdateListener
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        //Invoked indicating buffering status of a media resource being streamed over the network.

    }


    @Override
    public void onAudioFocusChange(int focusState) {
        //Invoked when the audio focus of the system is updated.
        switch (focusState) {
            // A gain with no player prepares currentSongIndex, which then starts through
            // onPrepared. With a player, it resumes only if no call is active, nothing is playing
            // and the last user action did not pause or stop.
            case AudioManager.AUDIOFOCUS_GAIN:
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_GAIN");
                //resume
                if (mediaPlayer == null) initMediaPlayer();
                else if (!isCallActive(this) && !isPlaying() && should_continue_playing){
                    resumeMedia();
                }
                break;
            // There is no break here, so a permanent loss falls through and is handled like a
            // transient loss: both messages are logged and playback pauses.
            case AudioManager.AUDIOFOCUS_LOSS:
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_LOSS");
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_LOSS_TRANSIENT");
                if (isPlaying()) {
                    // Unlike pauseMedia, this path leaves should_continue_playing true, so a later
                    // AUDIOFOCUS_GAIN resumes from the saved position.
                    resumePosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    //stop notification
                    pauseNotification();
                    remove_handler();
                    setState(PlaybackStateCompat.STATE_PAUSED);
                }

                break;
            // Ducking is only logged; the volume is left unchanged.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    public final boolean requestAudioFocus() {
        FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_ requested");
        // audioManager is assigned only here, so removeAudioFocus does nothing until focus has
        // been requested at least once.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus( this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

    }

    /**
     * Returns true when focus was never requested or when abandoning it throws, and otherwise
     * reports whether the abandon request was granted.
     */
    public final boolean removeAudioFocus() {
        FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_ removed");
        boolean focusRemoved =true;
        try {
            if ( audioManager== null ) {
                //nothing
            }else {
                focusRemoved = AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                        audioManager.abandonAudioFocus(this);
            }
        }catch (Exception ignored){

        }

        return focusRemoved;
    }

    /**
     * MediaPlayer actions
     */
    public final void createMediaPlayerIfNeeded() {
        // A new player has its wake mode, listeners and stream type set once. An existing player
        // is reset to the idle state so playSong can give it a new data source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            isReleased = false;
            // Set the player's wake mode. Prevent the device from sleeping during playback
            // With wake lock mode set, the media player will retain a partial wake lock for the duration of the playback
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            //Tell the MediaPlayer to start playing once prepared
            mediaPlayer.setOnPreparedListener(this);

            //Tell the MediaPlayer to handle completion and error events
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setOnErrorListener(this);

            //Tell MediaPlayer to handle all seeking events
            mediaPlayer.setOnSeekCompleteListener(this);


            // The lock is acquired again here because relaxResources releases it each time the
            // player is dropped.
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }

            //audiomannager
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        }else {
            try{
                mediaPlayer.reset();
            }catch (Exception ignored){

            }
        }

    }

    /**
     * Only prepares the track; it starts later in onPrepared, which calls playMedia.
     */
    public final void initMediaPlayer() {
        createMediaPlayerIfNeeded();
        playSong(currentSongIndex);
    }

    public final void playMedia() {
        // The progress ticker is posted before any branch, including the one that only sends
        // message 7.
        check_handler();

        // With no player, this prepares the current track, and onPrepared then calls playMedia
        // again, which reaches the start branch.
        if (mediaPlayer == null) initMediaPlayer();
        else if (isCallActive(this) || isPlaying()) {
            //cancel
            sendMessageToActivity(7);
        } else {
            mediaPlayer.start();
            // Set the session active  (and update metadata and state)
            mediaSession.setActive(true);
            setState(PlaybackStateCompat.STATE_PLAYING);
            // notify activity for duration
            mediaDuration = mediaPlayer.getDuration() / 1000;
            should_continue_playing = true;
            // For example, a duration of 180900 ms gives mediaDuration 180, so the check compares
            // against 180000. A resumePosition of 45000 is sought, while 200000 is skipped and
            // playback stays at the start.
            if (resumePosition < mediaDuration * 1000){
                mediaPlayer.seekTo(resumePosition);
            }

            // The "playing" message is broadcast only while the activity reports itself visible.
            if(  App.isActivityVisible()) sendMessageToActivity(0);
            updateNotification();
            updateMetaData();


        }

    }

    /**
     * Of the three stop variants, this one also shows the paused notification and sets the session
     * to PAUSED. _stopMedia sends message 3 but leaves both untouched. stopMedia_and_dont_continue
     * sends nothing.
     */
    public final void stopMedia() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }else {
            // When nothing is playing, the player is not touched; only the reported position is
            // zeroed.
            mCurrentPosition = 0;
            FirebaseCrashlytics.getInstance().log("C_Q_online stopMedia() not playing");

        }

        sendMessageToActivity(3);
        resumePosition = 0;
        remove_handler();
        should_continue_playing = false;
        pauseNotification();
        //set state
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Used by the skip methods and PLAY_NEW_MEDIA just before another track is prepared, so the
     * notification and session state are updated by the playback that follows.
     */
    public final void _stopMedia() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }

        sendMessageToActivity(3);
        resumePosition = 0;
        remove_handler();
        should_continue_playing = false;

    }

    /**
     * Used by onError, so the activity gets the error message rather than message 3.
     */
    public final void stopMedia_and_dont_continue() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {

            mediaPlayer.stop();
        }

        resumePosition = 0;
        remove_handler();
        should_continue_playing = false;

    }

    /**
     * Does nothing when nothing is playing, so the notification, session state and ticker stay as
     * they are.
     */
    public final void pauseMedia() {
        if (isPlaying()) {
            should_continue_playing = false;
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            if(  App.isActivityVisible()) sendMessageToActivity(1);
            pauseNotification();
            remove_handler();

            //set state
            setState(PlaybackStateCompat.STATE_PAUSED);

        }

    }

    public final void resumeMedia() {
        // Focus is requested and foreground status is restored on every resume, because
        // relaxResources may have left the foreground.
        requestAudioFocus();
        if ( ! isSetupAsForeground) setUpAsForeground();
        // With no player, the track is prepared and playMedia later seeks to resumePosition. This
        // is how a play request after an error or a new track starts.
        if (mediaPlayer == null) initMediaPlayer();
        else if (isCallActive(this) || isPlaying()) {

        } else {
            mediaPlayer.start();
            // The seek follows start. resumePosition holds milliseconds, for example 30500 after a
            // pause at 30.5 s.
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.setVolume(1, 1);
            should_continue_playing = true;
            updateNotification();

            if(  App.isActivityVisible())  sendMessageToActivity(0);

            check_handler();
            setState(PlaybackStateCompat.STATE_PLAYING);

        }
    }

    public final void playcurrent(){
        initMediaPlayer();
    }

    public final void skipToNext() {
        // For example, with 5 entries and index 2 the index becomes 3. At index 4 the else branch
        // runs, which wraps to 0 only when loop is true and otherwise sends 10 and keeps the
        // index.
        if (currentSongIndex < songsList.size() - 1) {
            currentSongIndex++;

            // The index is advanced before the stop, so message 3 already carries the old title
            // while the index points at the new track.
            _stopMedia();
            //check internet connection
            if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
               // The index stays on the new track even though nothing is prepared, so a later play
               // request or a tap on the notification targets that track.
               sendMessageToActivity(13);
            }else {

                initMediaPlayer();
                sendMessageToActivity(9);
            }

        }else {
            if (loop){
                //play the first track
                _stopMedia();
                currentSongIndex = 0;
                //check internet connection
                if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
                    sendMessageToActivity(13);
                }else {

                    initMediaPlayer();
                    sendMessageToActivity(12);
                }

            }
            else sendMessageToActivity(10);
        }
    }

    public final void skipToPrevious() {

        // At index 0 the else branch runs: with loop true the index jumps to the last entry,
        // otherwise message 12 is sent and the index stays 0.
        if (currentSongIndex > 0) {
            _stopMedia();
            currentSongIndex--;
            //check internet connection
            if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
                sendMessageToActivity(13);
            }else {

                initMediaPlayer();
                sendMessageToActivity(11);
            }

        }else {
            if (loop){
                //loop to the last track
                currentSongIndex = songsList.size()-1;
                //check internet connection
                if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
                    sendMessageToActivity(13);
                }else {

                    initMediaPlayer();
                    sendMessageToActivity(10);

                }

            }
            else sendMessageToActivity(12);
        }
    }

    // Pauses playback when the audio output becomes noisy (e.g. headphones unplugged).
    public BroadcastReceiver noisyAudioStreamReceiver;

    public final void initMediaSession() {
        // The flag is set first so onCreate does not build a second session.
        mediasession_initiated = true ;
        ComponentName mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);
        // The MediaButtonReceiver component is given to the session for routing media button
        // intents.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "QuranMediaSession", mediaButtonReceiver, null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);

        //set intial state the media session allow us to see the media on the device for the controls
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().
                setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build());

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            //handle action from notification manager
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                String intentAction = mediaButtonEvent.getAction();
                FirebaseCrashlytics.getInstance().log("C_Q_online init media session intentAction "+intentAction);
                if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                    final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);


                    if (event == null) {
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    }

                    final int action = event.getAction();
                    final int keyCode = event.getKeyCode();
                    // Only the first key-down of a press is acted on; key-up events and
                    // auto-repeats go straight to the super call below.
                    if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                 process_play_request();
                                break;
                            // next and previous keys move the opposite way, as onSkipToNext/onSkipToPrevious do
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                skipToPrevious();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                skipToNext();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                // With no player, the event goes to the default handling instead
                                // of the toggle.
                                if(  mediaPlayer == null) {return super.onMediaButtonEvent(mediaButtonEvent);}
                                if (isPlaying()){
                                    playbackAction(1);
                                    pauseMedia();
                                    updateMetaData();

                                }
                                else{
                                    playbackAction(0);
                                    playMedia();

                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                 pauseMedia();
                                break;
                        }
                    }
                }

                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPlay() {
                super.onPlay();
                FirebaseCrashlytics.getInstance().log("C_Q_online init media session onply ");
                resumeMedia();
            }

            @Override
            public void onPause() {
                super.onPause();
                FirebaseCrashlytics.getInstance().log("C_Q_online init media session onPause ");
                pauseMedia();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();

                FirebaseCrashlytics.getInstance().log("C_Q_online init media session onSkipToNext ");
                skipToPrevious();

            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                FirebaseCrashlytics.getInstance().log("C_Q_online init media session onSkipToPrevious ");
                skipToNext();

            }

            @Override
            public void onStop() {
                super.onStop();
                FirebaseCrashlytics.getInstance().log("C_Q_online init media session onStop ");
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }
        });

        //create notification channel if the device version is O or larger
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannel();
        }
    }

    public final void updateMetaData() {
        // Update the current metadata
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,  getString(R.string.app_name))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, notification_title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");

        // Duration is added only while playing, so metadata built in the paused state has no
        // duration.
        if(isPlaying()){
            metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,  mediaPlayer.getDuration());

        }
        mediaSession.setMetadata(metadata.build());
    }

    /**
     * Numbers 0 to 4 map to the service's own action strings. Any other number gives an intent
     * with no action, which handleIncomingActions logs and ignores.
     */
    public final PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, c_q_online.class);
        switch (actionNumber) {
            case 0:
                //Play
                playbackAction.setAction("com.allevia.quran.ACTION_PLAY_Online");
                break;
            case 1:
                //Pause
                playbackAction.setAction("com.allevia.quran.ACTION_PAUSE");
                break;
            case 2:
                //Next track
                playbackAction.setAction("com.allevia.quran.ACTION_NEXT_Online");
                break;
            case 3:
                //Previous track
                playbackAction.setAction("com.allevia.quran.ACTION_PREVIOUS_Online");
                break;
            case 4:
                //Stop playback
                playbackAction.setAction("com.allevia.quran.ACTION_STOP_Online");
                break;
            default:
                break;
        }
        // The action number is also the request code, so each button gets its own PendingIntent.
        // FLAG_IMMUTABLE stops the receiver of the PendingIntent from changing its contents.
        return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancelling by id clears the notification even when it was posted with notify rather than
     * startForeground.
     */
    public final void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        //IMPORTANT to make notification disapear
        stopForeground(true);
    }

    public final void handleIncomingActions(Intent playbackAction) {
        // Both a null intent and an intent with no action return here without doing anything.
        if (playbackAction == null || playbackAction.getAction() == null){
            FirebaseCrashlytics.getInstance().log("C_Q_online handle inco action null ");
            return;
        }
        String actionString = playbackAction.getAction();
        FirebaseCrashlytics.getInstance().log("C_Q_online handle inco action "+actionString);

        // Builds a fresh playlist from the extras and plays the sura that "RecitesAYA" names
        // (default 0, not range-checked before use); a sura playing or paused goes on when it is
        // named again, as by the notification's tap.
        if (actionString.equalsIgnoreCase("PLAY_NEW_MEDIA")){
            // Parsed as mediaPlayer == null || (!isPlaying() && resumePosition == 0). loaded
            // therefore holds the current path when a player exists and is either playing or
            // paused mid-track, for example paused at 30000 ms, and null when stopped or idle.
            String loaded = mediaPlayer == null || !isPlaying() && resumePosition == 0 ? null : songsList.get(currentSongIndex).get("songPath");

            RecitesServer = playbackAction.getStringExtra("RecitesServer");
            Suralist = playbackAction.getStringExtra("Suralist");
            SDPath = playbackAction.getStringExtra("SDPath");
            Web_link = playbackAction.getStringExtra("Web_link");
            songManager= new SongsManager();
            songsList = songManager
                    .getPlayList(this ,RecitesServer  , Suralist , SDPath , Web_link);
            currentSongIndex = playbackAction.getIntExtra("RecitesAYA"  ,0 );
            notification_title = songsList.get(currentSongIndex).get("songTitle");


            //check internet connection
            if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
                sendMessageToActivity(13);
            }else if (songsList.get(currentSongIndex).get("songPath").equals(loaded)) {
                process_play_request();
                process_update_activity_status();
            }else {
                // A different track: the old player is stopped and released here so resumeMedia
                // finds no player and prepares the new index from position 0, which _stopMedia has
                // reset.
                if (mediaPlayer != null) {
                    _stopMedia();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                process_play_request();
            }

        } else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_PLAY_Online")) {
            process_play_request();
        } else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_PAUSE")) {
            pauseMedia();
        } else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_NEXT_Online")) {
            skipToNext();
        } else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_PREVIOUS_Online")) {
            skipToPrevious();
        } else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_PLAY_PAUSE_Online")){
            if(  mediaPlayer == null) return;
            if (isPlaying()){
                playbackAction(1);
                pauseMedia();

            }
            else{
                playbackAction(0);
                playMedia();

            }
        } else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_UPDATE_REPEAT")){
            // Only the in-memory flag changes; load_shared_pref reads it from preferences again
            // only in onCreate.
            repeat = playbackAction.getBooleanExtra("repeat" , false);

        }else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_SEEK")){
            process_seek_request(playbackAction);
        }else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_STATUS_UPDATE")){
            process_update_activity_status();
        }else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_STOP_Online")){
            // Only message 8 is sent; playback is left to whatever handles that message.
            sendMessageToActivity(8);
        }else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_STOP_SELF_Online")){
            stopSelf() ;
        }else if (actionString.equalsIgnoreCase("com.allevia.quran.ACTION_WEBLINKCHANGE")){
            //update your web link
            Web_link = playbackAction.getStringExtra("Web_link");
            RecitesServer = playbackAction.getStringExtra("RecitesServer");
            Suralist = playbackAction.getStringExtra("Suralist");
            SDPath = playbackAction.getStringExtra("SDPath");
            Web_link = playbackAction.getStringExtra("Web_link");
            songManager= new SongsManager();
            songsList = songManager
                    .getPlayList(this ,RecitesServer  , Suralist , SDPath , Web_link);

            process_play_request();
        }else {
            // Actions not matched above, compared without regard to case, are handed to the
            // session's media button handling.
            MediaButtonReceiver.handleIntent(mediaSession, playbackAction);
        }
    }

    /**
     * Does nothing when no player exists. Otherwise it sends 1 (with position and duration) or 0,
     * and refreshes the metadata.
     */
    public final void process_update_activity_status() {
        //send
        if (mediaPlayer == null) return;
        if(!isPlaying()){
            sendMessageToActivity(1);
        }
        else {
            sendMessageToActivity(0);
        }
        updateMetaData();

    }

    public final void process_seek_request(Intent playbackAction) {
        // The default, used when the extra is missing, is mCurrentPosition, which is held in
        // seconds.
        int seekPosition = playbackAction.getIntExtra("seekPosition", mCurrentPosition);
        if (mediaPlayer == null) return;
        // The position is stored first so that, when paused, resumeMedia seeks to it right after
        // start.
        resumePosition = seekPosition;
        if (isPlaying()) {
            mediaPlayer.seekTo(seekPosition);
        }else  resumeMedia();
    }

    public final void process_play_request() {
        resumeMedia();
    }

    //--------------------- notification and service methods----------------------
    public final void updateNotification() {

        // The title is refreshed from the current index. If that throws, the playlist is rebuilt
        // only when it is null or empty, for example after the fields were restored while the list
        // was lost.
        try{
            notification_title = songsList.get(currentSongIndex).get("songTitle");
        }catch (Exception e){
            //recover the song manaager
            if (songsList == null || songsList.size() == 0) {
                songManager = new SongsManager();
                FirebaseCrashlytics.getInstance().log(" c_q_online RecitesServer "+RecitesServer);
                FirebaseCrashlytics.getInstance().log(" c_q_online currentSongIndex " + currentSongIndex);
                FirebaseCrashlytics.getInstance().log(" c_q_online SDPath " + SDPath);
                FirebaseCrashlytics.getInstance().log(" c_q_online Web_link " + Web_link);
                songsList = songManager.getPlayList(this, RecitesServer, Suralist, SDPath, Web_link);
                notification_title = songsList.get(currentSongIndex).get("songTitle");
            }
        }

        // The builder exists only after setUpAsForeground. The content intent is set again so a
        // tap opens the activity with the current index.
        if (notificationBuilder != null) {

            notificationBuilder.setContentText(notification_title).setContentIntent(getNotificationPendingIntent());
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get it.
     * Every message carries service_type and songTitle, and types 0, 1 and 2 add the extras below.
     */
    public final void sendMessageToActivity(int type) {
        Intent intent = new Intent("from_service_to_activity");
        intent.putExtra("service_type",type);
        intent.putExtra("songTitle", notification_title);

        if (type == 0){
            intent.putExtra("playing", true);
        }else if ( type == 1){
            try {
                // mediaPlayer may be null here, for example when 1 comes after a release; the
                // exception is swallowed and the last known position is sent.
                mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
            }catch (Exception ignored){}
            intent.putExtra("playing", false);
            intent.putExtra("mediaDuration", mediaDuration);
            intent.putExtra("mediaPosition", mCurrentPosition);
        }else if ( type == 2){
            intent.putExtra("mediaDuration", mediaDuration);
            intent.putExtra("mediaPosition", mCurrentPosition);
        }
        // Broadcast the Intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Only MODE_IN_CALL counts, so other audio modes such as MODE_IN_COMMUNICATION do not block
     * playback.
     */
    public final boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() ==  AudioManager.MODE_IN_CALL;

    }

    /**
     * The icon is decoded once per instance. If decoding fails, mNotificationIcon stays null and
     * both notification builders skip setLargeIcon.
     */
    public final void prepare_notification_icon(){
        if (mNotificationIcon == null) {
            try{
                Bitmap originalIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                mNotificationIcon = Bitmap.createScaledBitmap(originalIcon, originalIcon.getWidth(), originalIcon.getHeight(), true);

            }catch (Exception |OutOfMemoryError e){
                //no large icon come with the notification
            }
        }

    }

    /**
     * Returns false for a null player and also when isPlaying throws, such as on a player in an
     * invalid state.
     */
    public final boolean isPlaying(){
        boolean playing = false ;
        try{
            if (mediaPlayer != null){
                playing = mediaPlayer.isPlaying() ;
            }
        }catch (Exception ignored){}

        return  playing ;

    }


    //Become noisy broadcast receiver
    public class NoisyAudioStreamReceiver extends BroadcastReceiver {
        private NoisyAudioStreamReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // pauseMedia has no effect when nothing is playing, but message 4 is still sent.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

                //pause the playabck
                pauseMedia();
                //inform the activity

                sendMessageToActivity(4);


            }
        }
    }

    /**
     * Lets a component bound in the same process call this service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public c_q_online getService() {
            return c_q_online.this;
        }
    }


    /**
     * Defaults when no value is stored: Shuffle true, repeat false, loop false.
     */
    public final void load_shared_pref(){
        //Shuffle button
        Shuffle = preferences.getBoolean("Shuffle"  , true);
        repeat = preferences.getBoolean("repeat", false) ;
        loop = preferences.getBoolean("loop", false);
    }

    /**
     * Each call posts a new runnable, and every runnable reposts itself every 1000 ms until
     * remove_handler clears the queue.
     */
    public final void check_handler(){
        if (handler == null)
        handler = new Handler();

        handler.post(new Runnable() {
            public void run() {
                // While the activity is hidden or playback is paused, the runnable keeps
                // rescheduling but sends nothing. For example, a position of 65400 ms is sent as
                // 65.
                if( mediaPlayer != null && App.isActivityVisible() && isPlaying()) {

                    mCurrentPosition = mediaPlayer.getCurrentPosition()  /1000;

                    sendMessageToActivity(2);

                }
                //send the playback progression to the activity every second
                handler.postDelayed(this, 1000);
            }
        });

    }

    //Build notifications to be used when you run as a foreground service
    public final void setUpAsForeground() {
        Context context = getApplicationContext();

        // playbackAction(1) is created once here and used for the pause button below.
        PendingIntent pendingPauseIntent = playbackAction(1);
        PendingIntent pendingIntent = getNotificationPendingIntent();


        // Actions are added in the order previous icon, pause, next icon, stop, and
        // setShowActionsInCompactView(0, 1, 2) shows the first three when collapsed.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(context, "com.allevia.quran");
            notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(pendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_skip_previous_black_18dp, "", playbackAction(2))
                    .addAction(R.drawable.ic_pause_black_18dp, "", pendingPauseIntent)
                    .addAction(R.drawable.ic_skip_next_black_18dp, "", playbackAction(3))
                    .addAction(R.drawable.ic_stop_black_18dp, "", playbackAction(4))
                    .setShowWhen(false)
                    .setWhen(0)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mediaSession.getSessionToken()));
        }

        if (mNotificationIcon != null)
            notificationBuilder.setLargeIcon(mNotificationIcon);

        notificationBuilder.setTicker(getString(R.string.app_name));
        notificationBuilder.setContentText(notification_title);

        // Calling startForeground again with the same id replaces the earlier notification.
        // isSetupAsForeground lets resumeMedia skip this while already in the foreground.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
        isSetupAsForeground = true;

    }

    //notification for paused time
    public final void pauseNotification() {
        // The same id is notified with the paused layout, so the service stays in the foreground
        // with a play button showing instead of pause.
        notificationManager.notify(NOTIFICATION_ID, getPausedNotificationBuilder().build());
    }

    public final NotificationCompat.Builder getPausedNotificationBuilder() {
        Context context = getApplicationContext();

        PendingIntent pendingIntent = getNotificationPendingIntent();

        PendingIntent pendingPlayIntent = playbackAction(0);

        // The paused layout has only play and stop, and both appear in the compact view.
        if (pausedNotificationBuilder == null) {
            pausedNotificationBuilder = new NotificationCompat.Builder(context, "com.allevia.quran");
            pausedNotificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(pendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(android.R.drawable.ic_media_play, "", pendingPlayIntent)
                    .addAction(R.drawable.ic_stop_black_18dp, "", playbackAction(4))
                    .setShowWhen(false)
                    .setWhen(0)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1)
                            .setMediaSession(mediaSession.getSessionToken()));
        }

        if (mNotificationIcon != null)
            pausedNotificationBuilder.setLargeIcon(mNotificationIcon);

        pausedNotificationBuilder.setContentText(notification_title);

        return pausedNotificationBuilder;
    }

    public final PendingIntent getNotificationPendingIntent() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, b_q_online.class);
        // The player opens on what plays.
        intent.putExtra("RecitesServer", RecitesServer).putExtra("Suralist", Suralist).putExtra("SDPath", SDPath)
                .putExtra("Web_link", Web_link).putExtra("RecitesAYA", currentSongIndex);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each call, so existing notifications open the latest index.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final void setupNotificationChannel() {
        CharSequence name = getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel("com.allevia.quran", name, NotificationManager.IMPORTANCE_LOW);
        // A null sound together with IMPORTANCE_LOW keeps updates on this channel silent.
        channel.setSound(null, null);
        // The lookup uses the app name as the channel id while the channel is made with id
        // "com.allevia.quran", so createNotificationChannel runs each time; recreating an
        // existing channel does not change it.
        if (notificationManager.getNotificationChannel(name.toString()) == null) {
            notificationManager.createNotificationChannel(channel);
        }

    }

    public final void setState(int playing_state) {
        // The position is read only while playing, so every PAUSED state is reported at position
        // 0, since pauseMedia sets the state after pausing.
        long position = 0;
        //use the current position only while the media player exists and is playing
        if (mediaPlayer != null && !isReleased && (mediaPlayer.isPlaying()))
        {
            position = mediaPlayer.getCurrentPosition();
        }

        // create a playback state builder object to start setting our playback state
        PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();
        //set the playback state of the player
        playbackState.setState(playing_state, position , 1.0f);

        //we need to set the available actions
        playbackState.setActions(PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE|
                PlaybackStateCompat.ACTION_STOP|
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT|
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);

        //set the state to the mediasession
        mediaSession.setPlaybackState(playbackState.build());

    }
    /**
     * currentSongIndex is set before any check, so it holds songIndex even when preparation
     * returns early or fails.
     */
    public final void playSong(int songIndex) {
        try {
            // Play song
            currentSongIndex = songIndex;
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() songIndex is "+songIndex  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() RecitesServer "+RecitesServer  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() Suralist "+Suralist  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() SDPath "+SDPath  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() Web_link " +Web_link);

            // fallbackPath is set only when the list had to be rebuilt; otherwise it stays empty.
            String fallbackPath = "";
            // The playlist is rebuilt only when missing; fallbackPath holds the path from the rebuilt
            // list for use if setDataSource fails below.
            if (songsList == null || songsList.isEmpty()) {
                FirebaseCrashlytics.getInstance().log("C_Q_online playSong() songsLis null or 0 size"  );

                songManager= new SongsManager();
                songsList = songManager.getPlayList(this ,RecitesServer  , Suralist , SDPath , Web_link);
                FirebaseCrashlytics.getInstance().log("C_Q_online playSong() songsLis after initialize" );

                if (songsList != null && songsList.size() != 0){
                    fallbackPath = songsList.get(songIndex).get("songPath");
                }
            }

            //check internet connection
            if (!App.isConnected(this) &&  songsList.get(currentSongIndex).get("songPath").startsWith("http")){
                sendMessageToActivity(13);
                return;
            }



            try {
                FirebaseCrashlytics.getInstance().log("C_Q_online playSong() data source is: "+songsList.get(songIndex).get("songPath") );

                // Creates a player when called directly with none; when called from
                // initMediaPlayer, the player was already created or reset.
                if (mediaPlayer == null) createMediaPlayerIfNeeded();
                mediaPlayer.setDataSource(songsList.get(songIndex).get("songPath"));

            }catch (Exception e){
                FirebaseCrashlytics.getInstance().log("C_Q_online playSong() link exception is: "+e.getMessage() );
                mediaPlayer.setDataSource(fallbackPath);

            }


            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() before prepare songIndex is "+songIndex  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() before prepare RecitesServer "+RecitesServer  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() before prepare Suralist "+Suralist  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() before prepare SDPath "+SDPath  );
            FirebaseCrashlytics.getInstance().log("C_Q_online playSong() before prepare Web_link " +Web_link);

            // prepareAsync returns at once. onPrepared later calls playMedia, and onError handles
            // failures during preparation.
            mediaPlayer.prepareAsync();

            // Displaying Song title
            notification_title  = songsList.get(currentSongIndex).get("songTitle");

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void relaxResources(boolean isStopMedia, boolean dontNeedForeground) {
        // leave the foreground state

        while(dontNeedForeground){

            // Passing true to stopForeground also removes the foreground notification.
            stopForeground(true);
            isSetupAsForeground= false;
            break;
        }

        while (isStopMedia) {
            if (mediaPlayer == null) {
                break;
            }

            try{
                // The player is taken off mediaPlayer at once and reset and released on a new
                // background thread, so code that runs right after makes a new player instead of
                // reusing the old one. The executor ends once that task has run.
                final MediaPlayer releasedPlayer = mediaPlayer;
                mediaPlayer = null;
                isReleased = true;
                ExecutorService releaser = Executors.newSingleThreadExecutor();
                releaser.execute(() -> {
                    // Stop and release the media player
                    releasedPlayer.reset();
                    releasedPlayer.release();
                });
                releaser.shutdown();
            }catch (Exception ignored){

            }

            // The session is made inactive right away, while the release above may not have run
            // yet; playMedia makes it active again.
            mediaSession.setActive(false);
            break;

        }

        // we can also release the Wifi lock, if we're holding it
        if (wifiLock.isHeld()) wifiLock.release();

    }
}
