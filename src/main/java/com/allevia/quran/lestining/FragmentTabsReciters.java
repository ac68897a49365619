/*
 * Lists reciters read from a bundled comma-separated asset, lets the user filter them by name,
 * toggle favorites and open the sura screen for a tapped reciter. onCreateView first loads the
 * favorites JSON from the default shared preferences, then reads the asset into Raw_qary_list and
 * parses it with AutherList, which flags each entry by matching its server name against
 * FavQaryArray. A favorite toggle rewrites the JSON list, saves it, re-parses FavQaryArray,
 * rebuilds the list and asks RecitersTabsActivity to reload its pager. Each search keystroke
 * builds a filtered copy and installs a new adapter with the same click handling. Icon paths come
 * from getQuranBaseDirectory, which depends on the Android version and stored preferences.
 */
package com.allevia.quran.lestining;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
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

/**
 * First page of the pager in RecitersTabsActivity; its public fields are shared state between the
 * click handlers, the search listener and ListAya.
 */
public class FragmentTabsReciters  extends Fragment {

    public static FragmentTabsReciters newInstance() {
        return new FragmentTabsReciters();
    }

    public RecyclerView recyclerView;
    public AdapterListReciters mAdapter;

    /**
     * JSON array of favorite server names as stored under the favoriteQary preference; null when
     * nothing has been saved yet, and FavQaryArray is then null as well.
     */
    public String favoriteQary;


    public SharedPreferences sharedPreferences;
    public SearchView searchView;
    public Menu myMenu;
    /**
     * Parsed form of favoriteQary, re-parsed after every toggle so AutherList and the toggle code
     * read the current favorites.
     */
    public String [] FavQaryArray;

    public Gson gson;

    /**
     * Request code that onRequestPermissionsResult routes to ListAya.
     */
    public final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * After parsing this is the same object as AutherListInfo, because AutherList clears, refills
     * and returns that field, so later parses refill the list object that was handed to the
     * adapter.
     */
    public ArrayList<AuthorClass> listrecites = new ArrayList<>();

