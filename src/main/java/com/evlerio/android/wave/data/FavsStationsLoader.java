/*
 * Queries the favorites' stations on the worker thread; the cursor is kept in mCursor so
 * SimpleCursorLoader closes it on replacement or reset.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

// Loads the stations of all favorites
public class FavsStationsLoader extends SimpleCursorLoader {
	public FavsStationsLoader(Context ctx) {
		super(ctx);
	}
	
	@Override
	public SQLiteCursor loadInBackground() {
    	WaveWatchDatabase db = WaveWatchDatabase.getInstance(getContext());
    	mCursor = db.getFavStations();
    	
    	return mCursor;
}
}
