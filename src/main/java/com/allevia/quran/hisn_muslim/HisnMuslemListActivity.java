/*
 * Lists the entries of one category. The "code" extra picks both the title from azkar_title at
 * index code-1 and the rows that DatabaseHelper.getListProduct returns. The rows are shown through
 * HisnMuslemAdapter in a JazzyListView with a slide-in effect. The bundled azkar.sqlite asset is
 * first copied over the app's database file, and the list and the vibration switch handler are set
 * up only when that copy succeeds.
 */
package com.allevia.quran.hisn_muslim;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.database.DatabaseHelper;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.werd.model.Product;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.SlideInEffect;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HisnMuslemListActivity extends Activity {
    public SharedPreferences preferences;
    public TextView noData;
    public boolean daily_vibrate_mode_status;
    public JazzyListView lvProduct;
    public int code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azkaar_list);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            // Without extras, code stays 0; the title lookup below needs code to be between 1 and
            // the length of the array.
            code = extras.getInt("code");
        }

        String[] titles = getResources().getStringArray(R.array.azkar_title);
        ((TextView)findViewById(R.id.hisn_title)).setText(titles[code-1]);

        findViewById(R.id.daily_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        daily_vibrate_mode_status = PreferenceUtil.get_daily_vibrate_mode_status(this);
        SwitchCompat vibrate_mode = findViewById(R.id.vibrate_mode);
        vibrate_mode.setChecked(daily_vibrate_mode_status);

        noData=findViewById(R.id.noData);
        lvProduct = findViewById(R.id.listview_product);
        DatabaseHelper db = new DatabaseHelper(this);
        db.getReadableDatabase();
        db.close();

        boolean success = copyDatabase(HisnMuslemListActivity.this);
        if(success) {
            // This same list instance is handed to every later adapter, so the switch handler
            // rebuilds the rows without another query.
            List<Product> list = db.getListProduct(code);
            final HisnMuslemAdapter adapter = new HisnMuslemAdapter(HisnMuslemListActivity.this, list, daily_vibrate_mode_status);
            lvProduct.setAdapter(adapter);
            lvProduct.setTransitionEffect(new SlideInEffect());
            registerForContextMenu(lvProduct);
            // The query runs a second time here, only to decide whether the noData view is shown.
            if (db.getListProduct(code).size() < 1) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }

            vibrate_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The field and the stored preference are updated together, and the list gets
                    // a new adapter because HisnMuslemAdapter keeps the flag as a final field.
                    daily_vibrate_mode_status = isChecked;
                    PreferenceUtil.set_daily_vibrate_mode_status(HisnMuslemListActivity.this,isChecked);
                    lvProduct.setAdapter(new HisnMuslemAdapter(HisnMuslemListActivity.this, list, daily_vibrate_mode_status));
                    synchronized (lvProduct) {
                        lvProduct.notify();
                    }
                }
            });
        }
    }

    // Copies the bundled azkar database from the assets into the app's databases directory.
    public final boolean copyDatabase(Context context) {
        // The databases path of this user and profile, as getDatabasePath gives it; this path has to
        // be where DatabaseHelper opens the file.
        String outFileName = context.getDatabasePath("azkar.sqlite").getPath();
        // Try-with-resources closes both streams even when a read or write throws. Any exception
        // is printed and turns into false, which leaves the list without an adapter.
        try (InputStream inputStream = context.getAssets().open("azkar.sqlite");
             OutputStream outputStream = new FileOutputStream(outFileName)) {
            byte[] buff = new byte[1024];
            int length = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream; a 5,000-byte
            // asset takes four full reads and then one read of 904 bytes.
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