    /**
     * Details of the last tapped reciter, copied from its AuthorClass and read by ListAya;
     * RecitesServer starts empty, so ListAya launches nothing until a tap fills it.
     */
    public String RecitesServer = "";
    public String RecitesName = "";
    public String Web_link = "";
    public String ImgUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_reciters, container, false);
        // Without this flag onCreateOptionsMenu is not called and no search view is installed.
        setHasOptionsMenu(true);

        // Must run first: it assigns sharedPreferences, which savePreferences needs later, and
        // favoriteQary, which is parsed next.
        loadSavedPreferences();
        gson = new Gson();
        // For example a stored value of ["a","b"] gives a two-element array; a null favoriteQary
        // gives a null array.
        FavQaryArray = gson.fromJson(favoriteQary, String[].class);

        try {
            load_qary_list();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the asset could not be read the list stays empty and no adapter is attached.
        if (!Raw_qary_list.isEmpty()) {

            try {
                listrecites = AutherList(Raw_qary_list);
                recyclerView = view.findViewById(R.id.recyclerView);

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setHasFixedSize(true);

                //set data and list adapter
                mAdapter = new AdapterListReciters(getActivity(), listrecites);

                recyclerView.setAdapter(mAdapter);

                mAdapter.setOnItemClickListener(new AdapterListReciters.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, final AuthorClass reciter, int position, int button_action) throws IOException {

                        // button_action 1 is the favorite control; any other value is handled as a
                        // tap on the row that opens the reciter.
                        if (button_action == 1) {

                            List<String> favoriteList = new ArrayList<>();
                            // If the server name is already a favorite it is removed, otherwise it
                            // is appended; with no saved list a one-element list is started.
                            // Example: with ["x","y"], tapping "y" saves ["x"] and tapping "z"
                            // saves ["x","y","z"].
                            if (FavQaryArray !=null){
                                if (Arrays.asList(FavQaryArray).contains(reciter.ServerName)) {
                                    Collections.addAll(favoriteList, FavQaryArray);
                                    favoriteList.remove(reciter.ServerName);
                                    favoriteQary = gson.toJson(favoriteList);

                                } else {

                                    if (FavQaryArray != null) {
                                        Collections.addAll(favoriteList, FavQaryArray);
                                        favoriteList.add(reciter.ServerName);
                                    }else {
                                        favoriteList.add(reciter.ServerName);
                                    }

                                    favoriteQary = gson.toJson(favoriteList);
                                }

                            }else {
                                favoriteList.add(reciter.ServerName);
                                favoriteQary = gson.toJson(favoriteList);

                            }

                            // Saved with a synchronous commit, then re-parsed so FavQaryArray
                            // matches the stored JSON before AutherList reads it.
                            savePreferences("favoriteQary", favoriteQary);
                            FavQaryArray= gson.fromJson(favoriteQary, String[].class);

                            // Re-parsing refills the same list object with updated favorite flags,
                            // so notifying the existing adapter redraws the rows.
                            listrecites = AutherList(Raw_qary_list);
                            mAdapter.notifyDataSetChanged();

                            // Reloads the pager and selects tab 0, the position this fragment is
                            // added at, so the other tab is rebuilt as well.
                            RecitersTabsActivity.update(0);
                            return;
                        }

                        //Click on TextView
                        TextView RecitesNameTextView = view.findViewById(R.id.txtRecitesName);
                        for (AuthorClass authorClass : listrecites) {
                            if (authorClass.RealName.equals(RecitesNameTextView.getText())) {
                                RecitesServer = authorClass.ServerName;
                                RecitesName = authorClass.RealName;
                                Web_link = authorClass.Web_link;
                                ImgUrl = authorClass.ImgUrl;
                                ListAya();
                                break;
                            }
                        }
                    }
                });

          } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return view;
    }

    /**
     * Opens QuranSuraActivity with the reciter's server name, display name, web link and icon path
     * as string extras. It does nothing while RecitesServer has one character or fewer, and any
     * exception from starting the activity is swallowed.
     */
    public void ListAya() {
        try {
            if (RecitesServer.length() > 1) {

                Intent intent = new Intent(getActivity(), QuranSuraActivity.class);
                Bundle extras = new Bundle();

                extras.putString("RecitesServer", RecitesServer);
                extras.putString("RecitesName", RecitesName);
                extras.putString("Web_link", Web_link);
                extras.putString("ImgUrl", ImgUrl);
                intent.putExtras(extras);
                startActivity(intent);
             }
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recites_name, menu);
        myMenu = menu;
        // The search view gets this activity's searchable info; submit returns false, so
        // submission keeps the default handling, while filtering happens on every text change.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchViewItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // The display name is matched case-sensitively and the English name
                // case-insensitively; typing "ab" keeps an entry with EnglishName "Abdul", and an
                // empty query keeps every entry because contains("") is true.
                final ArrayList<AuthorClass> listrecitestemp = new ArrayList<>();
                for (AuthorClass authorClass : listrecites) {
                    if (authorClass.RealName.contains(newText) || authorClass.EnglishName.toLowerCase().contains(newText.toLowerCase())) {
                        listrecitestemp.add(authorClass);
                    }
                }

                // A new adapter is created on every keystroke, so the click listener has to be
                // attached again below.
                mAdapter = new AdapterListReciters(getActivity(), listrecitestemp);
                recyclerView.setAdapter(mAdapter);

                mAdapter.setOnItemClickListener(new AdapterListReciters.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, final AuthorClass reciter, int position, int button_action) {
                       // Same toggle as in onCreateView; afterwards the full list is re-parsed and
                       // the filtered list refilled with the same query.
                       if (button_action == 1) {

                            List<String> favoriteList = new ArrayList<>();
                            if (FavQaryArray !=null){
                                if (Arrays.asList(FavQaryArray).contains(reciter.ServerName)) {
                                    Collections.addAll(favoriteList, FavQaryArray);
                                    favoriteList.remove(reciter.ServerName);
                                    favoriteQary = gson.toJson(favoriteList);

                                } else {

                                    if (FavQaryArray != null) {
                                        Collections.addAll(favoriteList, FavQaryArray);
                                        favoriteList.add(reciter.ServerName);
                                    }else {
                                        favoriteList.add(reciter.ServerName);
                                    }

                                    favoriteQary = gson.toJson(favoriteList);
                                }

                            }else {
                                favoriteList.add(reciter.ServerName);
                                favoriteQary = gson.toJson(favoriteList);

                            }
                            savePreferences("favoriteQary", favoriteQary);
                            FavQaryArray= gson.fromJson(favoriteQary, String[].class);
                            try {
                                listrecites = AutherList(Raw_qary_list);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The filtered list is refilled in place because it is the object the
                            // current adapter holds, so notifyDataSetChanged shows the new flags
                            // while the filter stays applied.
                            listrecitestemp.clear();
                            for (AuthorClass authorClass : listrecites) {
                                if (authorClass.RealName.contains(newText) || authorClass.EnglishName.toLowerCase().contains(newText.toLowerCase())) {
                                    listrecitestemp.add(authorClass);
                                }
                            }

                            mAdapter.notifyDataSetChanged();

                            RecitersTabsActivity.update(0);
                            return;
                        }

                        //Click on TextView
                        TextView RecitesNameTextView = view.findViewById(R.id.txtRecitesName);
                        // The name lookup runs over the full list, so it finds the reciter even
                        // though the row came from the filtered list.
                        for (AuthorClass authorClass : listrecites) {
                            if (authorClass.RealName.equals(RecitesNameTextView.getText())) {
                                RecitesServer = authorClass.ServerName;
                                RecitesName = authorClass.RealName;
                                Web_link = authorClass.Web_link;
                                ImgUrl = authorClass.ImgUrl;
                                ListAya();
                                break;
                            }
                        }
                    }
                });

                // Returning false lets the search view also perform its default suggestion
                // handling.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    ListAya();
                } else {
                    // Permission Denied
                    ListAya();

                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @SuppressLint("ApplySharedPref")
    public final void savePreferences(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public final void loadSavedPreferences()
    {
       sharedPreferences = PreferenceManager. getDefaultSharedPreferences(getActivity());
       favoriteQary = sharedPreferences.getString("favoriteQary",null);
    }


    public String Raw_qary_list = "";
    /**
     * Sizes a buffer from available(), fills it with one read, closes the stream and decodes it
     * with the platform default charset; read errors are printed and leave the previous value in
     * place.
     */
    public final void load_qary_list() throws IOException {
        // Using AssetManager to access assets
        AssetManager assetManager = getActivity().getAssets();

        // Specify the file path from the assets folder
        String filePath = "qlist/qlist.txt";

        try {
            // Open an input stream for the specified file path
            InputStream inputStream = assetManager.open(filePath);

            // Now you can read data from the inputStream
            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);
            inputStream.close();

            Raw_qary_list = new String(buffer);
            Raw_qary_list = Raw_qary_list.replace("/\n.*$/", "");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public final ArrayList<AuthorClass> AutherListInfo = new ArrayList<>();
    /**
     * Each line of the list is expected as server,realName,englishName,webLink. A line with fewer fields
     * throws inside the try and is silently skipped. The fifth argument is "1" for favorites and
     * "0" otherwise.
     */
    public final ArrayList<AuthorClass> AutherList(String Value) throws IOException {
        // Clearing first makes repeated calls replace the entries instead of appending duplicates.
        AutherListInfo.clear();

        BufferedReader reader = new BufferedReader(new StringReader(Value));

        String line;
        String[] lineSplit;

        // Computed once per parse and prefixed to each server name, both for the icon path and for
        // the folder passed as the last constructor argument.
        String Quran_main_directory = getQuranBaseDirectory(getActivity());

        while ((line = reader.readLine()) != null) {
          try {
              lineSplit = line.split(",");
              String ImgUrl = "";
              // The icon path is set only when the file exists, so an entry without an icon file
              // gets an empty ImgUrl.
              if (new File(Quran_main_directory + lineSplit[0] + "/icon.jpg").exists()) {
                  ImgUrl = Quran_main_directory + lineSplit[0] + "/icon.jpg";
              }
              // Example: with FavQaryArray ["abc"], the line abc,name,english,link is flagged as a
              // favorite and every other line is not.
              if (FavQaryArray != null && Arrays.asList(FavQaryArray).contains(lineSplit[0])) {
                  AutherListInfo.add(new AuthorClass(lineSplit[0], lineSplit[1], lineSplit[2], lineSplit[3], "1", ImgUrl,Quran_main_directory + lineSplit[0]));
              } else {
                  AutherListInfo.add(new AuthorClass(lineSplit[0], lineSplit[1], lineSplit[2], lineSplit[3], "0", ImgUrl, Quran_main_directory + lineSplit[0]));
              }

              }catch (Exception ignore){
          }
        }

        return AutherListInfo;
    }

    /**
     * Returns a folder path ending in a separator, or null. On Android 11 and later it uses the
     * external files directory of ctx, falling back to the activity's one if that throws. Earlier
     * versions accept the stored custom location when storage is mounted, or when that location
     * differs from the storage root and is not a package path without an external files directory;
     * a fixed two-level subfolder is then appended.
     */
    public final String getQuranBaseDirectory(Context ctx) {
        String Quran_data_dir = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            try {
                Quran_data_dir = ctx.getExternalFilesDir(null).toString();
                Quran_data_dir += "/";
            }catch (Exception e){
                Quran_data_dir = String.valueOf(getActivity().getExternalFilesDir(""));
                Quran_data_dir += "/";
            }
        }
        else {
            String appLocation = getAppCustomLocation();
            // Example: with storage unmounted and the stored location equal to the storage root,
            // the check fails and the method returns null.
            if (isSDCardMounted() || (appLocation != null &&
                    !appLocation.equals(Environment.getExternalStorageDirectory().getAbsolutePath())
                    && !(appLocation.contains("com.allevia.khalifa") && ctx.getExternalFilesDir(null) == null))) {
                // good to go
            } else {
                // no usable storage location
                appLocation = null;
            }

            if (appLocation != null) {
                String separator = File.separator;
                if (!appLocation.endsWith(separator))
                    appLocation += separator;

                appLocation+= "Muslim_Pro/quran_online/";

                Quran_data_dir = appLocation;
            }
        }

        return Quran_data_dir;
    }

    /**
     * Reads appLocation from a private per-installation preferences file, defaulting to the
     * external storage root.
     */
    public final String getAppCustomLocation() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.allevia.quran.per_installation", Context.MODE_PRIVATE);
        return prefs.getString("appLocation", getDefaultLocation());
    }

    public final String getDefaultLocation() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * True only for the read-write mounted state; a read-only mount counts as not mounted.
     */
    public final boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

}
