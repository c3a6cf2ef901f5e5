package com.evlerio.android.wave.util;

import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.data.LocationData;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Session for NOAA's forecast pages, with the client and cookie context of WaveWatchWebSession,
 * so that a redirect is fetched in the same session as the page that named it.
 */
public class NoaaForecastWebSession extends WaveWatchWebSession {

	private static final String POINT_FORECAST_URL = "http://forecast.weather.gov/MapClick.php?%s";

	public String getPointForecastUrl(LatLng point) {
		return String.format(POINT_FORECAST_URL, new LocationData(null).BuildUrlLocArgumentFromGeoPoint(point));
	}

	/**
	 * Returns the body of the page at url as text.
	 */
	public String doExecute(String url) throws IOException {
		HttpResponse response = doExecute(new HttpGet(url));
		return EntityUtils.toString(response.getEntity());
	}
}
