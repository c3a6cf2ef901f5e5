package com.evlerio.android.wave.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evlerio.android.wave.R;
import com.evlerio.android.wave.util.ForecastPeriod;

/**
 * One row per forecast period; the row's tv_forecast_text shows "NAME - text".
 */
public class ForecastPeriodAdapter extends ArrayAdapter<ForecastPeriod> {

	public ForecastPeriodAdapter(Context context, int resource, ForecastPeriod[] periods) {
		super(context, resource, R.id.tv_forecast_text, periods);
	}
}
