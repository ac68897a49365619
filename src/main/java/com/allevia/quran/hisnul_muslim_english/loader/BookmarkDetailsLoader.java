/*
 * Loads, for one group, only the duas whose fav column is 1, turning each cursor row into a Dua;
 * the cursor is closed in finally whether the query succeeds or throws.
 */
package com.allevia.quran.hisnul_muslim_english.loader;

import android.content.Context;
import android.database.Cursor;

import com.allevia.quran.hisnul_muslim_english.model.Dua;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDetailsLoader extends AbstractQueryLoader<List<Dua>> {

	public int mGroup;
	
	public BookmarkDetailsLoader(Context context, int group) {
		super(context);
		this.mGroup = group;
	}

	@Override
	public List<Dua> loadInBackground() {
		 Cursor cursor = null;
		 try {
			// mGroup is an int, so the concatenated selection only ever holds a number; a group
			// with no favourite rows gives an empty list, not null.
			cursor =  mDbHelper.getDb().query("dua", new String[] {
		            "_id", "fav", "ar_dua", "en_translation", "en_reference" }, "group_id=" + mGroup + " AND fav= 1", null, null,
		            null, null);
		    List<Dua> data = new ArrayList<Dua>();
		    if (cursor != null && cursor.moveToFirst()) {
		        do {	        	
		        	int id = Integer.parseInt(cursor.getString(0));
		        	// Only the stored value 1 counts as favourite; 0 or any other number gives
		        	// false.
		        	boolean fav = cursor.getInt(1)==1?true:false;
		        	String ar_dua = cursor.getString(2);
		        	String en_translation = cursor.getString(3);
		        	String en_reference = cursor.getString(4);
		        	data.add(new Dua(id, fav, ar_dua, en_translation, en_reference));
		        } while (cursor.moveToNext());
		    }
		    return data;
		 } finally {
			 if (cursor!=null)
		    	 cursor.close();
		 }
	}

	
}
