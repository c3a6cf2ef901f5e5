/*
 * Shows the latest stored reading and a point forecast for one station, named by the "uid" intent
 * extra. onCreate starts a favorite loader and a reading loader, both keyed by that uid, and
 * onLoadFinished handles each result. The favorite result decides whether the favorite button is
 * wired or hidden. A reading result fills the land and water slots through bindReadingData and
 * records the station id; an empty result fetches the feed instead. onRssFeedFetched then reloads
 * the readings and starts a forecast task, whose result fills the synopsis and forecast list in
 * WeatherForecastRetrieved.
 */
package com.evlerio.android.wave.app;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.FavLoader;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.StationReadingLoader;
import com.evlerio.android.wave.data.WaveUtils;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.ForecastPeriod;
import com.evlerio.android.wave.util.GetPointForecastTask;
import com.evlerio.android.wave.util.LocalSettings;
import com.evlerio.android.wave.util.NoaaForecastWebSession;
import com.evlerio.android.wave.util.WeatherForecast;

import java.util.ArrayList;
import java.util.Date;

/*
In order to use this activity you must specify parameter for
uid - the rss feed definition uid.
 */
public class StationActivity extends Activity implements GetFeedAsyncListener,
								LoaderManager.LoaderCallbacks<SQLiteCursor>,
										IForecastListener {	
	
	private final int ACTIVITY_CREATE = 0;
	private final int ADD_FAV = Menu.FIRST;
	private final int REMOVE_FAV = Menu.FIRST+4;
	private final int SHOW_FAVS = Menu.FIRST+2;
	private final int SHOW_HIST = Menu.FIRST+3;
	private final int REFRESH = Menu.FIRST+1;
	
	private LoaderManager.LoaderCallbacks<SQLiteCursor> mCallbacks;
	/**
	 * Loader ids passed to initLoader and restartLoader and matched against loader.getId() in
	 * onCreateLoader and onLoadFinished, so each must be distinct.
	 */
	private static final int LOADER_FAV = Menu.FIRST;
	private static final int LOADER_READING = Menu.FIRST + 1;
	private static final int LOADER_FORECAST = Menu.FIRST + 2;
	
	/**
	 * Stays 0 until the reading loader returns a row; the favorite click ignores clicks while it
	 * is 0, and the history screen receives whatever value it holds.
	 */
	private long _stationId;	
	private Context _context;
	private String _uid;
	private WaveWatchDatabase _db;
	private Reading mReading;
	
	/**
	 * These start empty and are filled by bindReadingData, so a share before any reading is bound
	 * formats blank parts into the message.
	 */
	private String _shareWave = "";
	private String _shareWind = "";
	private String _shareStationName = "";
	private String _shareWhen = "";
	
	private ShareActionProvider mShareActionProvider;
	private LocalSettings mSettings;
	
	@Override 
	public void onStart()
	{
		super.onStart();
		// Opens an analytics session that onStop closes with onEndSession.
		FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
	}
	
	@Override 
	public void onStop()
	{
		super.onStop();	
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		FlurryAgent.onPageView();
		FlurryAgent.logEvent(FlurryEvents.StationPageDisplayed);
	}	
	 
	@Override 
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		_context = this;
		
		/*
		 * Get data from extras
		 */
		Intent i = getIntent(); 
		Bundle b = i.getExtras(); 			
		// The activity requires extras with a "uid" entry; if either is absent, the toString call
		// throws a NullPointerException. _uid must be set here, before the loaders are started,
		// because onCreateLoader reads it.
		_uid = b.get("uid").toString();			
	
		/*
		 * Setup the view
		 */		
		setContentView(R.layout.fragment_station_view);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice("CD70E1795EFD353C4ED1731E161AB0ED")
	        .addTestDevice("077AEBD561BC73A737BA876BC43987C9").build();
	    adView.loadAd(adRequest);
	    
		/*
		 * Prepare database and loaders
		 */
		mCallbacks = this;
		LoaderManager lm = getLoaderManager(); 	
		// forceLoad makes each loader query at once. The bundle is handed over, but onCreateLoader
		// ignores it and builds both loaders from _uid.
		lm.initLoader(LOADER_FAV, b, mCallbacks).forceLoad();
		lm.initLoader(LOADER_READING, null, mCallbacks).forceLoad();
		
		// The database handle is only used by the favorite button's click handler.
		_db = WaveWatchDatabase.getInstance(_context);
		
		/*
		 * Bind the widgets to the data
		 */
		TextView tvUid = (TextView)findViewById(R.id.tvStationUid);
		tvUid.setText(_uid);
		
		/*
		 * Fav pref
		 */
		mSettings = new LocalSettings(this);
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
	    boolean result = super.onPrepareOptionsMenu(menu);
	    
	    return result;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.station_view_context, menu);
	    // Locate MenuItem with ShareActionProvider
	    MenuItem item = menu.findItem(R.id.action_share_reading);
	    // The menu may lack the share item, in which case no provider is stored.
	    if (item != null) {
	        // Fetch and store ShareActionProvider
	        mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(item);
	    }
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
        // Each case breaks to the super call, so a handled item still goes on to the base class.
        switch (id) {
        case R.id.action_view_map:
        	Intent i = new Intent(getBaseContext(), StationMapActivity.class);
            startActivity(i);
            break;
        case R.id.action_refresh_reading:
        	// Fetches the feed for this uid; the result comes back through onRssFeedFetched.
        	GetFeedTask task = new GetFeedTask(this);
    		task.execute(new String[] { _uid });
        	break;
        case R.id.action_share_reading:
        	// These fields are filled by bindReadingData; before a reading is bound, wind, wave,
        	// station name and time are empty strings.
        	String message = String.format("WaveWatch report: %s %s at %s, %s", _shareWind, _shareWave, _shareStationName, _shareWhen);
            
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, message);
             
            startActivity(Intent.createChooser(share, "Choose an app for sharing."));
            FlurryAgent.logEvent(FlurryEvents.ReadingShared);
            break; 
        case R.id.action_view_history:
        	Intent history_intent = new Intent(getBaseContext(), StationHistoryActivity.class);
        	// If no reading has loaded yet, the history screen receives 0 as the station id.
        	history_intent.putExtra("stationId", _stationId);
            startActivity(history_intent);
            break;
        }
        
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Loader onCreateLoader(int i, Bundle bundle) {
		// Both loaders are built from _uid rather than from the bundle; any other id yields null.
		switch (i)
		{
		case LOADER_FAV:
			return new FavLoader(this, _uid);
		case LOADER_READING:
			return new StationReadingLoader(this, _uid);
		default:
			break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<SQLiteCursor> loader, SQLiteCursor cursor) {
		switch (loader.getId()){
		case LOADER_FAV:
			WaveWatchDatabase.FavsCursor fc = (WaveWatchDatabase.FavsCursor)cursor;
		
			/*
			 * Hide the fav button if the station is already a fav
			 */
			Button  btnAction = (Button)findViewById(R.id.btn_action_favorite);
			
			// A row means the station is already a favorite. Otherwise the button stays visible
			// and gets a click handler.
			if (fc.moveToFirst())
			{			
				btnAction.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// _stationId is set by the LOADER_READING branch; until then nothing is saved.
						if (_stationId == 0)
							return;
						_db.saveFav(0, _stationId, 9,"");
						
						mSettings.setPostFavsFlag(true);
						// Resets the popularity retrieval date to the epoch, which is earlier than
						// any real retrieval time.
						mSettings.setLastRetrievedBuoyPopularityDate(new Date(0));
						
						String text = "Fav added.";
						Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
			        	toast.show();
			        	
			        	FlurryAgent.logEvent(FlurryEvents.StationAddedToFavs);
			        	
			        	// Hides the button once saved, so this view cannot save the same station
			        	// twice.
			        	v.setVisibility(View.INVISIBLE);
					}
				});
			}
			break;
		case LOADER_READING:
			/****
			 * Data was brought in from new query
			 ***/
			WaveWatchDatabase.ReadingsCursor rc = (WaveWatchDatabase.ReadingsCursor)cursor;    			
			/** Save station id so I know whether to show options/save **/
	    	
	    	
			if (rc.moveToFirst())
			{
				// The cursor is left on its first row, and bindReadingData's do/while starts
				// reading from there, so the first row is not skipped.
				_stationId = rc.getStationId();
				bindReadingData(rc);
			}
			else 
			{
				// No stored reading exists for this uid, so the feed is fetched. onRssFeedFetched
				// then restarts this loader to read what was saved.
				GetFeedTask task = new GetFeedTask(this);
	    		task.execute(new String[] { _uid });
			}
			break;
		
		}		
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
	    // This is called when the last Cursor provided to onLoadFinished()
	    // above is about to be closed.
		Log.d("ww",String.valueOf(loader.getId()));
	}
	
	/**** 
	 * this comes back from rss feed async task (runs in background)
	 ****/
	@Override
	public void onRssFeedFetched(LatLng point, ArrayList<Reading> new_readings) {
		Reading r;
		Toast t;
		
		// With new readings, the forecast uses the first reading's point; otherwise it uses the
		// point the fetch task passed in. Both branches restart the reading loader, so the view is
		// rebound from the database.
		if (new_readings.size() > 0)
		{	
			r = new_readings.get(0);
			// TODO Upon revist, is a toast necessary?  Or can refresh icon display?
			t = Toast.makeText(_context, getString(R.string.readingSaved), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			t.show();
			
			// restartLoader drops the old cursor and runs a new query, which brings onLoadFinished
			// back through the LOADER_READING branch.
			getLoaderManager().restartLoader(LOADER_READING, null, mCallbacks).forceLoad();
			new GetPointForecastTask(new NoaaForecastWebSession(), this).execute(new LatLng[] { r.getPoint() });
		}
		else
		{
			getLoaderManager().restartLoader(LOADER_READING, null, mCallbacks).forceLoad();
			new GetPointForecastTask(new NoaaForecastWebSession(), this).execute(new LatLng[] { point });
		}
	}
	
	/***
	 * Bind the readings cursor to the layout
	 * @param rsReading
	 */
	private void bindReadingData(WaveWatchDatabase.ReadingsCursor rsReading)
	{
		TextView tvname = (TextView)findViewById(R.id.tvStationName);
		
		// this is for sharing
    	if (rsReading.getAlias().equals(""))
    		_shareStationName = WaveUtils.getCleanStationName(rsReading.getStationName());
    	else _shareStationName = rsReading.getAlias();
    	
    	tvname.setText(_shareStationName);
		
    	// this is for sharing
    	String pubDate = rsReading.getPubDate();
    	// The raw publication string is also what the share message shows as the time.
    	_shareWhen = pubDate;
    	
    	WaveUtils utils = new WaveUtils();
    	int mins =utils.getMinutesFrom(pubDate);
    	
		
		TextView tvDesc = (TextView)findViewById(R.id.tvDescription);
	// For example, with mins = 12 the text reads "Updated: <pubDate> (12 mins ago)."; when mins is
	// 0 or less, only the date string is shown.
	if (mins > 0 )	
		tvDesc.setText(String.format("Updated: %s (%d mins ago).", pubDate, mins));	
	else
			tvDesc.setText(pubDate);

		try
		{
			TextView tv = null;
			// Slots are numbered from 1 and filled in cursor order. Land rows go to tvLand1..6 and
			// water rows to tvWater1..5, each kind with its own counter.
			int landIdx = 1, waterIdx = 1;
		
			// Walks every row from the current one; the location type key decides which slot
			// series a row fills.
			do
			{
				tv = null;
				if (rsReading.getLocationTypeKey().equals("LND"))
				{
					/*** wind direction needs image ***/
					if (rsReading.getRKey().equals("WDR"))
					{	
						ImageView img = (ImageView)findViewById(R.id.imgWindDir);				
						ReadingDataImageHandler imager = new ReadingDataImageHandler();
						imager.showImage(img, rsReading);
					}
			
					// Slots are chosen by position among land rows, not by reading key. If the
					// second land row is 12.0 with measurement "kts" and the third is 18.0, the
					// share text becomes "Wind 12.0 kts/ 18.0 gust". A seventh land row matches no
					// case, so it leaves tv null and is not shown.
					switch (landIdx)
					{
						case 1: tv = (TextView)findViewById(R.id.tvLand1);
							break;
						case 2: tv = (TextView)findViewById(R.id.tvLand2);
							_shareWind = String.format("Wind %.1f %s", rsReading.getRValue(), rsReading.getMeasurementName());
							break;
						case 3: tv = (TextView)findViewById(R.id.tvLand3);
							_shareWind = _shareWind + String.format("/ %.1f gust", rsReading.getRValue());
							break;
						case 4: tv = (TextView)findViewById(R.id.tvLand4);
							break;
						case 5: tv = (TextView)findViewById(R.id.tvLand5);
							break;
						case 6: tv = (TextView)findViewById(R.id.tvLand6);
							break;
					}				
					landIdx++;
				}
				else if (rsReading.getLocationTypeKey().equals("WTR"))
				{
					if (rsReading.getRKey().equals("MWD"))
					{	
						ImageView img = (ImageView)findViewById(R.id.imgWaveDir);
						ReadingDataImageHandler imager = new ReadingDataImageHandler();
						imager.showImage(img, rsReading);					
					}				
					// Water rows work the same way. A first row of 4.0 "ft" and a second of 11.0
					// "s" give "Surf 4.0 ft @ 11.0 s". Rows after the fifth are not shown.
					switch (waterIdx)
					{
						case 1: tv = (TextView)findViewById(R.id.tvWater1);
							_shareWave = String.format("Surf %.1f %s", 
									rsReading.getRValue(), rsReading.getMeasurementName());
							break;
						case 2: tv = (TextView)findViewById(R.id.tvWater2);	
							_shareWave = _shareWave + String.format(" @ %.1f %s", 
									rsReading.getRValue(), rsReading.getMeasurementName());
							break;
						case 3: tv = (TextView)findViewById(R.id.tvWater3);
							break;
						case 4: tv = (TextView)findViewById(R.id.tvWater4);
							break;
						case 5: tv = (TextView)findViewById(R.id.tvWater5);
							break;
					}
					waterIdx++;
				}
				// Rows with another location type, or past the last slot, leave tv null and are
				// skipped; unfilled slots keep their layout visibility.
				if (tv != null)
				{
					String s = String.format("%s: %.1f %s", 
							rsReading.getReadingName(), rsReading.getRValue(), rsReading.getMeasurementName());
					tv.setText(s);
					tv.setVisibility(View.VISIBLE);
				}
			} while (rsReading.moveToNext());
		}
		catch (Exception e)
		{
			// An exception stops the loop; the slots and share text filled before it are kept.
			Log.e("Reading Error", e.toString());
		}
	}
	
	@Override
	public void WeatherForecastRetrieved(WeatherForecast forecast)
	{
		TextView tv = (TextView)findViewById(R.id.tv_synopsis);
		tv.setText(forecast.getSynopsis());
		tv.setVisibility(View.VISIBLE);
		
		ListView lvw = (ListView)findViewById(R.id.forecast_grid);		
		
		// ArrayAdapter writes each period's toString into tv_forecast_text of a row_forecast row.
		ArrayAdapter<ForecastPeriod> adapter = new ArrayAdapter<ForecastPeriod>(this,
			    R.layout.row_forecast, R.id.tv_forecast_text, forecast.getPeriods());
		lvw.setAdapter(adapter);
	}

}
