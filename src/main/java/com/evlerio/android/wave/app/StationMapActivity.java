/*
 * Shows a Google map of buoy stations and lets the user open one. The camera starts at the
 * position saved in LocalSettings, or at the device location if none was saved. Each camera change
 * records the new centre and starts a GetFeedTask, which loads a station feed for that point in
 * the background and passes it to MarkerPlacementService on the UI thread. Marker taps toggle a
 * custom info window showing the title and follower count. Tapping that window opens
 * StationPagerActivity with the marker snippet as the station uid, and onDestroy saves the camera
 * for the next launch.
 */
package com.evlerio.android.wave.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.LocationData;
import com.evlerio.android.wave.data.RSSFeed;
import com.evlerio.android.wave.data.StationData;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.LocalSettings;
import com.evlerio.android.wave.util.Popularity;
import com.evlerio.android.wave.util.PopularityList;

public class StationMapActivity extends Activity implements
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerDragListener
{
    // Google Map
    private GoogleMap mMap;
    /**
     * Held so ShowStation can start the station screen from inner classes and listeners.
     */
    private Context mContext;

    private LocalSettings mSettings;
    /**
     * Read once in onCreate; may be null, in which case every follower count shows as 0.
     */
    private PopularityList mPopularityList;
    private Popularity mPopularity;

    /**
     * Marker whose info window is currently open, or null; onMarkerClick uses it to toggle
     * windows.
     */
    Marker lastOpened;

    /**
     * mHomePoint is the device location passed to marker placement; mCurrentGeoPoint is the map
     * centre used to build each feed query.
     */
    private LocationData mLocData = null;
    private LatLng mCurrentGeoPoint = null;
    private LatLng mHomePoint = null;
    private ProgressDialog mProgressDialog;

    /**
     * Stores the camera target and zoom that setUpMapIfNeeded and setUpMap read back on the next
     * launch; nothing is saved if the map was never obtained.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // save map position in settings between app exits/returns
        if (mMap != null)
        {
            CameraPosition pos = mMap.getCameraPosition();
            double longitude = pos.target.longitude;
            double latitude = pos.target.latitude;
            mSettings.setMapLatitude(latitude);
            mSettings.setMapLongitude(longitude);
            mSettings.setMapZoom(pos.zoom);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Opens an analytics session that onStop closes.
        FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        FlurryAgent.onPageView();
        FlurryAgent.logEvent(FlurryEvents.MapDisplayed);
        // Retries map setup on every resume in case the map was unavailable during onCreate; once
        // mMap is set, the call does nothing.
        setUpMapIfNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; it enables the title-bar spinner that addMarkersToMap
        // shows.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_station_map);

        mContext = this;
        mSettings = new LocalSettings(this);
        // A separate LocalSettings instance reads the list; if the list is null, mPopularity stays
        // null until render finds a list.
        mPopularityList = new LocalSettings(this).getPopularityList();

        if (mPopularityList != null)
        {
            mPopularity = new Popularity(mPopularityList);
        }

        // to show "home" button in action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setUpMapIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.map_context, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle action bar item clicks here
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_show_favs:
                Intent intent = new Intent(getBaseContext(), FavsPagerActivity.class);
                startActivity(intent);
                // Closes the map so Back from the favourites screen does not return here.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the map if it has not already been instantiated. This ensures that
     * {@link #setUpMap()} is only called once, when {@link #mMap} is not null.
     * <p>
     * Called from both {@link #onCreate(Bundle)} and {@link #onResume()}.
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null)
        {
            // Try to obtain the map from the MapFragment.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

            // Check if we were successful in obtaining the map.
            if (mMap != null)
            {
                // Location data is only created once a map exists, since it is needed only to
                // centre the map and build feed URLs.
                mLocData = new LocationData(this);
                double lat = mSettings.getMapLatitude();
                double lon = mSettings.getMapLongitude();

                mHomePoint = mLocData.GetCurrentLocation();

                // A saved coordinate of exactly 0 in either axis counts as no saved position. For
                // example, lat 0 with lon -70 falls back to the device location.
                if (lat != 0 && lon != 0)
                {
                    mCurrentGeoPoint = new LatLng(lat, lon);
                } else
                {
                    mCurrentGeoPoint = mHomePoint;
                }
                setUpMap();
            }
        }
    }

    /**
     * Configures the map UI, moves the camera to the current point and registers the listeners.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap()
    {
        // Getting UiSettings object of the map.
        UiSettings settings = mMap.getUiSettings();

        // Setting quick zoom controls enabled (true) or disabled (false).
        settings.setZoomControlsEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setRotateGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(true);

        // Registered before moveCamera so the initial move also reaches onCameraChange, which
        // starts the first station fetch.
        mMap.setOnCameraChangeListener(this);

        // Uses the zoom saved by onDestroy together with the point chosen in setUpMapIfNeeded.
        float z = mSettings.getMapZoom();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentGeoPoint, z));
        mMap.setInfoWindowAdapter(new BuoyInfoWindowAdapter());

        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapClickListener(this);
    }

    /**
     * Shows the title-bar spinner and queries stations around mCurrentGeoPoint; onPostExecute
     * hides the spinner again. Each call starts a fresh task.
     */
    private void addMarkersToMap()
    {
        setProgressBarIndeterminateVisibility(true);

        String currentLocQs = mLocData.BuildUrlLocArgumentFromGeoPoint(mCurrentGeoPoint);
        String stationsUrl = String.format("http://www.ndbc.noaa.gov/rss/ndbc_obs_search.php?%s",
                currentLocQs);

        new StationMapActivity.GetFeedTask().execute(stationsUrl);
    }

    /**
     * Fetches and parses the feed off the UI thread, then places markers on the UI thread, where
     * the map may be touched.
     */
    private class GetFeedTask extends AsyncTask<String, Void, RSSFeed>
    {
        private RSSFeed mRSSFeed;

        @Override
        protected RSSFeed doInBackground(String... url)
        {
            StationData sd = new StationData();
            WaveWatchDatabase db = WaveWatchDatabase.getInstance(getApplicationContext());
            // The favourites cursor is handed to StationData along with the URL.
            WaveWatchDatabase.FavsCursor cursor = db.getFavs();

            RSSFeed rssFeed = sd.GetStationData(url[0], cursor);
            return rssFeed;
        }

        @Override
        protected void onPostExecute(RSSFeed feed)
        {
            mRSSFeed = feed;

            // A null or empty feed only hides the spinner and leaves existing markers as they are.
            if (feed == null || feed.getItemCount() == 0)
            {
                setProgressBarIndeterminateVisibility(false);
                return;
            }

            try
            {
                // The placement service receives the map, the parsed feed and the device location,
                // and draws the markers.
                MarkerPlacementService svc = new MarkerPlacementService
                        (
                                StationMapActivity.this,
                                new LocalSettings(getApplicationContext()),
                                getFragmentManager(),
                                mMap,
                                feed,
                                mHomePoint
                        );
                svc.PlaceMarkers();

                setProgressBarIndeterminateVisibility(false);

            } catch (Exception e)
            {
                // Any exception raised during placement is shown to the user as a short toast
                // carrying its message.
                Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Both views are inflated once per adapter, and the same contents view is reused and refilled
     * for every marker.
     */
    class BuoyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {
        private final View mWindow = getLayoutInflater().inflate(R.layout.buoy_info_window, null);
        private final View mContents = getLayoutInflater().inflate(R.layout.buoy_info_contents, null);

        @Override
        public View getInfoWindow(Marker marker)
        {
            // Returning null keeps the map's default window frame, so the map then asks
            // getInfoContents for the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            render(marker, mContents);
            return mContents;
        }

        /**
         * A marker with a title is treated as a station whose snippet holds its uid; a marker
         * without a title is treated as the user's location.
         */
        private void render(Marker marker, View view)
        {
            String title = marker.getTitle();
            String uid = marker.getSnippet();

            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            TextView favCountLabel = ((TextView) view.findViewById(R.id.fav_count));
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));

            if (title != null)
            {
                SpannableString titleText = new SpannableString(title);
                // The station title is drawn in red, followed by a black hint telling the user to
                // tap.
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
                titleUi.setText(titleText);

                String snippet = getString(R.string.tap_display_buoy);
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippet.length(), 0);
                snippetUi.setText(snippetText);

                // Builds the popularity helper lazily if onCreate had no list to build it from.
                if (mPopularity == null && mPopularityList != null)
                {
                    mPopularity = new Popularity(mPopularityList);
                }

                // A count of 1 gives "1 follower" and 3 gives "3 followers"; 0, including the case
                // with no popularity data, hides the label.
                int count = mPopularity == null ? 0 : mPopularity.getCountByUid(uid);

                if (count >= 1)
                {
                    favCountLabel.setVisibility(View.VISIBLE);

                    if (count == 1)
                    {
                        favCountLabel.setText(String.format("%s follower", count));
                    } else
                    {
                        favCountLabel.setText(String.format("%s followers", count));
                    }
                } else
                {
                    favCountLabel.setVisibility(View.GONE);
                }
            } else
            {
                titleUi.setText("My current location");
                snippetUi.setText("");
                favCountLabel.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The uid goes under the "uid" extra, which StationPagerActivity reads as ARG_UID.
     */
    private void ShowStation(String uid)
    {
        Intent i = new Intent(mContext, StationPagerActivity.class);
        i.putExtra("uid", uid);
        mContext.startActivity(i);
    }
    /**
     * A second tap on the same marker closes its window instead of reopening it; tapping a
     * different marker closes the old window and opens the new one.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        if (lastOpened != null)
        {
            // Close the info window
            lastOpened.hideInfoWindow();

            // Is the marker the same marker that was already open
            if (lastOpened.equals(marker))
            {
                // Nullify the lastOpened object
                lastOpened = null;
                // Return so that the info window isn't opened again
                return true;
            }
        }

        // Open the info window for the marker
        marker.showInfoWindow();

        // Re-assign the last opened such that we can close it later
        lastOpened = marker;

        // Event was handled by our code do not launch default behaviour.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Determine what to do when the user clicks an InfoWindow

        String uid = marker.getSnippet();

        // Markers without a snippet carry no uid, so tapping their window does nothing.
        if (uid != null)
        {
            ShowStation(uid);
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker)
    {

    }

    @Override
    public void onMarkerDragEnd(Marker marker)
    {

    }

    @Override
    public void onMarkerDrag(Marker marker)
    {
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
    }

    @Override
    public void onCameraChange(CameraPosition pos)
    {
        // Logs every camera position for debugging.
        Log.d("ww", pos.toString());

        if (pos.target.longitude == 0)
        {
            // ignore camera positions without a longitude
            return;
        }

        // The centre must be stored first because addMarkersToMap builds its query from
        // mCurrentGeoPoint. Every accepted camera change, including small pans, starts a new
        // fetch.
        mCurrentGeoPoint = pos.target;
        addMarkersToMap();
    }
}
