/*
 * Shows a title, message and optional image passed as intent extras, lets the user share the
 * message or replace it with a translation fetched over HTTP, and keeps an ad helper in step with
 * the lifecycle. onCreate applies the locale, inflates the layout, binds views through
 * init_buttons and fills them; without extras it just leaves. LoadPictureTask downloads img_url
 * off the main thread and sizes the image from the header's measured size. TranslateTask hides the
 * message behind a loading animation while it requests, then shows the "result" field of the JSON
 * reply. The back button, system back and the no-extras case each start another activity when this
 * one is the task root, then finish.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.util.h;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationActivity extends Activity {
	/**
	 * title and message keep the extras as received; message stays the Arabic source text that
	 * every translate button encodes, even after hadith_message shows a translation.
	 */
	public String title, message;
	public TextView hadith_title,hadith_message;
	public LottieAnimationView hadith_googl_translate;
	public ImageView hadith_image;
	/**
	 * Starts empty but is overwritten by the extra, which is null when the intent has no
	 * "img_url".
	 */
	public String img_url="";
	public ClassAds classAds;
    @Override
    public void onCreate(Bundle savedInstanceState) {
// Runs before super.onCreate and setContentView so the inflated layout and strings use the chosen
// locale and layout direction.
refreshLocale(this,true);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.hadith);
        classAds = new ClassAds();
		// classAds is created here and driven later by onPause, onResume and onDestroy.
		classAds.mobileAds(NotificationActivity.this);
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
            title = extras.getString("title");

            message = extras.getString("message");
            img_url = extras.getString("img_url");
            
            // Must run before the setText calls, because it is what assigns hadith_title and
            // hadith_message.
            init_buttons();
            hadith_title.setText(title);
            hadith_message.setText(message);
            // The image is fetched only for a non-empty URL; otherwise hadith_image keeps whatever
            // visibility the layout gives it.
            if(img_url!=null && !img_url.isEmpty()) {
				load_notification_image();
			}
           
        }
        else
        {
            // With no extras there is nothing to show; if this is the only activity in its task,
            // SplashActivity is started first so the app does not simply close, and finish runs
            // either way.
            if(isTaskRoot())
            {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
        }
    }

	/**
	 * Non-static inner class: it reads img_url and hadith_image from the enclosing activity rather
	 * than from its execute arguments.
	 */
	public class LoadPictureTask extends AsyncTask<String, Void, Bitmap> {
		public Context ctx;
		
		public LoadPictureTask(Context context)
		{
			this.ctx = context;
		}
		
		@Override
		public Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			 URL url;
			try {
				if(img_url==null)
					return null;
				url = new URL(img_url);
				 HttpURLConnection conn= (HttpURLConnection)url.openConnection();
				try {
		            // 75000 ms gives 75 seconds each for connecting and for reading.
		            conn.setConnectTimeout(75000);
		            conn.setReadTimeout(75000);
		            conn.setDoInput(true);
		            conn.connect();
		            InputStream is = conn.getInputStream();
		             bm = BitmapFactory.decodeStream(is);
		             is.close();
				} finally {
					conn.disconnect();
				}
			} catch (IOException e) {
				
			} 
			return bm;
		}
		
		@Override
		public void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			// A failed download leaves the image view untouched.
			if(result==null)
				return;
			try {
			final RelativeLayout header_layout = findViewById(R.id.header_layout);
			// post defers the sizing until after layout, so getWidth and getHeight return measured
			// sizes instead of 0.
			header_layout.post(new Runnable() {
				public void run() {
					
				int layoutWidth = header_layout.getWidth();
				int layoutHeight = header_layout.getHeight();
				
				// Image takes 90% of header width and 75% of its height with integer truncation,
				// e.g. a 1000x400 px header gives 900x300.
				int imgW = (layoutWidth*90)/100;
				int imgH = (layoutHeight*75)/100;
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgW,imgH );
				hadith_image.setLayoutParams(layoutParams);
				
				hadith_image.setImageBitmap(result);
				hadith_image.setVisibility(View.VISIBLE);
				}
			});
			}catch (Exception e){}
		}
	}
    
	public final void load_notification_image() {
		// No URL is passed; the task reads img_url itself.
		new LoadPictureTask(getApplicationContext()).execute();
	}
    
    public final void init_buttons()
    {
    	hadith_title = findViewById(R.id.hadith_title);
    	hadith_message = findViewById(R.id.hadith_message);
    	
    	ImageView back = findViewById(R.id.hadith_back);
    	hadith_image = findViewById(R.id.hadith_image);
    	Button share = findViewById(R.id.hadith_share);
    	Button translate_en= findViewById(R.id.hadith_translate_en);
    	Button translate_fr= findViewById(R.id.hadith_translate_fr);
    	Button translate_es= findViewById(R.id.hadith_translate_es);
    	Button translate_ru= findViewById(R.id.hadith_translate_ru);
    	Button translate_ur= findViewById(R.id.hadith_translate_ur);
    	Button translate_ind= findViewById(R.id.hadith_translate_ind);
       	hadith_googl_translate = findViewById(R.id.hadith_googl_translate);
       
    	// Handled on touch rather than click; returning false leaves the event unconsumed.
    	back.setOnTouchListener(new View.OnTouchListener() 
		{public boolean onTouch(View v, MotionEvent event)
		{
			if(isTaskRoot())
            {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
			return false;}});
    	
    	share.setOnClickListener(v -> {
			// When the view shows the offline notice, the stored original message is shared
			// instead; otherwise whatever is displayed is shared, which may be a translation.
			if(hadith_message.getText().toString().equals(getString(R.string.no_internet_connection)))
				onshare_message_only(NotificationActivity.this,message,title);
			else
				onshare_message_only(NotificationActivity.this,hadith_message.getText().toString(),title);
		});
    	
    	translate_en.setOnClickListener(v -> {
			// The offline check writes the notice into the message view, which is the text the
			// share button compares against.
			if(!App.isConnected(NotificationActivity.this))
			{
				hadith_message.setText(getString(R.string.no_internet_connection));
				return;
			}
			String enc = "";
			try {
				// The message is URL-encoded so it can be appended as a query value; "utf-8" is a
				// charset every Java runtime supports.
				enc = URLEncoder.encode(message, "utf-8");
			} catch (UnsupportedEncodingException e){e.printStackTrace();}
			try {
				// Request URL is the string returned by h.coco, then the encoded message, then
				// source "ar" and target "en"; an IllegalArgumentException is swallowed so the tap
				// does nothing.
				String url = h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181")+enc+"&sourcelanguage=ar&target=en";
				new TranslateTask().execute(url);
			}catch (IllegalArgumentException e) {}
		});
		
		// Same flow as the English button, with target "fr".
		translate_fr.setOnClickListener(v -> {
			if(!App.isConnected(NotificationActivity.this))
			{
				hadith_message.setText(getString(R.string.no_internet_connection));
				return;
			}
			String enc = "";
			try {
				enc = URLEncoder.encode(message, "utf-8");
			} catch (UnsupportedEncodingException e){e.printStackTrace();}
			try {
				String url = h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181")+enc+"&sourcelanguage=ar&target=fr";
				new TranslateTask().execute(url);
			}catch (IllegalArgumentException e) {}
		});

		// Same flow as the English button, with target "es".
		translate_es.setOnClickListener(v -> {
			if(!App.isConnected(NotificationActivity.this))
			{
				hadith_message.setText(getString(R.string.no_internet_connection));
				return;
			}
			String enc = "";
			try {
				enc = URLEncoder.encode(message, "utf-8");
			} catch (UnsupportedEncodingException e){e.printStackTrace();}
			try {
				String url = h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181")+enc+"&sourcelanguage=ar&target=es";
				new TranslateTask().execute(url);
			}catch (IllegalArgumentException e) {}
		});
		
		// Same flow as the English button, with target "ru".
		translate_ru.setOnClickListener(v -> {
			if(!App.isConnected(NotificationActivity.this))
			{
				hadith_message.setText(getString(R.string.no_internet_connection));
				return;
			}
			String enc = "";
			try {
				enc = URLEncoder.encode(message, "utf-8");
			} catch (UnsupportedEncodingException e){e.printStackTrace();}
			try {
				String url = h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181")+enc+"&sourcelanguage=ar&target=ru";
				new TranslateTask().execute(url);
			}catch (IllegalArgumentException e) {}
		});
		
		// Same flow as the English button, with target "ur".
		translate_ur.setOnClickListener(v -> {
			if(!App.isConnected(NotificationActivity.this))
			{
				hadith_message.setText(getString(R.string.no_internet_connection));
				return;
			}
			String enc = "";
			try {
				enc = URLEncoder.encode(message, "utf-8");
			} catch (UnsupportedEncodingException e){e.printStackTrace();}
			try {
				String url = h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181")+enc+"&sourcelanguage=ar&target=ur";
				new TranslateTask().execute(url);
			}catch (IllegalArgumentException e) {}
		});
		
		// Same flow as the English button; this button sends target "id".
		translate_ind.setOnClickListener(v -> {
			if(!App.isConnected(NotificationActivity.this))
			{
				hadith_message.setText(getString(R.string.no_internet_connection));
				return;
			}
			String enc = "";
			try {
				enc = URLEncoder.encode(message, "utf-8");
			} catch (UnsupportedEncodingException e){e.printStackTrace();}
			try {
				String url = h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181")+enc+"&sourcelanguage=ar&target=id";
				new TranslateTask().execute(url);
			}catch (IllegalArgumentException e) {}
		});
    }

	/**
	 * Mirrors the on-screen back button: MainActivity is started only when this activity is the
	 * task root.
	 */
	public void onBackPressed()
	{
		if(isTaskRoot())
        {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
		finish();
	}

	@Override
	public void onDestroy() {
		try
		{
			// Exceptions from releasing ads are swallowed so super.onDestroy always runs.
			if(classAds!=null)
				classAds.release_ads();
				classAds = null;
		}catch (Exception e){}
		super.onDestroy();
		// Asks the runtime for a garbage collection once the activity is torn down.
		Runtime.getRuntime().gc();
	}
	
	 /**
	  * Sends plain text with the title as subject through a chooser titled with the app name; both
	  * intents get FLAG_ACTIVITY_NEW_TASK so a non-activity context can start them.
	  */
	 public final void onshare_message_only(Context context,String dialog_message,String dialog_title) {
	    	Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, dialog_title);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, dialog_message);
			Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		}

	@Override
	public void onPause() {
		if(classAds!=null)
			classAds.release_COUNTER();
		super.onPause();
	}

	@Override
	public void onResume() {
		// App is told of the resume before super.onResume; ads are resumed after it.
		App.activityResumed();
		super.onResume();
		if(classAds!=null)
			classAds.init_resume();
	}
	
	/**
	 * Runs one GET on the URL given to execute and puts the reply's "result" field into the
	 * message view.
	 */
	public class TranslateTask extends AsyncTask<String, String, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The animation replaces the message until onPostExecute swaps them back.
			hadith_googl_translate.setVisibility(View.VISIBLE);
			hadith_message.setVisibility(View.GONE);
			
		}

		public String doInBackground(String... params) {

			HttpURLConnection connection = null;

			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");

				connection.setUseCaches(false);

			// The body is read line by line with "\n" added after each line, using the platform
			// default charset.
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer sbuf = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				sbuf.append(line + "\n");
			}
			rd.close();
				return sbuf.toString();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			// Reached on any failure; the null result then fails parsing and the message text
			// stays as it was.
			return null;
		}


		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// Visibility is restored before parsing, so the message reappears even when parsing
			// fails.
			hadith_googl_translate.setVisibility(View.GONE);
			hadith_message.setVisibility(View.VISIBLE);

			try {
				JSONObject json = new JSONObject(result);
				String translated_text = json.getString("result");

				// Results under 10 characters become the translation_problem string, e.g. a
				// 2-character reply is replaced.
				if(translated_text.length()<10)
				 translated_text = getString(R.string.translation_problem);

				hadith_message.setText(translated_text);
			}catch (Exception e){}
		}
   	}
	
	/**
	 * With the Arabic preference set, Arabic is forced; otherwise force true falls back to the
	 * system locale and force false changes nothing.
	 */
	public final void refreshLocale(Context ctx, boolean force) {
            Locale current, newLocale;

            final String lang = PreferenceUtil.getArabicPref(NotificationActivity.this)?"ar":null;

            if("ar".equals(lang)) {
                newLocale = new Locale("ar");
            } else if(!force) {
				return;
			} else {
                current = Resources.getSystem().getConfiguration().locale;
                newLocale = current;
            }

            // Applied to the given context and, when different, to the application context, so
            // resources read from either match.
            updateLocale(ctx, newLocale);
            Context appContext = ctx.getApplicationContext();
            if (ctx != appContext)
                updateLocale(appContext, newLocale);
    }
	
	/**
	 * Sets the locale and the matching layout direction (right-to-left for Arabic), then pushes
	 * the configuration into the resources.
	 */
	public final void updateLocale(Context ctx, Locale newLocale) {
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
		config.locale = newLocale;

		config.setLayoutDirection(newLocale);

        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
