/*
 * Fetches and parses the forecast for one map point on a background thread while a blocking
 * progress dialog is shown. onPreExecute creates the dialog, and doInBackground builds the URL
 * from the first LatLng through the shared NoaaForecastWebSession, downloads the page and picks a
 * parser through ForecastParserFactory. onPostExecute then dismisses the same dialog and passes
 * the result to the listener.
 */
package com.evlerio.android.wave.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.app.IForecastListener;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetPointForecastTask extends AbstractWebTask<LatLng, Integer, WeatherForecast> {
	
	NoaaForecastWebSession mWebSession;
	IForecastListener mForecastListener;
	Context mContext;
	ProgressDialog dialog;
	
	/**
	 * The listener doubles as the dialog's Context, so it must be a Context subclass or this cast
	 * throws ClassCastException.
	 */
	public GetPointForecastTask(NoaaForecastWebSession webSession, IForecastListener listener) {
		this.mWebSession = webSession;
	    this.mForecastListener = listener;
	    this.mContext = (Context) listener;
	}

	@Override
	protected void onPreExecute() {
	    dialog = new ProgressDialog(mContext);
	    dialog.setMessage(mContext.getString(R.string.loading_forecast));
	    dialog.setIndeterminate(true);
	    dialog.setCancelable(false);
	    dialog.show();  	    
	}

	@Override
	protected WeatherForecast doInBackground(LatLng... params) {
	    String url = mWebSession.getPointForecastUrl(params[0]);
	    
	    WeatherForecast forecast = null;
        String response;
	    // Any exception leaves forecast null, and the listener then receives null.
	    try {
			response = getHttpResponse(url);
			forecast = parseForecast(response);
		} catch (Exception e) {
			Log.d("WW", "get Forecast exception: " + e, e);
		} 

		return forecast;
	}
    @Override
    protected void onPostExecute(WeatherForecast result) {
        super.onPostExecute(result);
        dialog.dismiss();
        mForecastListener.WeatherForecastRetrieved(result);
    }

	private String getHttpResponse(String urlString) {
		Log.d("WW", "Get NOAA Forecast: " + urlString);
		
		// Null when the session call throws; parseForecast then hits NullPointerException in the
		// factory's indexOf and returns the "unavailable" synopsis.
		String response = null;
		try {
			// Debug log
			Logger wireLog = Logger.getLogger("org.apache.http.wire.header");
			wireLog.setLevel(Level.FINEST);
			wireLog = Logger.getLogger("org.apache.http.wire.content");
			wireLog.setLevel(Level.FINEST);
			// end Debug log
			
			response = mWebSession.doExecute(urlString);
		} catch (IOException ex) {
			Log.d("WW", "get Forecast exception: " + ex, ex);
		} catch (Exception ex) {
			Log.d("WW", "get Forecast exception: " + ex, ex);
		} 

		return response;
	}

	private WeatherForecast parseForecast(String html) {
		WeatherForecast weather_forecast = new WeatherForecast();
		// This placeholder with one null period comes back whenever parsing throws, and a
		// successful Parse replaces it. A null parser for an unrecognized page surfaces as
		// NullPointerException.
		weather_forecast.addPeriod(null);

		try {
			
			IForecastParser forecastParser = ForecastParserFactory.GetInstance(mWebSession, html);
			weather_forecast = forecastParser.Parse(html);

		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			weather_forecast.setSynopsis("A point forecast is unavailable for this location.");
		} 	catch (IndexOutOfBoundsException ex) {
			weather_forecast.setSynopsis("Wave Watch does not support a forecast or this location.");
			ex.printStackTrace();
		}

		return weather_forecast;
	}


} // class GetPointForecastTask
