/*
 * Cursor loader that, off the main thread, asks the shared WaveWatchDatabase for one station's
 * history by row id, keeping the cursor in mCursor as well as returning it.
 */
package com.evlerio.android.wave.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

public class StationHistoryLoader extends SimpleCursorLoader  {

	private long _stationId = 0;
	
	public StationHistoryLoader(Context ctx, long stationId) {
		super(ctx);
		_stationId = stationId;
	}

	@Override
	public SQLiteCursor loadInBackground() {
		WaveWatchDatabase db = WaveWatchDatabase.getInstance(getContext());
		mCursor = db.getStationHistory(_stationId);
		return mCursor;		
	}

}
