/*
 * Shows a point forecast for the station whose reading the host activity hands in.
 * onRefreshStationFragment stores that reading and shows the station name. It starts a forecast
 * task only when the forecast list is still empty, and the refresh menu item starts one again for
 * the stored reading. Both tasks report to the host activity cast to IForecastListener, so the
 * host must implement that interface. onForecastRetrieved fills the synopsis and binds the periods
 * to the list through ForecastPeriodAdapter.
 */
package com.evlerio.android.wave.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.WaveUtils;
import com.evlerio.android.wave.util.ForecastPeriod;
import com.evlerio.android.wave.util.GetPointForecastTask;
import com.evlerio.android.wave.util.NoaaForecastWebSession;
import com.evlerio.android.wave.util.WeatherForecast;

import java.util.ArrayList;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 *
 */
public class StationForecastFragment extends Fragment 
		implements onRefreshStationFragmentListener, onForecastRetrievedListener {
    // the fragment initialization parameters
    private static final String ARG_LAT = "lat";
    /**
     * Argument keys under which newInstance stores the point's coordinates.
     */
    private static final String ARG_LNG = "lng";
    
    /**
     * Null until onRefreshStationFragment receives a reading; while it is null, refresh starts no
     * forecast.
     */
    Reading mReading;
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param point Parameter 1.
     * @return A new instance of fragment StationForecastFragment.
     */
    public static StationForecastFragment newInstance(LatLng point) {
        StationForecastFragment fragment = new StationForecastFragment();
        // A null point gives a fragment with no arguments set.
        if (point != null)
        {
        	Bundle args = new Bundle();
        	args.putDouble(ARG_LAT, point.latitude);
        	args.putDouble(ARG_LNG, point.longitude);
        	fragment.setArguments(args);
        }
        return fragment;
    }
    
    private StationForecastFragment NewInstance(LatLng point)
    {
    	StationForecastFragment fragment = new StationForecastFragment();
    	
    	return fragment;
    }
    
    public StationForecastFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected for menu items.
        setHasOptionsMenu(true);   
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_station_forecast, container, false);
    }

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);

     }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int id = item.getItemId();
    	
    	switch (id)
    	{
    	case R.id.action_refresh_reading:
    		if (mReading != null) {
            	LatLng point = mReading.getPoint();
            	GetPointForecastTask forecast_task = new GetPointForecastTask(
            			new NoaaForecastWebSession(), (IForecastListener)getActivity());
        		forecast_task.execute(new LatLng[] { point });
        	}
    		
    		break;
    	}
    	
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onRefreshStationFragment(LatLng point, Reading new_reading)
    {
    	if (new_reading != null)  {
    		mReading = new_reading;
    		String name = WaveUtils.getCleanStationName(mReading.getStationName());
    		
    		// Views are looked up in the activity's hierarchy, so this needs the fragment attached
    		// and the activity layout to contain these ids.
    		TextView tv = (TextView)getActivity().findViewById(R.id.tv_station_name);
    		tv.setText(name);
    		
    		ListView lvw = (ListView)getActivity().findViewById(R.id.forecast_grid);
    		// Only fetch the forecast if none is shown yet
    		if (lvw.getCount() <= 0)	{
	        	GetPointForecastTask forecast_task = new GetPointForecastTask(
	        			new NoaaForecastWebSession(), (IForecastListener)getActivity());
	    		forecast_task.execute(new LatLng[] { new_reading.getPoint() });
	    	}
    	}
    }
    
   	@Override
	public void onForecastRetrieved(WeatherForecast forecast)
	{
		TextView tv = (TextView)getActivity().findViewById(R.id.tv_synopsis);
		tv.setText(forecast.getSynopsis());
		tv.setVisibility(View.VISIBLE);
		
		ListView lvw = (ListView)getActivity().findViewById(R.id.forecast_grid);	
		
		ArrayList<ForecastPeriod> periods = forecast.getPeriods();		
		// Sizing the array to the list lets toArray fill it in place, so the adapter gets one
		// element per period.
		ForecastPeriod[] arr = new ForecastPeriod[periods.size()];
		
		ForecastPeriodAdapter adapter = new ForecastPeriodAdapter(
				getActivity(), R.layout.row_forecast, periods.toArray(arr));
		lvw.setAdapter(adapter);
	}

}
