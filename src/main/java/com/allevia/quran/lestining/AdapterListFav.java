/*
 * Shows favourite reciters as rows with a name, an English name and a delete button, and passes
 * taps back through OnItemClickListener. Rows are read from listrecitesLocal and counted from
 * items, and the constructor points both at the caller's list. The caller can therefore edit that
 * list and call notifyDataSetChanged to refresh. A row tap reports mode 0 and a delete tap reports
 * mode 1, each with the reciter and the position captured at bind time.
 */
package com.allevia.quran.lestining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;
import com.allevia.quran.AuthorClass;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdapterListFav extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<AuthorClass> items;
    public ArrayList<AuthorClass> listrecitesLocal = new ArrayList<AuthorClass>();
    public final int lastPosition = -1;

    public OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * mode is 0 for a tap on the row and 1 for the delete button; the adapter catches any
         * IOException thrown here and prints it.
         */
        void onItemClick(View view, AuthorClass obj, int position, int mode) throws IOException;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterListFav(Context context, ArrayList<AuthorClass> items, int a) {
        this.items = items;
        // Both fields alias the caller's list instead of copying it, so removals the caller makes
        // show up after the next notifyDataSetChanged.
        listrecitesLocal = items;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public Button delete;
        public ShapeableImageView image;
        public TextView name;
        public TextView name_english;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            delete = v.findViewById(R.id.fav);
            image = v.findViewById(R.id.quran_recites);
            name = v.findViewById(R.id.txtRecitesName);
            name_english = v.findViewById(R.id.txtRecitesName_english);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people_chat_fav, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position2) {

        // The position comes from the holder rather than the parameter, and both listeners below
        // capture it, so a click reports the position the row had at its last bind.
        final int position = holder.getAdapterPosition();

        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            AuthorClass p = listrecitesLocal.get(position);
            // The row's button, found under the fav id, is drawn as a delete control here.
            view.delete.setBackgroundResource(R.drawable.delete);
            view.name.setText(p.RealName);
            view.name_english.setText(p.EnglishName);
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        try {
                            // items and listrecitesLocal are the same list, so the reciter passed
                            // here is the one shown in this row.
                            mOnItemClickListener.onItemClick(v, items.get(position), position, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            view.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        try {
                            mOnItemClickListener.onItemClick(v, items.get(position), position, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count comes from items, the same list that bound rows read from.
        return items.size();
    }


}
