/*
 * Lists the latest reading for each favorite station and can refresh those readings from their
 * feeds. The comparison loader fills the list adapter. The refresh action instead runs the
 * stations loader, collects each favorite's uid, and hands them to GetFeedTask. When new readings
 * arrive through onRssFeedFetched, the comparison loader is restarted so the list shows them.
 * Tapping a row opens StationPagerActivity for that station's uid, and an ad banner is shown
 * unless an ad-removal product is owned.
 */
package com.evlerio.android.wave.app;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.FavsComparisonLoader;
import com.evlerio.android.wave.data.FavsStationsLoader;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.SimpleCursorLoader;
import com.evlerio.android.wave.data.WaveUtils;
import com.evlerio.android.wave.data.WaveWatchDatabase;

import java.util.ArrayList;

/**
 * comparing the current readings from all the "favorites" stations
 *
 */
public class CompareFavsActivity extends ListActivity implements
			GetFeedAsyncListener, LoaderManager.LoaderCallbacks<SQLiteCursor> {

	// LOADERS
	private final static int LOADER_FAVS_COMPARISON = 1;
	/**
	 * Reads only the favorite stations, so their uids can be passed to GetFeedTask.
	 */
	private final static int LOADER_FAVS_STATIONS = 2;

	AdBannerManager adMgr;
	private LoaderManager.LoaderCallbacks<SQLiteCursor> mCallbacks;
	private final int ACTIVITY_CREATE = 0;
	private StationCursorAdapter mAdapter;
	/**
	 * Holds the comparison cursor that is currently bound to the adapter, so a clicked row's
	 * position can be mapped to its uid.
	 */
	WaveWatchDatabase.StationHistoryCursor _stationHistoryCursor;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
		FlurryAgent.logEvent(FlurryEvents.ComparisonPageDisplayed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
		setContentView(R.layout.activity_compare_favs);
		// support bubble-up actions
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		AdView adView = (AdView) this.findViewById(R.id.adViewCompare);

		// The billing processor is released in onDestroy.
		adMgr = new AdBannerManager(this);
		// Handle the Ads Banner Display
		adMgr.handleAdDisplay(adView);

		String[] from = new String[] { "_id", "stationName", "pubDate",
				"WindSpeed", "WindGust", "WindDirection", "WaveHeight",
				"WaveDirection", "DomWavePeriod" };
		int[] to = new int[] { R.id.tvMeta1, R.id.tvMeta2, R.id.tvWind,
				R.id.tvWaves, R.id.imgWindDir, R.id.imgWaveDir, };
		mAdapter = new StationCursorAdapter(this, null, false);
		// The activity is its own LoaderCallbacks. The field is passed to every initLoader and
		// restartLoader call.
		mCallbacks = this;

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		LoaderManager lm = getLoaderManager();
		// forceLoad starts a query even when initLoader reconnects to an existing loader.
		lm.initLoader(LOADER_FAVS_COMPARISON, null, mCallbacks).forceLoad();

	}

	@Override
	public void onDestroy() {
		if (adMgr != null) {
			adMgr.Destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(getBaseContext(), StationPagerActivity.class);

		// List positions match cursor rows because the adapter is bound to this same cursor. This
		// path relies on the comparison load having finished.
		_stationHistoryCursor.moveToPosition(position);
		String uid = _stationHistoryCursor.getUid();

		i.putExtra("uid", uid);
		startActivity(i);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compare_favs_context, menu);
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		case R.id.action_refresh_readings:
			// re-get list of favorite stations, then fetch their feeds
			getLoaderManager().restartLoader(LOADER_FAVS_STATIONS, null, mCallbacks).forceLoad();
			break;

		case R.id.action_view_map:
			Intent i = new Intent(getBaseContext(), StationMapActivity.class);
			startActivityForResult(i, ACTIVITY_CREATE);
			break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onRssFeedFetched(LatLng point, ArrayList<Reading> new_readings) {
		// reload the comparison when new readings arrive
		if (new_readings.size() > 0) {
			// An empty fetch leaves the current list as it is.
			getLoaderManager().restartLoader(LOADER_FAVS_COMPARISON, null,
					mCallbacks).forceLoad();

		}
	}

	@Override
	public Loader<SQLiteCursor> onCreateLoader(int loader_id, Bundle bundle) {

		SimpleCursorLoader loader = null;
		switch (loader_id) {
		case LOADER_FAVS_COMPARISON:
			loader = new FavsComparisonLoader(this);
			break;

		case LOADER_FAVS_STATIONS:
			loader = new FavsStationsLoader(this);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<SQLiteCursor> loader, SQLiteCursor cursor) {
		switch (loader.getId()) {

		case LOADER_FAVS_COMPARISON:
			_stationHistoryCursor = (WaveWatchDatabase.StationHistoryCursor) cursor;

			// Swap the new cursor in. (The framework will take care of closing
			// the
			// old cursor once we return.)
			mAdapter.swapCursor(cursor);
			setListAdapter(mAdapter);

			break;
		// when this finishes, start GetFeedTask to update the readings
		case LOADER_FAVS_STATIONS:
			WaveWatchDatabase.StationsCursor c = (WaveWatchDatabase.StationsCursor) cursor;
			// Copies one uid per row. For example, with 3 favorites idx runs 0, 1, 2 while the
			// cursor advances in step. With no favorites, the array is empty and GetFeedTask still
			// runs with it.
			String[] uids = new String[c.getCount()];
			int idx = 0;
			for(c.moveToFirst(); idx < c.getCount(); idx++){
				uids[idx] = c.getUid();
				c.moveToNext();
			}
			new GetFeedTask(this).execute(uids);			
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<SQLiteCursor> loader) {
		// Only the comparison cursor is bound to the adapter, so it is the only one cleared here.
		// The stations cursor is used only once, inside onLoadFinished.
		if (loader.getId() == LOADER_FAVS_COMPARISON)
			mAdapter.swapCursor(null);

	}

	/**
	 * Caches a row's child views, so bindView can skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tvUid;
		TextView tvMeta1;
		TextView tvMeta2;
		TextView tvWind;
		TextView tvWaves;
		ImageView imgWindDir;
		ImageView imgWaveDir;
	}

	private class StationCursorAdapter extends CursorAdapter {

		private LayoutInflater inflater;
		/**
		 * Remembers the date part of the last row bound, across bindView calls.
		 */
		private String _pubDateGroup = "";

		public StationCursorAdapter(Context context,
				WaveWatchDatabase.StationHistoryCursor cursor,
				boolean autoRequery) {
			super(context, cursor, autoRequery);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void bindView(View v, Context ctx, Cursor cursor) {

			WaveWatchDatabase.StationHistoryCursor c = (WaveWatchDatabase.StationHistoryCursor) cursor;
			// The tag is set in newView, so every row reaching this point already holds a
			// ViewHolder.
			ViewHolder holder = (ViewHolder) v.getTag();
			int WIND_DIRECTION = c.getColumnIndexOrThrow("WindDirection");
			int WAVE_DIRECTION = c.getColumnIndexOrThrow("WaveDirection");

			// anything not in a column needs to be handled here:
			holder.tvUid.setText(c.getUid());

			// direction arrows are shown only when a direction is known
			ReadingDataImageHandler img = new ReadingDataImageHandler();
			// A negative direction means none is known. INVISIBLE keeps the arrow's space, so the
			// row layout stays aligned.
			if (c.getWindDirection() >= 0) {
				img.showImage(holder.imgWindDir, c, WIND_DIRECTION);
				holder.imgWindDir.setVisibility(View.VISIBLE);
			} else
				holder.imgWindDir.setVisibility(View.INVISIBLE);
			if (c.getWaveDirection() >= 0) {
				img.showImage(holder.imgWaveDir, c, WAVE_DIRECTION);
				holder.imgWaveDir.setVisibility(View.VISIBLE);
			} else
				holder.imgWaveDir.setVisibility(View.INVISIBLE);

			String pubdatetime = c.getPubDate();
			// Splits pubDate at its first space into date and time. A value with no space makes
			// substring(0, -1) throw StringIndexOutOfBoundsException.
			String pubdate = pubdatetime.substring(0, pubdatetime.indexOf(" "));
			String pubtime = pubdatetime.substring(pubdatetime.indexOf(" ") + 1);
			boolean beginDateGroup = true;
			if (!_pubDateGroup.equals(pubdate)) {
				beginDateGroup = true;
				_pubDateGroup = pubdate;
			}

			// make the second line of text smaller and italic
			holder.tvMeta2.setTextAppearance(ctx,
					R.style.xSmallItalicTextAppearance);

			// An empty alias falls back to the shortened station name.
			if (c.getAlias().length() > 0)
				holder.tvMeta1.setText(c.getAlias());
			else {
				String station = WaveUtils.getShortStationName(c
						.getStationName());
				holder.tvMeta1.setText(station);
			}
			if (beginDateGroup)
				holder.tvMeta2.setText(pubdatetime);
			else
				holder.tvMeta2.setText(pubtime);

			String speed = String.valueOf(c.getWindSpeed());
			String gust = String.valueOf(c.getWindGust());
			// Assuming the values print as 12 and 18, the text is "12 knt (18g)". A negative gust
			// gives "12" alone, and a negative speed leaves the field blank.
			if (c.getWindSpeed() >= 0) {
				if (c.getWindGust() >= 0)
					holder.tvWind.setText(String.format("%s knt (%sg)", speed,
							gust));
				else
					holder.tvWind.setText(String.format("%s", speed));
			} else
				holder.tvWind.setText("");

			String height = String.valueOf(c.getWaveHeight());
			// The int cast drops any fraction, so a period of 8.7 would show as 8.
			int period = (int) c.getDomWavePeriod();
			// With a height of 3.5 and a period of 8, the text is "3.5 ft @ 8 sec". A height of
			// zero or less gives "8 sec", and a period of zero or less blanks the field even when
			// a height is known.
			if (period > 0) {
				if (c.getWaveHeight() > 0)
					holder.tvWaves.setText(String.format("%s ft @ %s sec",
							height, period));
				else
					holder.tvWaves.setText(String.format("%s sec", period));
			} else
				holder.tvWaves.setText("");

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with no parent, so the list supplies the layout params when it adds the
			// row.
			View v = inflater.inflate(R.layout.row_station_compare,
					null);

			ViewHolder viewHolder = new ViewHolder();

			// uid - hidden field
			viewHolder.tvUid = (TextView) v.findViewById(R.id.tvUid);

			// fixed format TextViews
			viewHolder.tvMeta1 = (TextView) v.findViewById(R.id.tvMeta1);
			viewHolder.tvMeta2 = (TextView) v.findViewById(R.id.tvMeta2);
			viewHolder.tvWind = (TextView) v.findViewById(R.id.tvWind);
			viewHolder.tvWaves = (TextView) v.findViewById(R.id.tvWaves);

			// additional custom fields to handle graphics
			viewHolder.imgWindDir = (ImageView) v.findViewById(R.id.imgWindDir);
			viewHolder.imgWaveDir = (ImageView) v.findViewById(R.id.imgWaveDir);

			v.setTag(viewHolder);
			return v;
		}

	}

}
