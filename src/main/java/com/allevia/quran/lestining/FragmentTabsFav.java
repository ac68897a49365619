/*
 * Shows the reciters the user has marked as favourites and lets the user open one or remove it.
 * onCreateView reads a JSON array of server names from the default shared preferences and parses
 * the qlist/qlist.txt asset through AutherList. It keeps only the reciters whose server names are
 * in that array and hands them to AdapterListFav. Removing a reciter rewrites the JSON, commits
 * it, rebuilds the full list and refills the list the adapter holds. Tapping a row starts
 * QuranSuraActivity with that reciter's details.
 */
package com.allevia.quran.lestining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;
import com.allevia.quran.AuthorClass;
import com.allevia.quran.QuranSuraActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentTabsFav extends Fragment {

    public AdapterListFav mAdapter;

    /**
     * After the first parse this refers to AutherListInfo itself, because AutherList returns that
     * shared list.
     */
    public ArrayList<AuthorClass> listrecites = new ArrayList<AuthorClass>();
    public SharedPreferences sharedPreferences;
    public String favoriteQary;
    /**
     * null when no favourites have been saved; AutherList reads it to mark each reciter's fav as 1
     * or 0, so it must be parsed before that call.
     */
    public String[] FavQaryArray;
    public Gson gson;
    public String RecitesServer = "", RecitesName = "", Web_link = "", ImgUrl = "";
    public String Raw_qary_list, Raw_sura_list;

    public final ArrayList<AuthorClass> AutherListInfo = new ArrayList<AuthorClass>();
    public RecyclerView recyclerView;

    public FragmentTabsFav() {

    }

    public static FragmentTabsFav newInstance() {
        return new FragmentTabsFav();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_fav, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        LinearLayout layout_empty = rootView.findViewById(R.id.layout_empty_fav);

        loadSavedPreferences();
        gson = new Gson();
        // Gson returns null for a null string, so with nothing saved the block below is skipped,
        // and the empty layout stays as inflated with no adapter set.
        FavQaryArray = gson.fromJson(favoriteQary, String[].class);

        try {

            load_qary_list();

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Runs after FavQaryArray is parsed, so reciters in the saved array come back with fav
            // set to 1.
            listrecites = AutherList(Raw_qary_list);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (FavQaryArray != null) {

            ArrayList<AuthorClass> listrecitestemp = new ArrayList<AuthorClass>();
            // The outer loop walks the saved array, so rows follow the saved order: saved
            // ["b","a"] with file order a, b, c gives rows b, a. A server name saved twice shows
            // twice.
            for (String favoriteServer : FavQaryArray) {
                for (AuthorClass authorClass : listrecites) {
                    if (authorClass.ServerName.equals(favoriteServer)) {
                        listrecitestemp.add(authorClass);
                    }
                }
            }


            // A saved array whose names match no line of the asset shows the empty layout instead
            // of a list.
            if (listrecitestemp.isEmpty()) {
                layout_empty.setVisibility(View.VISIBLE);
            } else {
                layout_empty.setVisibility(View.GONE);
                // The adapter keeps this exact list object, so the removal branch below refreshes
                // it by clearing and refilling listrecitestemp in place.
                mAdapter = new AdapterListFav(getActivity(), listrecitestemp, 0);
                recyclerView.setAdapter(mAdapter);

                mAdapter.setOnItemClickListener(new AdapterListFav.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AuthorClass obj, int position, int mode) {

                        if (mode == 1) {
                            // Remove the reciter from the saved favourites
                            List<String> favoriteList = new ArrayList<>();

                            if (FavQaryArray != null) {
                                // Only a name present in the array is removed, and List.remove
                                // drops just its first copy; otherwise favoriteQary is saved again
                                // unchanged.
                                if (Arrays.asList(FavQaryArray).contains(obj.ServerName)) {
                                    Collections.addAll(favoriteList, FavQaryArray);
                                    favoriteList.remove(obj.ServerName);
                                    favoriteQary = gson.toJson(favoriteList);
                                }
                            }
                            savePreferences("favoriteQary", favoriteQary);
                            // Re-parsed before AutherList runs, so the rebuilt list marks the
                            // removed reciter with fav 0.
                            FavQaryArray = gson.fromJson(favoriteQary, String[].class);

                            try {
                                listrecites = AutherList(Raw_qary_list);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            listrecitestemp.clear();

                            // The refill follows the asset's line order and holds each reciter
                            // once: saved ["b","a","c"] with c removed first shows b, a, c and
                            // then shows a, b.
                            for (AuthorClass authorClass : listrecites) {
                                // The rows left are the reciters still marked as favourites.
                                if (authorClass.fav.equals("1")) {
                                    listrecitestemp.add(authorClass);
                                }
                            }

                            // listrecitestemp is the adapter's own list, so this redraws the
                            // shortened list.
                            mAdapter.notifyDataSetChanged();
                            RecitersTabsActivity.update(1);
                        } else {
                            // The clicked view is the row layout, so its name text view is looked
                            // up among its children and compared with each RealName; the first
                            // match supplies the details.
                            TextView recitesName = view.findViewById(R.id.txtRecitesName);
                            for (AuthorClass authorClass : listrecites) {
                                if (authorClass.RealName.equals(recitesName.getText())) {
                                    RecitesServer = authorClass.ServerName;
                                    RecitesName = authorClass.RealName;
                                    Web_link = authorClass.Web_link;
                                    ImgUrl = authorClass.ImgUrl;
                                    ListAya();
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }

        return rootView;
    }

    public final void loadSavedPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Gives null when the key has never been written.
        favoriteQary = sharedPreferences.getString("favoriteQary", null);
    }

    public final void load_qary_list() throws IOException {

        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open("qlist/qlist.txt");
            // The buffer is sized from available() and filled by one read, and its bytes become
            // the raw list text.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            Raw_qary_list = new String(buffer);
            Raw_qary_list = Raw_qary_list.replace("/\n.*$/", "");
            // The sura list is loaded only when the reciter list has content.
            if (!Raw_qary_list.isEmpty()) load_sura_list();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void load_sura_list() {

        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open("qlist/slist.txt");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            Raw_sura_list = new String(buffer);
            Raw_sura_list = Raw_sura_list.replace("/\n.*$/", "");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line is comma-separated: server name, real name, English name, web link. Lines with fewer
     * fields throw inside the try and are skipped. The same shared list is cleared and returned on
     * each call, so earlier results change too.
     */
    public final ArrayList<AuthorClass> AutherList(String data) throws IOException {
        AutherListInfo.clear();
        BufferedReader bufReader = new BufferedReader(new StringReader(data));
        String line = null;
        while ((line = bufReader.readLine()) != null) {
            String[] result = line.split(",");

            try {
                String serverName = result[0];
                String realName = result[1];
                String englishName = result[2];
                String webLink = result[3];
                // Each icon is expected at the base directory plus the server name plus /icon.jpg;
                // for example, server srv gives .../quran_online/srv/icon.jpg on API 30 and later.
                String iconFile = getQuranBaseDirectory(getActivity()) + serverName + "/icon.jpg";
                if (FavQaryArray != null) {
                    // A server name in the saved array gets fav "1", and continue skips the "0"
                    // add below, so each parsed line adds one entry.
                    if (Arrays.asList(FavQaryArray).contains(serverName)) {
                        AutherListInfo.add(new AuthorClass(serverName, realName, englishName, webLink, "1", iconFile, ""));
                        continue;
                    }
                }
                AutherListInfo.add(new AuthorClass(serverName, realName, englishName, webLink, "0", iconFile, ""));
            } catch (Exception E) {

            }
        }

        return AutherListInfo;
    }

    @SuppressLint("ApplySharedPref")
    public final void savePreferences(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, which is why the lint warning that
        // suggests apply is suppressed.
        editor.commit();
    }


    public void ListAya() {
        try {
            // Nothing starts unless a server name longer than one character was chosen; any
            // exception while starting is swallowed.
            if (RecitesServer.length() > 1) {
                Intent i = new Intent(getActivity(), QuranSuraActivity.class);
                Bundle extras = new Bundle();
                extras.putString("RecitesServer", RecitesServer);
                extras.putString("RecitesName", RecitesName);
                extras.putString("Web_link", Web_link);
                extras.putString("ImgUrl", ImgUrl);
                i.putExtras(extras);
                startActivity(i);
            }
        } catch (Exception r) {

        }
    }

    public final String getQuranBaseDirectory(final Context context) {

        // From API 30 the app-specific external files directory is used; if that lookup throws,
        // the activity's application context is asked again with an empty type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {

                return context.getExternalFilesDir(null).toString() + "/quran_online/";

            } catch (Exception e) {
                return getActivity().getApplicationContext().getExternalFilesDir("") + "/quran_online/";
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            String defaultLocation = getAppCustomLocation();
            // Below API 30 the stored location is dropped only when no card is mounted and it is
            // null, or is the storage root, or contains the package-name string while
            // getExternalFilesDir(null) is null; the method then returns null.
            if (!isSDCardMounted() && (defaultLocation == null ||
                    defaultLocation.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) ||
                    (defaultLocation.contains("com.allevia.khalifa") && (context.getExternalFilesDir(null) == null)))) {
                defaultLocation = null;
            }
            if (defaultLocation != null) {
                String str = defaultLocation;
                if (!defaultLocation.endsWith(File.separator))
                    str += File.separator;
                // For example, a stored location /storage/x gets a separator and the fixed
                // subfolders added, ending in /quran_online/.
                return str + "Muslim_Pro/quran_online/";
            }
        }
        return null;
    }

    public final String getAppCustomLocation() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "com.allevia.quran.per_installation", Context.MODE_PRIVATE);
        // Reads appLocation from a private per-installation preferences file and falls back to the
        // external storage root when the key is unset.
        return sharedPreferences.getString("appLocation", getDefaultLocation());
    }

    public final String getDefaultLocation() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public final boolean isSDCardMounted() {
        // True only in the MEDIA_MOUNTED state; read-only or removed storage counts as not
        // mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
