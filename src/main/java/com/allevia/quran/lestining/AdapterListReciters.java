/*
 * Lists all reciters as rows with names, a round image and a favourite button, and passes taps to
 * OnItemClickListener. Rows are read from listrecitesLocal and counted from items, and the
 * constructor sets both to the same caller-owned list. Each button's look follows the reciter's
 * fav string. A tap on the row reports mode 0 and a tap on the button reports mode 1, each with
 * the reciter and its bind-time position.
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
import com.allevia.quran.Tools;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdapterListReciters extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<AuthorClass> items;
    public ArrayList<AuthorClass> listrecitesLocal = new ArrayList<AuthorClass>();
    /**
     * Stored for the image call in onBindViewHolder.
     */
    public final Context ctx;
    public OnItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterListReciters(Context context, ArrayList<AuthorClass> items) {
        this.items = items;
        ctx = context;
        // Both list fields point at the caller's list, so edits made there appear after a
        // notifyDataSetChanged.
        listrecitesLocal = items;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public Button  fav;
        public TextView name;
        public TextView name_english;
        public ShapeableImageView image;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            fav = v.findViewById(R.id.fav);
            image = v.findViewById(R.id.quran_recites);
            name = v.findViewById(R.id.txtRecitesName);
            name_english = v.findViewById(R.id.txtRecitesName_english);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people_chat, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position2) {

        // The holder's adapter position is used, and both click listeners capture it, so a tap
        // reports where the row was at its last bind.
        final int position = holder.getAdapterPosition();
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            AuthorClass p = listrecitesLocal.get(position);

            // Only the exact string "0" selects fav2; "1" or any other value selects fav3.
            if (p.fav.equals("0"))
                view.fav.setBackgroundResource(R.drawable.fav2);
            else
                view.fav.setBackgroundResource(R.drawable.fav3);

            view.name.setText(p.RealName);
            view.name_english.setText(p.EnglishName);
            Tools.displayImageRound(ctx, view.image, p.ImgUrl, p.iconPath);

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        try {
                            // Mode 0 marks a tap on the row itself.
                            mOnItemClickListener.onItemClick(v, items.get(position), position, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            view.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        try {
                            // Mode 1 marks a tap on the favourite button; the listener decides
                            // what that tap changes.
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
        return items.size();
    }

    public interface OnItemClickListener {
        /**
         * Implementations may throw IOException; the adapter catches it and prints the stack
         * trace, so a failing handler does not crash the click.
         */
        void onItemClick(View view, AuthorClass obj, int position, int mode) throws IOException;
    }
}
