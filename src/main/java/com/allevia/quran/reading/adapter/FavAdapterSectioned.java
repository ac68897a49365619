/*
 * Shows Surat_model entries in a RecyclerView as a mix of header rows and plain rows.
 * getItemViewType reads each item's section flag, onCreateViewHolder inflates the header or row
 * layout for that type, and onBindViewHolder fills the holder from the item at the same position.
 * Plain rows show the page number, the name and a juz label derived from the page. Taps on either
 * kind of row go to the one listener set through setOnItemClickListener, with the item and its
 * position at tap time. The adapter holds the caller's list itself, so the caller must notify the
 * adapter after changing that list.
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

public class FavAdapterSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Needed only while binding, to read the juz label string.
     */
    public final Context ctx;
    /**
     * Shared by header and plain rows; it stays null until setOnItemClickListener is called, and
     * taps do nothing while it is null.
     */
    public OnItemClickListener mOnItemClickListener;
    public final int VIEW_ITEM = 1;
    public final int VIEW_SECTION = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, Surat_model obj, int position);
    }

    /**
     * The constructor replaces this empty list with the caller's own list, not a copy. That list
     * must be non-null, because getItemCount and binding read it directly.
     */
    public List<Surat_model> items = new ArrayList<>();

    /**
     * Holder for plain rows; its views are looked up once here, so binding does not search the
     * layout again.
     */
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

    /**
     * Holder for header rows; the header view itself is the click target.
     */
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

    public FavAdapterSectioned(Context context, List<Surat_model> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Only VIEW_ITEM gets the row layout; every other type, including VIEW_SECTION, gets the
        // header layout.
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
        // Binding picks a branch by holder class, not by the item's flag; the two agree because
        // the holder was created for the type that getItemViewType gave this same position.
        final Surat_model p = items.get(position);

        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder vItem = (OriginalViewHolder) holder;
            // Appending an empty string turns the int into text, because passing the int alone
            // would call the setText overload that treats it as a string resource id.
            vItem.pageNumber.setText(p.page_number+"");
            vItem.title.setText(p.surah_name + "");
            // Juz is derived from the page at 20 pages per juz after an offset of 2: page 22 gives
            // (20/20)+1 = 2, page 21 gives 1. Pages below 2 also give 1 since integer division
            // truncates toward zero. Capped at 30, the last juz (pages 602-604).
            int juz = Math.min(((p.page_number-2) / 20) + 1, 30);
            // Example: page 50 gives (48/20)+1 = 3, so the label reads the juz string followed by
            // 3.
            vItem.metadata.setText(ctx.getString(R.string.quran_juz2) + " "+ juz);


            // The sura number is hidden in this list, so only page, name and juz are shown.
            vItem.sura_number.setVisibility(View.GONE);

            // tambah event klick
            vItem.index_sura_row_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each bind sets a new listener, which replaces the one a recycled holder kept
                    // from its previous item.
                    if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The position is read again at click time instead of using the bound one,
                        // so the item matches the row after list changes; a holder no longer in
                        // the adapter returns NO_POSITION, and the tap is then ignored.
                        mOnItemClickListener.onItemClick(view, items.get(holder.getAdapterPosition()),holder.getAdapterPosition());
                    }
                }
            });

        } else {
            // Header rows show the page number and name but no juz label.
            SectionViewHolder vItem = (SectionViewHolder) holder;
            vItem.pageNumber.setText(p.page_number+"");
            vItem.title.setText(p.surah_name);


            // tambah event klick
            vItem.index_header_row_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Header taps reach the same listener as plain rows; the passed item's section
                    // flag tells them apart.
                    if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(view, items.get(holder.getAdapterPosition()),holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A true section flag selects header type 0, and false selects row type 1.
        return (items.get(position).section) ? VIEW_SECTION : VIEW_ITEM;
    }
}
