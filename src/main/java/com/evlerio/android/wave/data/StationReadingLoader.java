/*
 * Cursor loader keyed by a station uid string: loadInBackground fetches that station's last
 * reading from the shared database and keeps the cursor in mCursor.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

public class StationReadingLoader extends SimpleCursorLoader   {

	private String _uid;
	
	public StationReadingLoader(Context ctx, String uid) {
		super(ctx);
		_uid = uid;
	}

	@Override
	public SQLiteCursor loadInBackground() {
		WaveWatchDatabase db = WaveWatchDatabase.getInstance(getContext());
		mCursor = db.getLastReadingForStation(_uid);
		return mCursor;		
	}

}
