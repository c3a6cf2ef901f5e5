/*
 * Shows the stored readings of one station as a list, loaded in the background from the app
 * database. onCreate reads the station id from the intent, sets up the ad banner and the list, and
 * starts the history loader. onLoadFinished hands the resulting cursor to HistoryAdapter and fills
 * the station-name header. The adapter groups rows by the date part of each publication stamp. The
 * options menu either fetches a fresh reading or deletes the station's history, and refreshList
 * restarts the loader so the list shows the new data.
 */
package com.evlerio.android.wave.app;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.StationHistoryLoader;
import com.evlerio.android.wave.data.WaveUtils;
import com.evlerio.android.wave.data.WaveWatchDatabase;

import java.util.ArrayList;

public class StationHistoryActivity extends ListActivity implements GetFeedAsyncListener, LoaderManager.LoaderCallbacks<SQLiteCursor> {
    /**
     * Single loader id used by initLoader, onCreateLoader, onLoadFinished and refreshList.
     */
    private final int LOADER_STATION_HISTORY = 1;
	private HistoryAdapter _adapter;
	private LoaderManager.LoaderCallbacks<SQLiteCursor> _callbacks;
	/**
	 * Stays 0 when the intent has no extras, and both menu actions do nothing unless it is above
	 * 0.
	 */
	private long _stationId = 0;
	private Context _context;
	/**
	 * Uid text of the last long-pressed row, read from that row's tvUid view.
	 */
	private String _uid = "";
	private int _newFeedCount;
	private WaveWatchDatabase _db;
    AdBannerManager adMgr;
	/**
	 * Kept after each load so loadHistoryViewCore can read the station name from the first row.
	 */
	private WaveWatchDatabase.StationHistoryCursor _cursor;
	private final int SHOW_FAVS = Menu.FIRST;
	private final int CLEAR_HIST = Menu.FIRST + 1;
	private final int CHECK_FOR_UPDATES = Menu.FIRST + 2;
	private final int ACTIVITY_CREATE = 0;
	    
	public void onStart() {
	    super.onStart();
	    // The Flurry session opens here and closes in onStop, so each visible period of the
	    // activity is one session.
	    FlurryAgent.onStartSession(this, this.getString(R.string.FlurryKey));
	}
	 
	 @Override
	 public void onStop() {
	    super.onStop();
        FlurryAgent.onEndSession(this);
	 }
	  
	 @Override
		protected void onResume() {
		    super.onResume();
		    FlurryAgent.onPageView();
		    // Logged on every resume, not only when the activity is first created.
		    FlurryAgent.logEvent(FlurryEvents.HistoryPageDisplayed);
		}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this enables the title-bar
		// spinner shown while a load runs.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_station_history);
		
		_db = WaveWatchDatabase.getInstance(getApplicationContext());
		
		_context = this;
		mInflater = LayoutInflater.from(_context);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getLong gives 0 when the key is absent, which leaves the menu actions disabled.
			_stationId = extras.getLong("stationId");
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
	    
		AdView adView = (AdView) findViewById(R.id.adViewHistory);
	    adMgr = new AdBannerManager(this);
	    adMgr.handleAdDisplay(adView);

		String[] from = new String[] { 		           
				"_id",
				"stationName",
				"pubDate", 
				"WindSpeed", 
				"WindGust", 
				"WindDirection", 
				"WaveHeight", 
				"WaveDirection", 
				"DomWavePeriod", 
				};

		int[] to = new int[] { 
				R.id.tvMeta1, 
				R.id.tvMeta2, 
				R.id.tvWind, 
				R.id.tvWaves, 
				R.id.imgWindDir, 
				R.id.imgWaveDir, 
				 };

		// Starts without a cursor; onLoadFinished swaps in the loader's cursor.
		_adapter = new HistoryAdapter(_context, null, false);

		ListView lvw = this.getListView();
	    
		lvw.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
		
