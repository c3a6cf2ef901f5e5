/*
 * Holds a synopsis and a period list; the list stays null until the first addPeriod call.
 */
package com.evlerio.android.wave.util;

import java.util.ArrayList;

public class WeatherForecast {
	private String mSynopsis;
	private ArrayList<ForecastPeriod> mPeriods;

	public String getSynopsis() {
		return mSynopsis;
	}

	public void setSynopsis(String val) {
		mSynopsis = val;
	}

	public ArrayList<ForecastPeriod> getPeriods() {
		return mPeriods;
	}

	/**
	 * A null period creates the empty list without adding anything to it.
	 */
	public void addPeriod(ForecastPeriod period) {
		if (mPeriods == null) {
			mPeriods = new ArrayList<ForecastPeriod>();
		}

		if (period != null) {
			mPeriods.add(period);
		}
	}
}
