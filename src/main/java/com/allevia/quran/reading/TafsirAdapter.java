/*
 * Holds its own copy of a sura's per-aya texts and binds each text to a TafsirHolder row.
 * notifyItems replaces the whole copy when the sura or book changes.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per aya of the chosen sura, each showing its tafsir, i'rab or meaning text.
 */
public class TafsirAdapter extends RecyclerView.Adapter<TafsirHolder> {
    public final Context context;
    public final RecyclerView recyclerView;
    public List<String> items;

    public TafsirAdapter(Context context, List<String> items, RecyclerView recyclerView) {
        this.context = context;
        // Copied so that later changes to the caller's list do not reach the adapter unless they
        // pass through notifyItems.
        this.items = new ArrayList<>(items);
        this.recyclerView = recyclerView;
    }

    public void notifyItems(List<String> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
        // A new list starts at its first aya instead of keeping the old scroll offset.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public TafsirHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TafsirHolder(LayoutInflater.from(context).inflate(R.layout.item_tafsir, parent, false));
    }

    @Override
    public void onBindViewHolder(TafsirHolder holder, int position) {
        holder.getTafsirAya().setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
