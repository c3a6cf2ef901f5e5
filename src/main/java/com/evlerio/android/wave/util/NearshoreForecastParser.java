/*
 * Pulls a forecast out of a page's detailed forecast block. Parse(String) cuts the HTML from the
 * block marker up to its "<ol>" and parses that fragment with jsoup. It then takes the first div
 * whose text mentions a synopsis, and turns each labeled row into a period.
 */
package com.evlerio.android.wave.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class NearshoreForecastParser implements IForecastParser {

	public NearshoreForecastParser() {
	}

	public WeatherForecast Parse(Element container) {
		return null;
	}

	@Override
	public WeatherForecast Parse(String html) {
		
		// The input must contain this marker with an "<ol>" after it; otherwise indexOf yields -1
		// and the substring calls throw.
		int start_pos = html.indexOf("id=\"detailed-forecast-body\"");
		String outerdiv = html.substring(start_pos);
		outerdiv = "<div " + outerdiv.substring(0, outerdiv.indexOf("<ol>"));
		//nested divs so we add the ending div
		org.jsoup.nodes.Document doc = Jsoup.parse(outerdiv + "</div></div>");
		org.jsoup.nodes.Element container = doc.select("div").first();

		Elements divs = container.children().select("div");
		Elements forecast_rows = container.select("div.row-forecast");
	
		WeatherForecast weather_forecast = new WeatherForecast();
		String inner;
		
		for(org.jsoup.nodes.Element div : divs) {
			
			inner = div.text();
			
			if (inner.length() != 0) {
				// The match ignores case and the loop stops at the first hit, so later synopsis
				// divs are ignored.
				if (inner.toUpperCase().contains("SYNOPSIS")) {
					weather_forecast.setSynopsis(inner);
					break;
				}
			}
		}
		
		for(org.jsoup.nodes.Element row : forecast_rows) {
			org.jsoup.nodes.Element lbl = row.select("div.forecast-label").first();
			org.jsoup.nodes.Element txt = row.select("div.forecast-text").first();
			// Rows lacking either a label div or a text div are skipped.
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
