/*
 * Runs the all-favorites query against the shared database instance during background loading,
 * keeping the cursor in the inherited mCursor.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

// Loads all favorites
public class FavsLoader extends SimpleCursorLoaderSupport {
	public FavsLoader(Context ctx) {
		super(ctx);
	}
	
	@Override
	public SQLiteCursor loadInBackground() {
    	WaveWatchDatabase db = WaveWatchDatabase.getInstance(getContext());
    	mCursor = db.getFavs();
    	
    	return mCursor;
	}
}
