/*
 * Shows Hizb_model entries in a RecyclerView as header rows and plain rows, using the same row and
 * header layouts as the sura lists. Each item's section flag picks the view type. Binding fills
 * plain rows with the page, hizb name, sura name with aya number, and an icon drawable built from
 * the item. Taps on either kind of row go to the listener set through setOnItemClickListener, with
 * the item and its position read at tap time.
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
import com.allevia.quran.reading.model.Hizb_model;
import com.allevia.quran.reading.model.JuzView_model;
import com.allevia.quran.view.QuranHeaderView;

import java.util.List;

public class HizbAdapterSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used while binding, both for the aya label string and to build each row's icon drawable.
     */
    public final Context ctx;
    public OnItemClickListener mOnItemClickListener;
    public final int VIEW_ITEM = 1;
    public final int VIEW_SECTION = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, Hizb_model obj, int position);
    }


    /**
     * Set only by the constructor to the caller's list. It must be non-null, and the caller must
     * notify the adapter after changing it before the view shows the change.
     */
    public List<Hizb_model> items;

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

    public HizbAdapterSectioned(Context context, List<Hizb_model> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Only VIEW_ITEM gets the row layout; any other type gets the header layout and holder.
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
        // gave the same position.
        final Hizb_model p = items.get(position);

        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder vItem = (OriginalViewHolder) holder;
            // The empty string turns the int into text; passed alone, the int would be looked up
            // as a string resource id.
            vItem.pageNumber.setText(p.page_number+"");
            vItem.title.setText(p.hizb_name + "");
            // Example: a sura name, the aya label and aya number 5, joined by single spaces.
            vItem.metadata.setText(p.sura_name + " "+ ctx.getString(R.string.ayat)+" " + p.aya_number);
            // Set visible on every bind, so the icon shows whatever visibility the layout
            // declares.
            vItem.image.setVisibility(View.VISIBLE);
            // A new drawable is built on every bind from the item's index and hizb number, so a
            // recycled row never keeps the previous item's icon.
            vItem.image.setImageDrawable(new JuzView_model(ctx,p.index,p.hizb_number));

            // The sura number view is hidden in this list.
            vItem.sura_number.setVisibility(View.GONE);

            vItem.index_sura_row_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is replaced on each bind, and the position is read from the
                    // holder at tap time, so changes to the list after binding still pass the
                    // row's current item.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, items.get(holder.getAdapterPosition()),holder.getAdapterPosition());
                    }
                }
            });

        } else {
            SectionViewHolder vItem = (SectionViewHolder) holder;
            vItem.pageNumber.setText(p.page_number+"");
            // Header rows show only the page number and hizb name.
            vItem.title.setText(p.hizb_name);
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
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A true section flag gives header type 0, and false gives row type 1.
        return (items.get(position).section) ? VIEW_SECTION : VIEW_ITEM;
    }
}
