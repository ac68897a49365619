/*
 * Shows Surat_model entries in a RecyclerView as header rows and plain sura rows. Each item's
 * section flag picks the header or row layout. Plain rows show the page number, sura index, name
 * and makki_madani text, while headers show the page number and name. Taps on either kind of row
 * go to the listener set through setOnItemClickListener, with the item and its position read at
 * tap time.
 */
package com.allevia.quran.reading.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.model.Surat_model;
import com.allevia.quran.view.QuranHeaderView;

import java.util.ArrayList;
import java.util.List;

public class SuraAdapterSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setOnItemClickListener is called, and taps do nothing while it is null.
     */
    public OnItemClickListener mOnItemClickListener;
    public final int VIEW_ITEM = 1;
    public final int VIEW_SECTION = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, Surat_model obj, int position);
    }


    /**
     * The constructor replaces this with the caller's own list. It must be non-null, and the
     * caller must notify the adapter after changing it.
     */
    public List<Surat_model> items = new ArrayList<>();

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView metadata;
        public TextView title;
        public ImageView image;
        public TextView sura_number;
        public LinearLayout index_sura_row_linear_layout;

        public OriginalViewHolder(View v) {
            super(v);
            index_sura_row_linear_layout =  v.findViewById(R.id.index_sura_row_linear_layout);
            pageNumber = v.findViewById(R.id.pageNumber);
            metadata = v.findViewById(R.id.metadata);
            title = v.findViewById(R.id.title);
            sura_number = v.findViewById(R.id.suraNumber);
            image = v.findViewById(R.id.rowIcon);
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView pageNumber;
        public QuranHeaderView index_header_row_layout;

        public SectionViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
             pageNumber = v.findViewById(R.id.pageNumber_header);
             index_header_row_layout = v.findViewById(R.id.index_header_row_layout);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public SuraAdapterSectioned(Context context, List<Surat_model> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // VIEW_ITEM gets the row layout; every other type gets the header layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_sura_row, parent, false);
            vh = new OriginalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate( R.layout.index_header_row, parent, false);
            vh = new SectionViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Both branches read this item; the holder class matches the type that getItemViewType
        // chose for this position.
        final Surat_model p = items.get(position);

        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder vItem = (OriginalViewHolder) holder;
            // Each int is turned into text first, because setText with an int looks up a string
            // resource.
            vItem.pageNumber.setText(p.page_number+"");
            // Unlike the favourites list, this list shows the sura number, taken from the item's
            // index.
            vItem.sura_number.setText(p.index+"");
            vItem.title.setText(p.surah_name + "");
            vItem.metadata.setText(p.makki_madani + "");

            // tambah event klick
            vItem.index_sura_row_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is replaced on each bind, and the position comes from the
                    // holder at tap time rather than from the bound position.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, items.get(holder.getAdapterPosition()),holder.getAdapterPosition());
                    }
                }
            });

        } else {
            SectionViewHolder vItem = (SectionViewHolder) holder;
            vItem.pageNumber.setText(p.page_number+"");
            // Header rows show only the page number and name.
            vItem.title.setText(p.surah_name);


            // tambah event klick
            vItem.index_header_row_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, items.get(holder.getAdapterPosition()),holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Headers and sura rows are counted together, since both are held in the one list.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A true section flag gives header type 0, and false gives row type 1.
        return (items.get(position).section) ? VIEW_SECTION : VIEW_ITEM;
    }
}
