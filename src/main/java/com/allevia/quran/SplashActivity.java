/*
 * Decides where the app starts. A first launch goes straight to WelcomeActivity. Otherwise, unless
 * this is a repeat launcher start on an existing task, the splash reads its settings, may start an
 * image load and shows the version. A background thread then waits and opens MainActivity.
 */
package com.allevia.quran;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;

public class SplashActivity extends AppCompatActivity {
	
    public String splash_congrat_url = "";
    public boolean use_splash_congrat = false;

	/**
	 * The wait in milliseconds used by Load_main_activity. It is replaced by the stored
	 * splash_timer value only when setUpViews starts the image load.
	 */
	public int SPLASH_DURATION = 1000;
	public int new_SPLASH_DURATION = 1000;
	public TextView help_version_title;
    public ExtraPreferenceManager prefManager;

	public ImageLoadTask Imgtask;
	public SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try{
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}catch (Exception e){}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

        // Checking for first time launch
        prefManager = new ExtraPreferenceManager(this);
        if (prefManager.isFirstTimeLaunch()) {
            launchWelcomeScreen();
        }else{
        	// A launcher MAIN intent that arrives when this activity is not the task root means
        	// the app's task already exists. The splash then closes without opening anything.
        	if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
        	open_splash();
        }
    }


	public final void launchWelcomeScreen() {
		Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	public final void open_splash() {
		setUpViews();
		Load_main_activity();
	}

	public final void setUpViews() {

		loadSavedPreferences();

		ImageView imageView = findViewById(R.id.image_v);
		
		// Both the stored flag (default true) and App.isConnected must hold before the image task
		// is created. Otherwise Imgtask stays null and the one-second default wait stays in
		// effect.
		if (use_splash_congrat  && App.isConnected(SplashActivity.this)) {
			Imgtask = new ImageLoadTask(splash_congrat_url,imageView);
			SPLASH_DURATION=new_SPLASH_DURATION;
			Imgtask.execute();
		}
		
        try {
            help_version_title = findViewById(R.id.help_version_title);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            help_version_title.setText(" V" + pInfo.versionName);
        } catch (Exception e) {
        }
		
	}

	@Override
	public void onStop() {
		super.onStop();
	
	}

	@Override
	public void onDestroy() {
		// Imgtask is null when no image load was started. The catch handles that case as well as
		// any failure from cancel.
		try{
			//Stop task on destroy
			Imgtask.cancel(true);
			}catch(Exception e){}
		
		super.onDestroy();
	}
	
	
	public final void Load_main_activity() {
		Thread splash_background = new Thread() {
			public void run() {
				try {
					int waited = 0;
					// Sleeps in 100 ms steps until at least SPLASH_DURATION has passed, so the
					// wait rounds up to a whole step. A value of 250 gives three sleeps, about 300
					// ms, and zero or a negative value gives no wait.
					while (waited < SPLASH_DURATION) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// an interrupted wait still opens the main activity
				} finally {
					// In finally, so MainActivity opens even when the wait is interrupted, unless
					// the splash was closed meanwhile; it is started from this background thread.
					if (!isFinishing()) {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		};
		splash_background.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		
	}
	


	public final void loadSavedPreferences() {

		try{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults apply to keys never written. If an exception is thrown, the fields keep the
			// values from their declarations.
			use_splash_congrat = sharedPreferences.getBoolean("use_splash_congrat", true);
			splash_congrat_url = sharedPreferences.getString("splash_congrat_url", "");
			new_SPLASH_DURATION= sharedPreferences.getInt("splash_timer", 1000);
		}catch(Exception e){
			
		}
		
	}
	
	

}
