/*
 * Shows the latest stored reading for one station, identified by the uid passed through
 * newInstance, and offers favorite, share, history and map actions. onCreate starts the favorites
 * loader and runs a GetFeedTask for the uid. The favorites result decides whether the add-favorite
 * button appears. The readings loader is restarted from onRefreshStationFragment, and
 * bindReadingData copies its rows into fixed land and water text slots. Binding also sets the
 * station id and share strings that the menu and favorite button use later, while an empty
 * readings result runs GetFeedTask again.
 */
package com.evlerio.android.wave.app;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.FavLoader;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.ReadingData;
import com.evlerio.android.wave.data.SimpleCursorLoader;
import com.evlerio.android.wave.data.StationReadingLoader;
import com.evlerio.android.wave.data.WaveUtils;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.LocalSettings;

import java.util.Date;

public class StationReadingFragment extends Fragment implements onRefreshStationFragmentListener, LoaderManager.LoaderCallbacks<SQLiteCursor> {


    /**
     * Bundle key under which newInstance stores the station uid and onCreate reads it back.
     */
    private static final String ARG_UID = "uid";
    /**
     * Null when the fragment was created without arguments, in which case the loaders and
     * GetFeedTask receive null.
     */
    private String mUid;

    private WaveWatchDatabase mDatabase;
    private OnStationReadingLoadedListener mListener;
    /**
     * Holds this fragment itself, so both initLoader and restartLoader deliver results to
     * onCreateLoader and onLoadFinished below.
     */
    private LoaderManager.LoaderCallbacks<SQLiteCursor> mCallbacks;
    private LocalSettings mSettings;

    /**
     * Use this factory so the uid is kept in the arguments bundle, which onCreate reads.
     */
    public static StationReadingFragment newInstance(String uid) {
        StationReadingFragment fragment = new StationReadingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty because the framework needs a public no-argument constructor to recreate the
     * fragment.
     */
    public StationReadingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUid = getArguments().getString(ARG_UID);
        }

        // Needed so onOptionsItemSelected receives the map, refresh, share and history items.
        setHasOptionsMenu(true);
        mDatabase = WaveWatchDatabase.getInstance(getActivity());
        mSettings = new LocalSettings(getActivity());

        mCallbacks = this;
        // Uses the activity's framework LoaderManager with this fragment as callbacks, and
        // forceLoad requests the favorites query immediately.
        LoaderManager lm = getActivity().getLoaderManager();
        lm.initLoader(LOADER_FAV, getArguments(), mCallbacks).forceLoad();

        // Fetches the feed for the uid in the background from the start, whatever the database
        // already holds.
        new GetFeedTask(getActivity()).execute(mUid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_station_reading, container, false);

