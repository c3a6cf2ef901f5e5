/*
 * Stores user preferences in a private SharedPreferences file (mode 0 is MODE_PRIVATE), each value
 * under a key read from string resources. Every getter returns a default when nothing is stored.
 * Every setter opens an editor, writes one value and commits it synchronously before returning.
 * Map position, zoom, purpose list, device id, popularity fetch time and list, and the post-favs
 * flag are kept apart, so any one can change alone.
 */
package com.evlerio.android.wave.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.evlerio.android.wave.R;

import java.util.Date;

/*
 * Keep non-transient user data in preference in this class.
 */
public class LocalSettings {

	private Context mContext;
	SharedPreferences mSettings;
	private final String PREFS_NAME = "WW_Prefs_File";
	
	public LocalSettings(Context context) {
		mContext = context;
		mSettings = mContext.getSharedPreferences(PREFS_NAME, 0);
	}


	
	/*
	 * Coordinates are stored as strings to keep full double precision.
	 */
	public double getMapLatitude() {
		// With nothing stored, the default "0" parses to 0.0; a stored value such as "21.3069"
		// parses back exactly, since String.valueOf yields a string that round-trips the double.
		String val = mSettings.getString(mContext.getResources().getString(R.string.SETTING_MAP_LATITUDE), "0");
		return Double.parseDouble(val);
	}
	
	public void setMapLatitude(double latitude) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(mContext.getResources().getString(R.string.SETTING_MAP_LATITUDE), String.valueOf(latitude));
		editor.commit();
	}

	public double getMapLongitude() {
		String val = mSettings.getString(mContext.getResources().getString(R.string.SETTING_MAP_LONGITUDE), "0");
		return Double.parseDouble(val);
	}
	
	public void setMapLongitude(double longitude) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(mContext.getResources().getString(R.string.SETTING_MAP_LONGITUDE), String.valueOf(longitude));
		editor.commit();
	}

	public float getMapZoom() {
		// Defaults to zoom level 8 when none was saved.
		return mSettings.getFloat(mContext.getResources().getString(R.string.SETTING_MAP_ZOOM), 8f);
	}

	// Map zoom value for viewing point on map
	public void setMapZoom(float zoom) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putFloat(mContext.getResources().getString(R.string.SETTING_MAP_ZOOM), zoom);
		editor.commit();
	}

	public String getPurposeList() {
		return mSettings.getString(mContext.getResources().getString(R.string.SETTING_PURPOSE_LIST), "");
	}

	public void setPurposeList(String comma_delimited_list) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(mContext.getResources().getString(R.string.SETTING_PURPOSE_LIST), comma_delimited_list);
		editor.commit();
	}
	
	public String getDeviceId() {
		return mSettings.getString(mContext.getResources().getString(R.string.SETTING_DEVICE_ID), "");
	}

	public void setDeviceId(String id) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(mContext.getResources().getString(R.string.SETTING_DEVICE_ID), id);
		editor.commit();
	}

	public Date getLastRetrievedBuoyPopularityDate() {
		// Kept as epoch milliseconds; with nothing saved this is Date(0), the epoch itself, which
		// is earlier than any real fetch time.
		return new Date(mSettings.getLong(mContext.getResources().getString(R.string.SETTING_LAST_RETRIEVED_POPULARITY_DATE), 0));
	}
	
	public void setLastRetrievedBuoyPopularityDate(Date date) {
		SharedPreferences.Editor editor = mSettings.edit();
		// A null date throws NullPointerException here before anything is written.
		editor.putLong(mContext.getResources().getString(R.string.SETTING_LAST_RETRIEVED_POPULARITY_DATE), date.getTime());
		editor.commit();
	}
	
	public PopularityList getPopularityList() {
		// The empty default makes Gson return null, so callers get null until a list has been
		// saved.
		String json = mSettings.getString(mContext.getResources().getString(R.string.SETTING_BUOY_POPULARITY_LIST), "");
		Gson gson = new Gson();
		return gson.fromJson(json, PopularityList.class);
	}
	
	public void setPopularityList(PopularityList list) {
		// Serialised as JSON so the whole list fits in one string preference, which
		// getPopularityList reads back.
		String json = new Gson().toJson(list);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(mContext.getResources().getString(R.string.SETTING_BUOY_POPULARITY_LIST), json);
		editor.commit();
	}
	
	public Boolean getPostFavsFlag() {
		// Defaults to true, so the flag reads as set until false is stored.
		return mSettings.getBoolean(mContext.getResources().getString(R.string.SETTING_POST_FAVS_FLAG), true);
	}
	
	public void setPostFavsFlag(Boolean flag) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(mContext.getResources().getString(R.string.SETTING_POST_FAVS_FLAG), flag);
		editor.commit();
	}

}
