package com.evlerio.android.wave.app;

import com.evlerio.android.wave.util.WeatherForecast;

/**
 * Receives the point forecast from GetPointForecastTask; the forecast is null when it could not be
 * parsed.
 */
public interface IForecastListener {
    void WeatherForecastRetrieved(WeatherForecast forecast);
}