		lvw.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Remember the uid of the long-pressed row
				ViewHolder viewHolder = (ViewHolder)v.getTag();
				// Returning false leaves the long click unconsumed, so the list can go on to build
				// its context menu.
				_uid = viewHolder.tvUid.getText().toString();
				return false;
			}
	    });
		
	    _callbacks = this;
	    LoaderManager lm = this.getLoaderManager();
		setProgressBarIndeterminateVisibility(true);
        // forceLoad makes the loader fetch now; the spinner turned on just above is turned off in
        // onLoadFinished.
        lm.initLoader(LOADER_STATION_HISTORY, null, _callbacks).forceLoad();
	}
	
    @Override
    public void onDestroy()
    {
        // Guards against onCreate having ended before the banner manager was made.
        if(adMgr!=null)
        {
            adMgr.Destroy();
        }
        super.onDestroy();
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.station_history_context, menu);

		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int id = item.getItemId();
    	Toast toast;
    	int duration = Toast.LENGTH_LONG;
    	switch (id) {
			case R.id.action_refresh_reading:
				if (this._stationId > 0) {
					// The station row is looked up to get its uid, which is what the feed task is
					// given instead of the local id.
					WaveWatchDatabase.StationsCursor c = _db.getStationById(_stationId);
					// The activity manages this cursor's lifecycle from here on.
					startManagingCursor(c);
					
					String[] uids = new String[1];
					uids[0] = c.getUid();					
					GetFeedTask task = new GetFeedTask(this);
					// The fetch runs in the background; onRssFeedFetched below reloads the list
					// when readings come back.
					task.execute(uids);
				}
				
				break;
			case R.id.action_delete_history:
				if (this._stationId > 0) {
					// After the rows are deleted, the loader is restarted so the list shows the
					// now-empty history.
					_db.deleteStationHistory(this._stationId);
					refreshList();
					toast = Toast.makeText(getBaseContext(),
							R.string.msg_cleared_history, duration);

					toast.show();
					
				}
					break;
    	}
    	
    	// Every item also goes to the default handling, which covers ids this switch does not
    	// match.
    	return super.onOptionsItemSelected(item);
    }

	@Override
	public void onRssFeedFetched(LatLng point, ArrayList<Reading> new_readings) {
		// An empty result leaves the list as it is; at least one new reading triggers a reload.
		if (new_readings.size() > 0) {
			this.refreshList();
		}
	}

    /**
     * Creates the history loader of this activity's station; any other id gives null.
     *
     * @param id The id of the loader
     * @param args Loader arguments
     * @return the loader, or null
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) 
        {
        case LOADER_STATION_HISTORY:
        	// The loader is built with the station id read in onCreate.
        	return new StationHistoryLoader(this, _stationId);
        }
        return null;
    }

	@Override
	public void onLoadFinished(Loader<SQLiteCursor> loader, SQLiteCursor cursor) {
        switch (loader.getId()) {
	        case LOADER_STATION_HISTORY:
	            // The cast assumes StationHistoryLoader delivers a StationHistoryCursor.
	            _cursor = (WaveWatchDatabase.StationHistoryCursor)cursor;
	            _adapter.swapCursor(_cursor);
	            
	    		setListAdapter(_adapter);
	    		loadHistoryViewCore();
				
	    	break;

        }
        // Runs for any loader id, so the spinner is always hidden once a load ends.
        setProgressBarIndeterminateVisibility(false);        
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor so the adapter no longer reads from it after the loader resets.
		_adapter.swapCursor(null);
	}
	
	
    public class ReadingDataViewBinder implements SimpleCursorAdapter.ViewBinder
    {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			// Row numbers are 1-based here, so the first, third, fifth rows get the banded
			// background.
			int row = cursor.getPosition() + 1;
			    int WIND_DIRECTION = cursor.getColumnIndexOrThrow("WindDirection");
			    int WAVE_DIRECTION = cursor.getColumnIndexOrThrow("WaveDirection");
			    ImageView img = null;
			    if (view instanceof ImageView)
			    	img = (ImageView)view;

			    
			    // Direction columns are drawn as images by ReadingDataImageHandler rather than
			    // shown as text.
			    if (columnIndex == WIND_DIRECTION) {
			    	ReadingDataImageHandler h = new ReadingDataImageHandler();
			    	h.showImage(img, (WaveWatchDatabase.StationHistoryCursor) cursor, WIND_DIRECTION);
			    }
			    else if (columnIndex == WAVE_DIRECTION) {
			    	ReadingDataImageHandler h = new ReadingDataImageHandler();
			    	h.showImage(img, (WaveWatchDatabase.StationHistoryCursor) cursor, WAVE_DIRECTION);
			    }
			    else {
					if (img != null && row % 2 != 0) {
						img.setBackgroundResource(R.color.row_colorize);
					}
					TextView tv = null;
					switch (columnIndex) {
					// The floats at indices 10 and 11 become the text: 12.0 and 18.0 give "12.0 /
					// 18.0 knt", and a second value of 0 gives just "12.0".
					case 10: {
						tv = (TextView)view.findViewById(R.id.tvWind);
						String speed = String.valueOf(cursor.getFloat(10));
						String gust = String.valueOf(cursor.getFloat(11));

						if (row % 2 != 0) {
							tv.setBackgroundResource(R.color.row_colorize);
						}
						if (cursor.getFloat(11) > 0)
							tv.setText(String.format("%s / %s knt", speed, gust));
						else {
							tv.setText(String.format("%s", speed));
						}
						break;
					} 

					// The float at 12 is truncated to whole seconds and the one at 15 is the
					// height: 3.5 and 9.7 give "3.5 ft @ 9 secs", and a period of 0 leaves the
					// text untouched.
					case 12: {
						tv = (TextView)view.findViewById(R.id.tvWaves);
						String height = String.valueOf(cursor.getFloat(15));
						int period = (int)cursor.getFloat(12);
						if (period > 0) {
							if (cursor.getFloat(15) > 0)
								tv.setText(String.format("%s ft @ %s secs", height, period));
							else {
								tv.setText(String.format("%s secs", period));
							}
						}
						if (row % 2 != 0) {
							tv.setBackgroundResource(R.color.row_colorize);
						}
						
						break;
					} 
					}
					// Blank out the placeholder text of a missing reading
					if (tv != null && tv.getText().equals("-1.0")) {
						tv.setText("");
					}
			    }
	    	
	    	// Returning true tells SimpleCursorAdapter the view is already bound, so its default
	    	// binding is skipped.
	    	return true;
		}
    	
    }
        
		/**
		 * Caches a row's child views, found once in newView and reached again in bindView through
		 * the view's tag.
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
		LayoutInflater mInflater = null;
			
    /**
     * There are two view types, so the ListView recycles date-header rows and continuation rows
     * separately.
     */
    public class HistoryAdapter extends CursorAdapter {
    	private LayoutInflater inflater;
    	
        private static final int VIEW_TYPE_GROUP_START = 0;
        private static final int VIEW_TYPE_GROUP_CONT = 1;
        // view types in list
        private static final int VIEW_TYPE_COUNT = 2;

        
        public HistoryAdapter(Context c, WaveWatchDatabase.StationHistoryCursor cursor,
				boolean autoRequery) {
			super(c, cursor, autoRequery);
        	
            // prepare the inflater in advance to avoid instantiating one each time to save resources
            inflater = LayoutInflater.from(c);
		}
        
        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
        
        @Override
        public int getItemViewType(int position) {
            // The first row always starts a group, which also keeps isNewGroup from reading
            // position -1.
            if (position == 0) {
                return VIEW_TYPE_GROUP_START;
            }
            
            Cursor cursor = this.getCursor();
            // This moves the adapter's own cursor; isNewGroup puts it back at this position before
            // returning.
            cursor.moveToPosition(position);
            boolean isNewGroup = isNewGroup(cursor, position);
                
            if (isNewGroup) {
                return VIEW_TYPE_GROUP_START;
            } else {
                return VIEW_TYPE_GROUP_CONT;
            }
        }
        
		@Override
		public void bindView(View v, Context context, Cursor cursor) {
            WaveWatchDatabase.StationHistoryCursor c = (WaveWatchDatabase.StationHistoryCursor) cursor;
			ViewHolder holder = (ViewHolder)v.getTag();
            int WIND_DIRECTION = c.getColumnIndexOrThrow("WindDirection");
            int WAVE_DIRECTION = c.getColumnIndexOrThrow("WaveDirection");
			// bindView calls getItemViewType, which moves the cursor away and back, so later reads
			// still refer to this row.
			final int pos = cursor.getPosition();

            holder.tvUid.setText(c.getUid());
            
            ReadingDataImageHandler img = new ReadingDataImageHandler();

            // A negative direction means no value; INVISIBLE keeps the icon's space so the columns
            // stay aligned.
            if (c.getWindDirection() >= 0) {
            	img.showImage(holder.imgWindDir, c, WIND_DIRECTION);
            	holder.imgWindDir.setVisibility(View.VISIBLE);
            }
            else {
            	holder.imgWindDir.setVisibility(View.INVISIBLE);
            }
            
            if (c.getWaveDirection() >= 0) {
            	img.showImage(holder.imgWaveDir, c, WAVE_DIRECTION);
            	holder.imgWaveDir.setVisibility(View.VISIBLE);
            }
            else {
            	holder.imgWaveDir.setVisibility(View.INVISIBLE);            	
            }
			
			// Split the publication stamp into its date and time parts
			String pubDateTime = c.getPubDate();
			// The stamp must contain a space; for "D T", s is "D" and s2 is "T", and a stamp
			// without a space makes substring throw.
			String s = pubDateTime.substring(0, pubDateTime.indexOf(" "));
			
			String s2 = pubDateTime.substring(pubDateTime.indexOf(" ") + 1);
			
   
			// The style is reset on every bind because recycled rows arrive with whatever state
			// they had before.
			holder.tvMeta1.setTextAppearance(context, R.style.SmallBrightTextAppearance);
			// Only a group's first row shows the date; GONE collapses the header on the following
			// rows.
			if (getItemViewType(pos) == VIEW_TYPE_GROUP_START) {
				holder.tvMeta1.setVisibility(View.VISIBLE);
				holder.tvMeta1.setText(s);

			}
			else {
				
				holder.tvMeta1.setVisibility(View.GONE);
			}
			holder.tvMeta2.setText(s2);
			
			String speed = String.valueOf(c.getWindSpeed());
			String gust = String.valueOf(c.getWindGust());
			
			// A negative speed blanks the text, and a negative gust drops it: 12.0 and 18.0 give
			// "12.0 knt (18.0g)".
			if (c.getWindSpeed() >= 0) {
				if (c.getWindGust() >= 0) {
					holder.tvWind.setText(String.format("%s knt (%sg)", speed, gust));
				}
				else {
					holder.tvWind.setText(String.format("%s", speed));
				}
			}
			else {
				holder.tvWind.setText("");				
			}

			String height = String.valueOf(c.getWaveHeight());
			// The period is truncated: 3.5 ft and 9.7 s give "3.5 ft @ 9 sec". Explicit empty text
			// is needed so a recycled row doesn't keep old values.
			int period = (int)c.getDomWavePeriod();
			if (period > 0) {
				if (c.getWaveHeight() > 0)
					holder.tvWaves.setText(String.format("%s ft @ %s sec", height, period));
				else {
					holder.tvWaves.setText(String.format("%s sec",  period));
				}
			}
			else {
				holder.tvWaves.setText("");				
			}
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Only creates the row and its holder; all data is filled in by bindView.
			View v = inflater.inflate(R.layout.row_station_history, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvUid = (TextView)v.findViewById(R.id.tvUid);
			viewHolder.tvMeta1 = (TextView)v.findViewById(R.id.tvMeta1);
			viewHolder.tvMeta2 = (TextView)v.findViewById(R.id.tvMeta2);		
			viewHolder.tvWind = (TextView)v.findViewById(R.id.tvWind);
			viewHolder.tvWaves = (TextView)v.findViewById(R.id.tvWaves);
			viewHolder.imgWindDir = (ImageView)v.findViewById(R.id.imgWindDir);
			viewHolder.imgWaveDir = (ImageView)v.findViewById(R.id.imgWaveDir);
			v.setTag(viewHolder);
			return v;
		}

		// A row starts a new group when its date differs from the previous row's date
		private boolean isNewGroup(Cursor cursor, int position) {
            WaveWatchDatabase.StationHistoryCursor c = (WaveWatchDatabase.StationHistoryCursor) cursor;
			// Compares the date part of this row with the previous one, ignoring case, then
			// restores the cursor to position. Callers must pass a position above 0.
			String s = c.getPubDate();
			s = s.substring(0, s.indexOf(" "));
			
			cursor.moveToPosition(position - 1);
            String compareDate = c.getPubDate();
            compareDate = compareDate.substring(0, compareDate.indexOf(" "));
			cursor.moveToPosition(position);

			if (s.equalsIgnoreCase(compareDate)) {
				return false;
			}
			else {
				return true;
			}
        }
    	

    }
    
    private void loadHistoryViewCore()
    {
		// An empty history leaves the header unchanged.
		if (_cursor.moveToFirst()) {
	    	TextView tvname = (TextView)findViewById(R.id.tvStationName);

			// The header is filled only while it is still empty, so later reloads don't overwrite
			// it. A non-empty alias is preferred over the cleaned station name.
			if (tvname.getText().equals("")){
				if (_cursor.getAlias().length() > 0) {
					tvname.setText(_cursor.getAlias());
				}
				else {
					String station = _cursor.getString(_cursor.getColumnIndexOrThrow("stationName"));
					tvname.setText(WaveUtils.getCleanStationName(station));

				}
				
			}
    	}		
			
    }
    
private void refreshList() {
	
	// restartLoader replaces the loader through onCreateLoader, and forceLoad runs it;
	// onLoadFinished then swaps the cursor and hides the spinner.
	setProgressBarIndeterminateVisibility(true);
    LoaderManager lm = this.getLoaderManager();
    lm.restartLoader(LOADER_STATION_HISTORY, null, _callbacks).forceLoad();
}
    
}
