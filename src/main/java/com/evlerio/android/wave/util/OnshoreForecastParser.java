/*
 * Reads the labeled periods of a page's detailed forecast block. The HTML from the block marker to
 * the closing "/Detailed Forecast" comment is parsed with jsoup. Each row holding both a label div
 * and a text div becomes a period, and no synopsis is set.
 */
package com.evlerio.android.wave.util;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class OnshoreForecastParser implements IForecastParser {
	
	public OnshoreForecastParser() {
	}

	@Override
	public WeatherForecast Parse(String html) {
		// Both markers must be present, or the substring calls throw.
		int start_pos = html.indexOf("id=\"detailed-forecast-body\"");
		String outerDiv = html.substring(start_pos);

		org.jsoup.nodes.Document doc = Jsoup
				.parse(("<div " + outerDiv.substring(0,
						outerDiv.indexOf("<!-- /Detailed Forecast -->")))
						.trim());
		org.jsoup.nodes.Element container = doc.select("div").first();
		Elements forecast_rows = container.select("div.row-forecast");

		WeatherForecast weather_forecast = new WeatherForecast();

		for (org.jsoup.nodes.Element row : forecast_rows) {
			org.jsoup.nodes.Element lbl = row.select("div.forecast-label")
					.first();
			org.jsoup.nodes.Element txt = row.select("div.forecast-text")
					.first();
			if (lbl != null && txt != null) {
				ForecastPeriod p = new ForecastPeriod();
				p.setPeriodName(lbl.text());
				p.setForecastText(txt.text());
				weather_forecast.addPeriod(p);
			}
		}

		return weather_forecast;
	}
}
