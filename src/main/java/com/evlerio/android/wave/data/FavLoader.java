/*
 * Fetches one favorite cursor on the worker thread; keeping it in mCursor lets SimpleCursorLoader
 * close it when replaced, cancelled or reset.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

// Loads the favorite with the given station uid
public class FavLoader extends SimpleCursorLoader {
	private String _uid;
	
	public FavLoader(Context ctx, String uid) {
		super(ctx);
		_uid = uid;
	}
	
	@Override
	public SQLiteCursor loadInBackground() {
    	WaveWatchDatabase db = WaveWatchDatabase.getInstance(getContext());
    	mCursor = db.getFavByUid(_uid);
    	
    	return mCursor;
}
}
