/*
 * Queries the newest reading per favorite on the worker thread; the cursor sits in mCursor so
 * SimpleCursorLoader closes it on replacement or reset.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

// Loads the last reading of every favorite
public class FavsComparisonLoader extends SimpleCursorLoader {
	public FavsComparisonLoader(Context ctx) {
		super(ctx);
	}
	
	@Override
	public SQLiteCursor loadInBackground() {
    	WaveWatchDatabase db = WaveWatchDatabase.getInstance(getContext());
    	mCursor = db.getLastReadingForAllFavs();
    	
    	return mCursor;
}
}
