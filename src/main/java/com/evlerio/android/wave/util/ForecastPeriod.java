package com.evlerio.android.wave.util;

public class ForecastPeriod {
	
	private String mPeriodName;
	private String mForecastText;

	/**
	 * With an empty name, takes the text before " - ", e.g. "TONIGHT - Winds..." gives "TONIGHT".
	 * A null name throws, and so does text without "-".
	 */
	public String getPeriodName() {
		if ( mPeriodName.length() == 0 ) {
			mPeriodName = mForecastText.substring(0, mForecastText.indexOf("-") - 1).trim();
		}
		return mPeriodName;
	}
	public void setPeriodName(String val) {
		mPeriodName = val;
	}

	public String getForecastText() {
		return mForecastText;
	}
	public void setForecastText(String val) {
		mForecastText = val;
		
	}

	/*
	 * <b>TONIGHT - </b>Northwest winds 5 to 10 knots becoming north 10 to 15 knots after midnight.  Seas 3 feet or less. Scattered rain showers in the evening then isolated rain showers after midnight. 
	 */ 
	@Override
	public String toString()  {
		return getPeriodName() + " - " + getForecastText();
	}
}
