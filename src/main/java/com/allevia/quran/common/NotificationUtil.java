/*
 * Schedules repeating reminder broadcasts, posts the reminder notification and plays its sound.
 * setupRepeatedNotifications cancels any earlier alarm and sets a new one starting at today's
 * midnight, with an interval picked from a radio-button id. Each alarm targets AutoAzkarReceiver
 * through newAlarmIntent. showNotification posts a silent notification on the channel built by
 * createChannels, then uses the ringer and audio state to decide whether play sounds the bundled
 * file. All notifications share id 0, which CancelNotification removes.
 */
package com.allevia.quran.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;

import java.util.Calendar;

public class NotificationUtil
{

  public static void setupRepeatedNotifications( Context context, int intervalId )
  {

    AlarmManager alarmManager = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
    // This uses the same context, request code 0 and Intent as the PendingIntent used below, so it
    // matches and cancels the alarm set by an earlier call. If no case matches intervalId, the alarm
    // simply stays cancelled.
    alarmManager.cancel( newAlarmIntent( context, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
    Calendar startCal = newCalendar();

    long timeBetweenAlarms;

    switch( intervalId )
    {
      case R.id.rdb_1: // 1H
        timeBetweenAlarms = 3600000; // 1000 millis * 60 seconds * 60 minutes = 1 hour
        alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), timeBetweenAlarms, newAlarmIntent( context, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
        break;

      case R.id.rdb_3: // 3H
        // 3600000 * 3 = 10800000 ms, which fits in an int and is widened to long on assignment.
        timeBetweenAlarms = (3600000 * 3); // 3 hours
        alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), timeBetweenAlarms, newAlarmIntent( context, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
        break;

      case R.id.rdb_6: // 6H
        timeBetweenAlarms = (3600000 * 6); // 6 hours
        alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), timeBetweenAlarms, newAlarmIntent( context, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
        break;

      case R.id.rdb_30: // 30 minute
        timeBetweenAlarms = 1800000; // 1000 millis * 60 seconds * 30 minutes
        alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), timeBetweenAlarms, newAlarmIntent( context, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
        break;


    }
  }

  public static Calendar newCalendar()
  {
    // Gives today's date at 00:00:00 local time. Since that is normally in the past, the first
    // alarm is due at once and later ones follow at the chosen interval counted from midnight.
    Calendar startCal = Calendar.getInstance();
    startCal.set( Calendar.HOUR_OF_DAY, 0 );
    startCal.set( Calendar.MINUTE, 0 );
    startCal.set( Calendar.SECOND, 0 );
    return startCal;
  }

  public static PendingIntent newAlarmIntent( Context context, int flag )
  {
    // Request code 0 and an identical Intent make every call address the same PendingIntent, which
    // is what lets cancel find the scheduled alarm.
    return PendingIntent.getBroadcast( context, 0, new Intent( context, AutoAzkarReceiver.class ), flag );
  }



  public static void showNotification( Context context, String body )
  {


    NotificationManager notificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
      // Channels exist only from API 26, and a notification posted there needs its channel first.
      // Creating a channel again with the same ID is harmless.
      createChannels( notificationManager );
    }

    // setSilent keeps the notification itself quiet, so the sound is decided by this method alone.
    NotificationCompat.Builder builder = new NotificationCompat.Builder( context, ID ).setSmallIcon( R.mipmap.ic_launcher ).setContentTitle( context.getString( R.string.app_name ) ).setSilent( true )
            .setContentText(body);

    Intent notificationIntent = new Intent( context, MainActivity.class );

    PendingIntent pi = PendingIntent.getActivity( context, 0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);



    builder.setContentIntent( pi);



    notificationManager.notify( 0, builder.build() );
    AudioManager am = ( AudioManager ) context.getSystemService( Context.AUDIO_SERVICE );
    // With a call or music playing and a normal ringer, nothing plays. In silent or vibrate mode
    // with the silent-remind setting on, salle.mp3 plays. In silent or vibrate mode with that
    // setting off, only a key click sounds at half volume. Any other state plays salle.mp3.
    if( isCallActive( am ) || isSilent( am ) )
    {
      if( isSilent( am ) && PreferenceUtil.getPrefRemind_silent_Status( context ) )
        play( context, "salle.mp3" );
      else if( isSilent( am ) && !PreferenceUtil.getPrefRemind_silent_Status( context ) )
        am.playSoundEffect( AudioManager.FX_KEY_CLICK, 0.5f );
      return;
    }
    play( context, "salle.mp3" );
  }

  public static void play( Context c, String assetfile )
  {
    MediaPlayer mp = new MediaPlayer();
    try
    {
      if( mp.isPlaying() )
      {
        mp.stop();
        mp.release();
        mp = new MediaPlayer();
      }
      AssetManager am = c.getAssets();
      // The descriptor carries an offset and length because the asset may sit inside the package
      // file. It is closed once the data source has been set.
      AssetFileDescriptor afd = am.openFd( assetfile );
      mp.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
      afd.close();
      mp.prepare();
      mp.setVolume( 1f, 1f );
      mp.setLooping( false );
      // The player is released once the sound has played.
      mp.setOnCompletionListener( MediaPlayer::release );
      mp.start();
    }
    catch( Exception e )
    {
      // Any failure, such as a missing or compressed asset, is printed, the player is released
      // and the call returns without sound.
      e.printStackTrace();
      mp.release();
    }
  }

  public static final String ID = "com.allevia.quran.azkar.ANDROID";
  public static void createChannels( NotificationManager notificationManager )
  {
    CharSequence name = "ANDROID CHANNEL";
    NotificationChannel channelOne = new NotificationChannel( ID, name, NotificationManager.IMPORTANCE_MIN );
    channelOne.enableLights( true );
    channelOne.enableVibration( true );
    channelOne.setLightColor( Color.GREEN );
    channelOne.setLockscreenVisibility( Notification.VISIBILITY_PRIVATE );
    notificationManager.createNotificationChannel(channelOne);
  }


  public static boolean isCallActive( AudioManager manager )
  {
    // Music playback counts as busy too, so under a normal ringer a reminder stays quiet while
    // audio is playing.
    return manager.getMode() == AudioManager.MODE_IN_CALL || manager.isMusicActive();
  }

  public static boolean isSilent( AudioManager manager )
  {

    return manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;

  }

  public static void CancelNotification( Context context )
  {
    try
    {
      NotificationManager mNotificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
      // Id 0 matches the id used by showNotification, so this removes the current reminder. Any
      // exception is ignored.
      mNotificationManager.cancel( 0 );
    }
    catch( Exception e )
    {

    }
  }
}
