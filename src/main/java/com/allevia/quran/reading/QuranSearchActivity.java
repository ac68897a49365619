/*
 * On each tap of the search button, looks up aya text through DBManager.search and lists the
 * matching rows. The pages list stays in step with the adapter's rows because search appends one
 * page for each row it returns. Position n of the list therefore maps to pages.get(n), which a tap
 * returns to the caller.
 */
package com.allevia.quran.reading;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the aya text; a tapped result returns its 1-based page in EXTRA_TEXT.
 */
public class QuranSearchActivity extends AppCompatActivity {
    /**
     * Filled by DBManager.search in the same order as the adapter's rows, and cleared together
     * with the adapter before each search.
     */
    public final List<Integer> pages = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_search);
        EditText input = findViewById(R.id.et_search);
        ListView list = findViewById(R.id.lv_search);
        list.setEmptyView(findViewById(R.id.tv_search_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        findViewById(R.id.btn_search).setOnClickListener(v -> {
            String word = input.getText().toString().trim();
            pages.clear();
            adapter.clear();
            // An empty or all-space word runs no query, so the list stays empty and the empty view
            // is shown.
            if (!word.isEmpty()) adapter.addAll(DBManager.getInstance(this).search(word, pages));
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, pages.get(position)));
            finish();
        });
    }
}
