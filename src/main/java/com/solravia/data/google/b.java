package com.solravia.data.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The offline player: plays the suras of the list it was opened from (all 114, or one favourite group) from the
 * main expansion file, on the online player's screen (playerdialog). STREAM1 is the 1-based sura to start with,
 * saved_media_position where to start in it. The sura and the position reached are stored as saved_audio_index
 * (1-based) and saved_media_position for the list to resume them. Result 1 goes back to the list, result 2 (the
 * online player has started) closes the list too.
 */
public class b extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public MediaPlayer mediaPlayer;
    /** The 0-based suras of the list, in order, and the place of the one playing. */
    public final ArrayList<Integer> suras = new ArrayList<>();
    public int current;
    public int resumePosition;
    public boolean Shuffle, loop, repeat;
    public SharedPreferences preferences;
    public ImageView btnplay, btnrpeat;
    public SeekBar seekBar;
    public TextView title, currentTime, duration;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTime.setText(time(mediaPlayer.getCurrentPosition()));
            }
            handler.postDelayed(this, 1000);
        }
    };
    public final BroadcastReceiver finish_activity_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            b.this.setResult(2, new Intent());
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerdialog);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The same settings as the online player (c_q_online).
        Shuffle = preferences.getBoolean("Shuffle", true);
        loop = preferences.getBoolean("loop", false);
        Intent intent = getIntent();
        if (intent.getIntExtra("newGroupID", 0) == 0) {
            for (int i = 0; i < 114; i++) suras.add(i);
        } else {
            String[] group = new Gson().fromJson(preferences.getString("favoriteGroups"
                    + intent.getStringExtra("SelectedItem"), null), String[].class);
            if (group != null) for (String s : group) suras.add(Integer.parseInt(s));
        }
        current = Math.max(0, suras.indexOf(intent.getIntExtra("STREAM1", 1) - 1));
        resumePosition = intent.getIntExtra("saved_media_position", 0);

        title = findViewById(R.id.title);
        currentTime = findViewById(R.id.currentTime);
        duration = findViewById(R.id.duration);
        seekBar = findViewById(R.id.seekBar);
        btnplay = findViewById(R.id.btnplay);
        btnrpeat = findViewById(R.id.btnrpeat);
        btnplay.setOnClickListener(v -> playPause());
        // As in the online player (b_q_online), the view btnprev skips forward and btnnext back.
        findViewById(R.id.btnprev).setOnClickListener(v -> skipToNext());
        findViewById(R.id.btnnext).setOnClickListener(v -> skipToPrevious());
        findViewById(R.id.btnstop).setOnClickListener(v -> onBackPressed());
        btnrpeat.setOnClickListener(v -> {
            repeat = !repeat;
            btnrpeat.setImageResource(repeat ? R.drawable.ic_repeat_on : R.drawable.ic_repeat_off);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int position, boolean fromUser) {
                if (fromUser && mediaPlayer != null) mediaPlayer.seekTo(position);
            }

            public void onStartTrackingTouch(SeekBar s) {
            }

            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finish_activity_offline, new IntentFilter("finish_activity_offline_action"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finish_activity_offline, new IntentFilter("finish_activity_offline_action"));
        }
        playSong();
    }

    /** Plays the current sura's NNN.mp3 from the expansion file, from resumePosition. */
    public final void playSong() {
        release();
        int sura = suras.get(current);
        title.setText(getResources().getStringArray(R.array.Suarnames_english)[sura] + " - "
                + getResources().getStringArray(R.array.Suarnames)[sura]);
        preferences.edit().putInt("saved_audio_index", sura + 1).commit();
        try {
            AssetFileDescriptor afd = APKExpansionSupport.getAPKExpansionZipFile(this, 1, 1)
                    .getAssetFileDescriptor(String.format(Locale.US, "%03d.mp3", sura + 1));
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, R.string.media_files_deleded_or_not_found, Toast.LENGTH_LONG).show();
            setResult(1, new Intent());
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        seekBar.setMax(mp.getDuration());
        duration.setText(time(mp.getDuration()));
        mp.seekTo(resumePosition);
        resumePosition = 0;
        mp.start();
        btnplay.setImageResource(R.drawable.ic_pause_black_18dp);
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    /** As the online player: repeat plays the sura again, otherwise Shuffle goes on to the next one. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
        if (repeat) {
            playSong();
        } else if (Shuffle) {
            skipToNext();
        }
    }

    public final void playPause() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
        } else {
            mediaPlayer.start();
            btnplay.setImageResource(R.drawable.ic_pause_black_18dp);
        }
    }

    /** The next sura of the list; after the last one, the first only when loop is on. */
    public final void skipToNext() {
        if (current < suras.size() - 1) {
            current++;
            playSong();
        } else if (loop) {
            current = 0;
            playSong();
        }
    }

    /** The previous sura of the list; before the first one, the last only when loop is on. */
    public final void skipToPrevious() {
        if (current > 0) {
            current--;
            playSong();
        } else if (loop) {
            current = suras.size() - 1;
            playSong();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(1, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            preferences.edit().putInt("saved_media_position", mediaPlayer.getCurrentPosition()).commit();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(finish_activity_offline);
        release();
        super.onDestroy();
    }

    public final void release() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static String time(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
