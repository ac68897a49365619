/*
 * Binds a list of Product entries to rows of item_azkar_muslem, each showing the product's name
 * and a tap counter. The counter counts down from the product's counter value while a progress bar
 * fills. The vibration flag is fixed when the adapter is built, so HisnMuslemListActivity creates
 * a new adapter whenever that setting changes. Each row also has buttons that share the name as
 * plain text, send it to one package, or copy it to the clipboard.
 */
package com.allevia.quran.hisn_muslim;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevia.khalifa.R;
import com.allevia.quran.werd.model.Product;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class HisnMuslemAdapter extends BaseAdapter {
    public Context mContext;
    public List<Product> mProductList;
    /**
     * Read on every counter tap; because it is final, a changed setting needs a new adapter.
     */
    public final boolean daily_vibrate_mode_status;

    public HisnMuslemAdapter(Context mContext, List<Product> mProductList, boolean daily_vibrate_mode_status){
        this.mContext = mContext;
        this.mProductList = mProductList;
        this.daily_vibrate_mode_status = daily_vibrate_mode_status;
    }

    @Override
    public int getCount() {
        return mProductList.size();
    }

    @Override
    public Object getItem(int i) {
        return mProductList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the product's own id, not its position in the list.
        return mProductList.get(i).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The recycled view passed in is not used and a fresh row is inflated on every call, so a
        // row's count starts over whenever the list rebuilds that row.
        View v = View.inflate(mContext,R.layout.item_azkar_muslem, null);
        final TextView tvName = v.findViewById(R.id.tv_product_name);
        tvName.setText(mProductList.get(position).getName());
        v.setTag(mProductList.get(position).getId());
        final TextView tvCounter = v.findViewById(R.id.tv_counter);
        tvCounter.setText(""+mProductList.get(position).getCounter());
        v.setTag(mProductList.get(position).getId());

        final ProgressBar progressBar = v.findViewById(R.id.barTimer);
        // The bar's maximum equals the starting count and each tap adds one step, so for a counter
        // of 3 the bar is full after three taps.
        progressBar.setMax(mProductList.get(position).getCounter());
        progressBar.setProgress(0);
        v.setTag(mProductList.get(position).getId());

        // The font is loaded from assets each time a row is built, then applied to both text
        // views.
        Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),"fonts/dinnext.otf");
        tvName.setTypeface(tf);
        tvCounter.setTypeface(tf);

        tvCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Vibrates for 100 ms on each tap when the flag is on.
                if (daily_vibrate_mode_status) {
                    Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }

                progressBar.setProgress(progressBar.getProgress() + 1);

                // The count is parsed back from the text, so the TextView is the only store of it.
                // With a counter of 3, taps take the text from 3 to 2, 1 and 0 while progress goes
                // 1, 2, 3. The next tap finds 0 and resets the text to 3 and progress to 0.
                if (Integer.parseInt(tvCounter.getText().toString()) == 0){
                    progressBar.setProgress(0);
                    tvCounter.setText("" + mProductList.get(position).getCounter());
                }
                else
                    tvCounter.setText("" + (Integer.parseInt(tvCounter.getText().toString())-1));
            }
        });

        final Button share = v.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // The message is the name, a blank line, the app name and a store-listing link
                // built from this app's package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,tvName.getText()+"\n\n"+view.getContext().getString(R.string.app_name)+
                        "\nhttps://play.google.com/store/apps/details?id="+view.getContext().getPackageName());
                view.getContext().startActivity(Intent.createChooser(sharingIntent,  view.getContext().getString(R.string.App_Sharing)));
            }
        });

        Button whatsapp = v.findViewById(R.id.whatsapp);
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent();
                // Restricting the intent to one package means the chooser offers only that
                // package's matching activities.
                sharingIntent.setPackage("com.whatsapp");
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra(Intent.EXTRA_TEXT,tvName.getText()+"\n\n"+view.getContext().getString(R.string.app_name)+
                        "\nhttps://play.google.com/store/apps/details?id="+view.getContext().getPackageName());

                view.getContext().startActivity(Intent.createChooser(sharingIntent,  view.getContext().getString(R.string.App_Sharing)));
            }
        });

        Button copy = v.findViewById(R.id.copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard =  (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the name, without the app name and link that sharing adds; the
                // Snackbar is anchored to the share button of the same row.
                clipboard.setText(tvName.getText());
                Snackbar.make(share,view.getContext().getString(R.string.copied), Snackbar.LENGTH_LONG).show();
            }
        });
        return v;
    }
}