        // The uid is shown as given; the readable station name goes into tvStationName once a
        // reading is bound.
        TextView tvUid = (TextView) rootView.findViewById(R.id.tvStationUid);
        tvUid.setText(mUid);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item still falls through to the superclass call, so the return value comes
        // from Fragment rather than marking the item handled.
        int id = item.getItemId();
        switch (id){
            case R.id.action_view_map:
                Intent i = new Intent(getActivity().getBaseContext(), StationMapActivity.class);
                startActivity(i);
                break;
            // Refresh runs the same GetFeedTask as onCreate.
            case R.id.action_refresh_reading:
                new GetFeedTask(getActivity()).execute(mUid);
                break;
            case R.id.action_share_reading:
                // The share fields stay empty until bindReadingData runs.
                String message = String.format("WaveWatch report: %s %s at %s, %s", _shareWind, _shareWave, _shareStationName, _shareWhen);
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "Choose an app for sharing."));
                FlurryAgent.logEvent(FlurryEvents.ReadingShared);
                break;
            // _stationId is 0 until a reading row has been bound, so history opened before that
            // receives 0.
            case R.id.action_view_history:
                Intent iHistory = new Intent(getActivity().getBaseContext(), StationHistoryActivity.class);
                iHistory.putExtra("stationId", _stationId);
                startActivity(iHistory);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosting activities must implement OnStationReadingLoadedListener, otherwise attaching
        // fails with a ClassCastException naming the activity.
        try {
            mListener = (OnStationReadingLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStationReadingLoadedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    /**
     * LOADER_FAV is started in onCreate, LOADER_READING only from onRefreshStationFragment.
     */
    private static final int LOADER_FAV = 1;
    private static final int LOADER_READING = 2;

    public Loader onCreateLoader(int id, Bundle args) {

        // Any id other than the two below leaves loader null, so null is returned.
        SimpleCursorLoader loader = null;
        switch (id){
            case LOADER_FAV:
                loader = new FavLoader(getActivity(), mUid);
                break;
            case LOADER_READING:
                loader = new StationReadingLoader(getActivity(), mUid);
                break;
        }
        return loader;
    }

    /**
     * Casts the cursor to the subclass matching the loader id; each branch then checks only
     * whether a first row exists.
     */
    public void onLoadFinished(Loader<SQLiteCursor> loader, SQLiteCursor data) {

        switch (loader.getId()){
            case LOADER_FAV:
                WaveWatchDatabase.FavsCursor fc = (WaveWatchDatabase.FavsCursor) data;
                Button btnAction = (Button) getActivity().findViewById(R.id.btn_action_favorite);
                // A row for this uid means the station is already a favorite, so the add button is
                // hidden.
                if(fc.moveToFirst()){
                    btnAction.setVisibility(View.INVISIBLE);
                }
                else{
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The station is known only once a reading has been bound.
                            if (_stationId == 0) {
                                return;
                            }
                            // Saves the favorite for the bound station, sets the post-favorites
                            // flag and resets the last popularity retrieval date to the epoch,
                            // Date(0).
                            mDatabase.saveFav(0, _stationId, 9, "");
                            mSettings.setPostFavsFlag(true);
                            mSettings.setLastRetrievedBuoyPopularityDate(new Date(0));
                            String text = "Fav added.";
                            Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
                            toast.show();
                            FlurryAgent.logEvent(FlurryEvents.StationAddedToFavs);
                            // Hidden directly, since the favorites loader is not restarted here.
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                break;
            case LOADER_READING:
                WaveWatchDatabase.ReadingsCursor rc = (WaveWatchDatabase.ReadingsCursor) data;
                // The first row supplies the station id; bindReadingData then walks this row and
                // every following one.
                if (rc.moveToFirst()) {
                    _stationId = rc.getStationId();
                    bindReadingData(rc);
                }
                else{
                    // No stored reading yet, so the feed is requested again for the uid.
                    new GetFeedTask(getActivity()).execute(mUid);
                }
                break;
        }
    }

    public void onLoaderReset(Loader<SQLiteCursor> loader) {
        // Only logs the id; the fragment holds no cursor reference of its own to drop.
        Log.d("ww", String.valueOf(loader.getId()));
    }

    @Override
    public void onRefreshStationFragment(LatLng point, Reading new_reading) {
        CharSequence text = getString(R.string.readingSaved);
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();

        LoaderManager lm = getActivity().getLoaderManager();
        lm.restartLoader(LOADER_READING, null, mCallbacks).forceLoad();
    }

    /**
     * Implemented by the hosting activity, as onAttach enforces.
     */
    public interface OnStationReadingLoadedListener {
        void OnStationReadingLoaded(Reading station);
    }

    /**
     * Expects the cursor on its first row and writes into the activity's views, so it must run
     * while the fragment is attached and its layout is inflated.
     */
    private void bindReadingData(WaveWatchDatabase.ReadingsCursor rsReading) {

        FragmentActivity activity = getActivity();
        TextView tv = (TextView) activity.findViewById(R.id.tvStationName);
        // An empty alias falls back to the cleaned station name; the chosen text is also used as
        // the share name.
        if (rsReading.getAlias().equals("")) {
            _shareStationName = WaveUtils.getCleanStationName(rsReading.getStationName());
        } else {
            _shareStationName =  rsReading.getAlias();
        }
        tv.setText(_shareStationName);

        tv = (TextView) activity.findViewById(R.id.tvDescription);
        String pubDate = rsReading.getPubDate();
        _shareWhen = pubDate;
        WaveUtils utils = new WaveUtils();
        // A positive minute count adds an age, e.g. 12 gives "Updated: <pubDate> (12 mins ago).";
        // zero or negative shows only the date.
        int mins = utils.getMinutesFrom(pubDate);
        if (mins > 0) {
            tv.setText(String.format("Updated: %s (%d mins ago).", pubDate, mins));
        } else {
            tv.setText(pubDate);
        }

        try {

            // Slot counters start at 1 and advance once per land or water row in cursor order, so
            // the query order decides which reading lands in which text view.
            int landIdx = 1;
            int waterIdx = 1;

            do {
                tv = null;
                String rValue;
                String measurement;

                // Values equal to NULL_READING_VALUE show as "not reported" with no unit; others
                // are rounded to one decimal, e.g. 3.46 becomes "3.5".
                if (rsReading.getRValue() != ReadingData.NULL_READING_VALUE) {
                    rValue = String.format("%.1f", rsReading.getRValue());
                    measurement = rsReading.getMeasurementName();
                } else {
                    rValue = "not reported";
                    measurement = "";
                }

                if (rsReading.getLocationTypeKey().equals("LND")) {

                    // Non-negative PRT values get a plus sign, e.g. 0.8 shows as "+0.8".
                    if (rsReading.getRKey().equals("PRT") && rsReading.getRValue() >= 0) {
                        rValue = String.format("+%s", rValue);
                    }

                    // Direction images are drawn only for reported values.
                    if (rsReading.getRKey().equals("WDR") && !rValue.equals("not reported")) {
                        ImageView img = (ImageView) activity.findViewById(R.id.imgWindDir);
                        ReadingDataImageHandler imager = new ReadingDataImageHandler();
                        imager.showImage(img, rsReading);
                    }

                    switch (landIdx) {
                        case 1:
                            tv = (TextView) activity.findViewById(R.id.tvLand1);
                            break;
                        case 2:
                            tv = (TextView) activity.findViewById(R.id.tvLand2);
                            // The second land row starts the wind share text and the third appends
                            // the gust, e.g. 12.0 and 18.0 give "Wind 12.0 <unit>/ 18.0 gust".
                            _shareWind = String.format("Wind %.1f %s", rsReading.getRValue(), rsReading.getMeasurementName());
                            break;
                        case 3:
                            tv = (TextView) activity.findViewById(R.id.tvLand3);
                            _shareWind += String.format("/ %.1f gust", rsReading.getRValue());
                            break;
                        case 4:
                            tv = (TextView) activity.findViewById(R.id.tvLand4);
                            break;
                        case 5:
                            tv = (TextView) activity.findViewById(R.id.tvLand5);
                            break;
                        case 6:
                            tv = (TextView) activity.findViewById(R.id.tvLand6);
                            break;
                    }
                    landIdx++;
                } else if (rsReading.getLocationTypeKey().equals("WTR")) {

                    if (rsReading.getRKey().equals("MWD") && !rValue.equals("not reported")) {
                        ImageView img = (ImageView) activity.findViewById(R.id.imgWaveDir);
                        ReadingDataImageHandler imager = new ReadingDataImageHandler();
                        imager.showImage(img, rsReading);
                    }

                    switch (waterIdx) {
                        case 1:
                            tv = (TextView) activity.findViewById(R.id.tvWater1);
                            // The first two water rows build the wave share text, e.g. 1.2 and 9.0
                            // give "Surf 1.2 <unit> @ 9.0 <unit>".
                            _shareWave = String.format("Surf %.1f %s", rsReading.getRValue(), rsReading.getMeasurementName());
                            break;
                        case 2:
                            tv = (TextView) activity.findViewById(R.id.tvWater2);
                            _shareWave += String.format(" @ %.1f %s", rsReading.getRValue(), rsReading.getMeasurementName());
                            break;
                        case 3:
                            tv = (TextView) activity.findViewById(R.id.tvWater3);
                            break;
                        case 4:
                            tv = (TextView) activity.findViewById(R.id.tvWater4);
                            break;
                        case 5:
                            tv = (TextView) activity.findViewById(R.id.tvWater5);
                            break;
                    }
                    waterIdx++;
                }
                // tv stays null for a row of another location type or past the last slot.
                if (tv != null) {
                    // Each filled slot reads "name: value unit"; unreported values are grayed, and
                    // slots that get no row keep the visibility the layout gave them.
                    String s = String.format("%s: %s %s", rsReading.getReadingName(), rValue, measurement);
                    tv.setText(s);
                    if(rValue.equals("not reported")){
                        tv.setTextColor(getResources().getColor(R.color.sea_green_grayish));
                    }
                    tv.setVisibility(View.VISIBLE);
                }
            } while (rsReading.moveToNext());
        } catch (Exception ex) {
                // Any exception ends the row walk and is only logged, leaving the slots filled so
                // far on screen.
                Log.e("Reading Error", ex.toString());
        }
    }

    /**
     * Share fields start empty and are overwritten by bindReadingData; _stationId stays 0 until a
     * reading row is loaded.
     */
    private String _shareWave = "";
    private String _shareWind = "";
    private String _shareWhen = "";
    private long _stationId;
    private String _shareStationName = "";
}
