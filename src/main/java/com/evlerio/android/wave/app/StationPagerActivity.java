/*
 * Shows one station in two swipeable tabs, readings and forecast. The activity is started with a
 * "uid" extra, which it lowercases. The pager adapter creates the two fragments and keeps them as
 * listeners. When the feed callback delivers readings, the first one is stored and pushed to the
 * reading fragment. Selecting the forecast tab pushes the stored point and reading to the forecast
 * fragment, and forecast results arriving through WeatherForecastRetrieved are forwarded to it.
 * The activity also manages an ad banner and an analytics session.
 */
package com.evlerio.android.wave.app;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.ReadingData;
import com.evlerio.android.wave.util.WeatherForecast;

import java.util.ArrayList;

public class StationPagerActivity extends FragmentActivity implements
        GetFeedAsyncListener,
        StationReadingFragment.OnStationReadingLoadedListener,
        IForecastListener
{
    /**
     * Must match the forecast position used in getItem and instantiateItem.
     */
    static int TAB_FORECAST = 1;
    /**
     * Key of the intent extra that StationMapActivity sets when opening a station.
     */
    static String ARG_UID = "uid";

    /**
     * Latest reading and its location; both stay null until a feed or the reading fragment
     * supplies them.
     */
    Reading mReading;
    String mUid;
    LatLng mPoint;
    ViewPager mViewPager;
    Context mContext;

    /**
     * Fragment callbacks bound by the adapter in getItem, or in instantiateItem when fragments are
     * restored.
     */
    onRefreshStationFragmentListener mReadingListener;
    onRefreshStationFragmentListener mForecastListener;
    onForecastRetrievedListener mForecastRetrievedListener;

    StationPagerAdapter mStationPagerAdapter;

    ShareActionProvider mShareActionProvider;
    /**
     * Loader id used by the refresh menu action.
     */
    private static final int LOADER_FAVS_STATIONS = 2;
    private static final int ACTIVITY_CREATE = 0;
    private LoaderManager.LoaderCallbacks<SQLiteCursor> mCallbacks;
    AdBannerManager adMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        Intent i = getIntent();
        Bundle b = i.getExtras();

        // The uid extra must be present; it is lowercased before being passed to the reading
        // fragment.
        mUid = b.get(ARG_UID).toString().toLowerCase();

        setContentView(R.layout.activity_station_pager);

        AdView adView = (AdView)this.findViewById(R.id.adView);
        // The ad manager is kept so onDestroy can release it.
        adMgr = new AdBannerManager(this);
        adMgr.handleAdDisplay(adView);

        // to show "home" button in action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mStationPagerAdapter = new StationPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mStationPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // refresh the forecast fragment when its tab is selected
                if  (position == StationPagerActivity.TAB_FORECAST &&
                    StationPagerActivity.this.mForecastListener != null)
                {
                    // The point and reading may still be null if no feed has arrived yet.
                    StationPagerActivity.this.mForecastListener.onRefreshStationFragment(mPoint, mReading);
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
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
    public void onDestroy()
    {
        if (adMgr != null)
        {
            adMgr.Destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.station_view_context, menu);

        MenuItem shareItem = menu.findItem(R.id.action_share_reading);
        if(shareItem != null)
        {
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_view_map:
                Intent i = new Intent(getBaseContext(), StationMapActivity.class);
                // Opens the map for a result with request code ACTIVITY_CREATE.
                startActivityForResult(i, ACTIVITY_CREATE);
                return true;

            case android.R.id.home:
                // home button click handler
                onBackPressed();
                return true;

            case R.id.action_refresh_readings:
                getLoaderManager().initLoader(LOADER_FAVS_STATIONS, null, mCallbacks);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public Reading getReading()
    {
        return mReading;
    }

    public void setReading(Reading mReading)
    {
        this.mReading = mReading;
    }

    /**
     * An empty list keeps the previous reading, but the point is always replaced and the reading
     * fragment is always notified.
     */
    @Override
    public void onRssFeedFetched(LatLng point, ArrayList<Reading> new_readings)
    {
        if (new_readings.size() > 0)
        {
            setReading(new_readings.get(0));
        }

        mPoint = point;

        if (getReading() != null)
        {
            // Logs each key and value of the current reading.
            for(ReadingData d: getReading().getReadingData())
            {
                Log.d("WW", d.getRKey());
                Log.d("WW", String.valueOf(d.getRVal()));
            }
        }

        mReadingListener.onRefreshStationFragment(point, getReading());
    }

    @Override
    public void WeatherForecastRetrieved(WeatherForecast forecast)
    {
        // Forwards forecast results to the forecast fragment bound by the adapter.
        mForecastRetrievedListener.onForecastRetrieved(forecast);
    }

    @Override
    public void OnStationReadingLoaded(Reading reading)
    {
        // The reading fragment reports the reading it loaded, so a later switch to the forecast
        // tab can use it.
        setReading(reading);
    }

    /**
     * Supplies exactly two tabs, reading at position 0 and forecast at position 1, and records
     * each fragment it creates as a listener.
     */
    public class StationPagerAdapter extends FragmentPagerAdapter
    {
        public StationPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String[] tabTitles = {"Reading", "Forecast"};
            String title = null;

            switch (position)
            {
                case 0:
                    title = tabTitles[0];
                    break;

                case 1:
                    title = tabTitles[1];
                    break;
            }

            return title;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;

            switch (position)
            {
                case 0:
                    fragment = StationReadingFragment.newInstance(mUid);
                    mReadingListener = (onRefreshStationFragmentListener) fragment;
                    break;

                case 1:
                    // The forecast fragment gets whatever point is known when it is created;
                    // onPageSelected supplies later values.
                    fragment = StationForecastFragment.newInstance(mPoint);
                    mForecastListener = (onRefreshStationFragmentListener) fragment;
                    mForecastRetrievedListener = (onForecastRetrievedListener)fragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        /**
         * FragmentPagerAdapter reuses fragments that already exist in the fragment manager without
         * calling getItem. Listeners are therefore bound here from the returned fragment whenever
         * they are still unset.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Fragment f = (Fragment)super.instantiateItem(container, position);

            switch (position)
            {
                case 0:
                    if (mReadingListener == null)
                    {
                        mReadingListener = (onRefreshStationFragmentListener) f;
                    }
                    break;

                case 1:
                    if(mForecastListener == null)
                    {
                        mForecastListener = (onRefreshStationFragmentListener)f;
                    }

                    if(mForecastRetrievedListener == null)
                    {
                        mForecastRetrievedListener = (onForecastRetrievedListener)f;
                    }
                    break;
            }
            return f;
        }
    }
}
