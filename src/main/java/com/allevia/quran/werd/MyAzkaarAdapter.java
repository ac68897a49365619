/*
 * Builds one list row per zikr, showing its text, a tap counter with a progress bar, and delete,
 * share, WhatsApp and copy buttons. Each counter tap is saved to the My_Azkar_temp database, so
 * the list activity can restore today's remaining counts. Delete removes the entry from both
 * My_Azkar and My_Azkar_temp, then relaunches MyAzkaarListActivity to rebuild the list. The
 * product list is read by position and is not changed here.
 */
package com.allevia.quran.werd;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.allevia.khalifa.R;
import com.allevia.quran.werd.model.Product;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class MyAzkaarAdapter extends BaseAdapter {

    public final List<Product> mProductList;
    public final Context mContext;

    public MyAzkaarAdapter(Context context, List<Product> productList) {
        mContext = context;
        mProductList = productList;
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
        return mProductList.get(i).getId();

    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is ignored, so no tap
        // state from an earlier row carries over.
        view = View.inflate(mContext, R.layout.item_my_azkar, null);

        final TextView tvName = view.findViewById(R.id.tv_product_name);
        tvName.setText(mProductList.get(position).getName());
        view.setTag(mProductList.get(position).getId());

        final TextView tvCounter = view.findViewById(R.id.tv_counter);
        tvCounter.setText(mProductList.get(position).getCounter() + "");
        view.setTag(mProductList.get(position).getId());

        final ProgressBar progressBar = view.findViewById(R.id.barTimer);
        // The bar's maximum equals the starting count, so each tap fills one step. A count of 3
        // gives a three-step bar.
        progressBar.setMax(mProductList.get(position).getCounter());
        progressBar.setProgress(0);
        view.setTag(mProductList.get(position).getId());

        final Button delete = view.findViewById(R.id.delete);

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rows are matched by name, which the details table keeps UNIQUE, so each file
                // loses at most this one entry.
                SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(v.getContext()
                        .getApplicationContext(), "My_Azkar");
                SQLiteDatabaseHandler tempDb = new SQLiteDatabaseHandler(v.getContext()
                        .getApplicationContext(), "My_Azkar_temp");

                db.deleteRowByTitle(mProductList.get(position).getName());
                tempDb.deleteRowByTitle(mProductList.get(position).getName());


                Toast.makeText(v.getContext(), mContext
                        .getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                // Clearing the task and starting the list activity again rebuilds the list from
                // the databases. The extra makes back navigation open MainActivity.
                Intent intent = new Intent(v.getContext(), MyAzkaarListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("need_to_start_main_activity", true);

                v.getContext().startActivity(intent);
            }
        });

        view.setTag(mProductList.get(position).getId());

        // The font is loaded from assets each time a row is built.
        Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/dinnext.otf");
        tvName.setTypeface(myTypeface);
        tvCounter.setTypeface(myTypeface);

        tvCounter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                // With a starting count of 3, taps show 2, 1, 0 while the bar fills. A fourth tap
                // sees 0 and resets the text to 3 and the bar to empty.
                progressBar.setProgress(progressBar.getProgress() + 1);

                if (Integer.parseInt(tvCounter.getText().toString()) == 0) {
                    progressBar.setProgress(0);
                    tvCounter.setText(mProductList.get(position).getCounter() + "");
                } else {
                    tvCounter.setText((Integer.parseInt(tvCounter.getText().toString()) - 1) + "");
                }

                SQLiteDatabaseHandler tempDb = new SQLiteDatabaseHandler(v.getContext()
                        .getApplicationContext(), "My_Azkar_temp");
                // The shown count is written to My_Azkar_temp on every tap, so reopening the
                // screen the same day resumes from it. My_Azkar keeps the full count.
                tempDb.UpdateRowByTitle(mProductList.get(position).getName(), tvCounter.getText().toString());
            }
        });


        final Button share = view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"UnspecifiedImmutableFlag", "InlinedApi"})
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");

                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                // Only the zikr text is shared, not its count.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, tvName.getText());

                v.getContext().startActivity(Intent.createChooser(sharingIntent, v.getContext().
                        getString(R.string.App_Sharing)));


            }
        });


        Button buttonWhatsapp = view.findViewById(R.id.whatsapp);

        buttonWhatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint({"UnspecifiedImmutableFlag", "InlinedApi"})
            public void onClick(View v) {
                Intent whatsappIntent = new Intent();

                // setPackage limits resolution to that single package, so only WhatsApp can
                // receive the shared text.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");

                whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                whatsappIntent.putExtra(Intent.EXTRA_TEXT, tvName.getText());
                v.getContext().startActivity(Intent.createChooser(whatsappIntent, v.getContext().getString(R.string.App_Sharing)));

            }
        });


        Button buttonCopy = view.findViewById(R.id.copy);

        buttonCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) (v.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE));
                // Copies the zikr text to the clipboard. The confirmation snackbar is anchored to
                // the share button's view.
                clipboard.setText(tvName.getText());


                Snackbar.make(share, v.getContext().getString(R.string.copied), Snackbar.LENGTH_LONG).show();

            }
        });

        return view;
    }

}
