package com.evlerio.android.wave.app;

import android.content.Context;

import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.ReadingDao;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.AbstractWebTask;

import java.util.ArrayList;

/**
 * Pulls the latest-observation feed of each station uid and saves its reading unless the station
 * already has one with that pubDate. The context is also the listener; it gets the point of the
 * last station read and every reading the feeds gave, saved now or stored before. When no feed
 * could be read the listener is not called.
 */
public class GetFeedTask extends AbstractWebTask<String, Void, ArrayList<Reading>> {

	private final Context mContext;
	private final GetFeedAsyncListener mListener;

	public GetFeedTask(Context context) {
		mContext = context;
		mListener = (GetFeedAsyncListener) context;
	}

	@Override
	protected ArrayList<Reading> doInBackground(String... uids) {
		WaveWatchDatabase db = WaveWatchDatabase.getInstance(mContext);
		ReadingDao dao = new ReadingDao(mContext, db);
		ArrayList<Reading> readings = new ArrayList<Reading>();

		for (String uid : uids) {
			Reading reading = dao.ParseStationFeed(dao.PullStationFeed(uid));
			if (reading == null) {
				continue;
			}
			WaveWatchDatabase.ReadingsCursor c = db.checkReadingExists(reading.getStationID(), reading.getPubDate());
			if (c.getCount() == 0) {
				dao.Save(reading);
			}
			c.close();
			readings.add(reading);
		}
		return readings;
	}

	@Override
	protected void onPostExecute(ArrayList<Reading> readings) {
		if (readings.size() > 0) {
			mListener.onRssFeedFetched(readings.get(readings.size() - 1).getPoint(), readings);
		}
	}
}
