/*
 * Callback interface through which a retrieved WeatherForecast is handed to its receiver.
 */
package com.evlerio.android.wave.app;

import com.evlerio.android.wave.util.WeatherForecast;

public interface onForecastRetrievedListener {
    public void onForecastRetrieved(WeatherForecast forecast);
}
