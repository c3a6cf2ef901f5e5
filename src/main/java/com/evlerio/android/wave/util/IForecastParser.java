package com.evlerio.android.wave.util;

/**
 * Package-private contract; each implementation parses one forecast page layout.
 */
interface IForecastParser {
	WeatherForecast Parse(String html);
}
