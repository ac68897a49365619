/*
 * Loads every dua in one group, with no favourite filter, building one Dua per cursor row through
 * the base loader's helper and closing the cursor in finally.
 */
package com.allevia.quran.hisnul_muslim_english.loader;

import android.content.Context;
import android.database.Cursor;

import com.allevia.quran.hisnul_muslim_english.model.Dua;

import java.util.ArrayList;
import java.util.List;

public class DuaDetailsLoader extends AbstractQueryLoader<List<Dua>> {

	public int mGroup;
	
	public DuaDetailsLoader(Context context, int group) {
		super(context);
		this.mGroup = group;
	}

	@Override
	public List<Dua> loadInBackground() {
		 Cursor cursor = null;
		 try {
			cursor =  mDbHelper.getDb().query("dua", new String[] {
		            "_id", "fav", "ar_dua", "en_translation", "en_reference" }, "group_id=" + mGroup, null, null,
		            null, null);
		    List<Dua> data = new ArrayList<Dua>();
		    if (cursor != null && cursor.moveToFirst()) {
		        do {	        	
		        	// The indexes 0 to 4 follow the order of the projection above, so adding or
		        	// reordering columns there means changing these reads too.
		        	int id = Integer.parseInt(cursor.getString(0));
		        	// fav maps to true only when the column equals 1.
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
