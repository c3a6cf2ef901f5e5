/*
 * Builds a forecast for offshore zones whose page only redirects by script. Parse(String) pulls
 * the redirect URL, fetches it through the shared NOAA session and slices out the content block.
 * It reads the synopsis and each bold-headed period from the raw HTML. With no redirect it returns
 * a placeholder synopsis and an empty period list, while a failed fetch or missing content markers
 * give null. Parse(Document) carries only the synopsis, as a period named "Synopsis".
 */
package com.evlerio.android.wave.util;

import android.util.Log;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Jsoup;

class OffshoreForecastParser implements IForecastParser {
	
	NoaaForecastWebSession mWebSession;

	public OffshoreForecastParser(NoaaForecastWebSession session) {
		mWebSession = session;
	}
	
	@Override
	public WeatherForecast Parse(String html) {
		WeatherForecast weather_forecast = new WeatherForecast();
		
		//<script type="text/javascript"> window.location='http://multi-zone.weather.gov:80/text/zone?zone=PZZ356&rdate=2013-06-14'; </script>
		int redirect_pos = html.indexOf("window.location=");
		if (redirect_pos < 0) {
			weather_forecast.setSynopsis("A point forecast is unavailable for this location.");
			weather_forecast.addPeriod(null);
			return weather_forecast;
		}

		// Offset 17 skips the 16-character "window.location=" marker plus the opening quote, so
		// the URL runs from there to the next single quote.
		String offshore_url = html.substring(redirect_pos+17);
		offshore_url = offshore_url.substring(0, offshore_url.indexOf("'"));
		
		String redirect_response = getHttpResponse(offshore_url);
		if (redirect_response == null) {
			return null;
		}
		int start_pos = redirect_response.indexOf("<div id=\"content\"");
		int end_pos = redirect_response.indexOf("<div id=\"footer670\">");
		
		// Both the content start and the footer marker are needed to slice the block; if either is
		// missing the result is null rather than a partial forecast.
		if (start_pos < 0 || end_pos < 0) {
			return null;
		}
		
		String outerdiv = redirect_response.substring(start_pos, end_pos).trim();
		
		org.jsoup.nodes.Document doc;
		try {
		 doc = Jsoup.parse(outerdiv);
		}
		catch (Exception e) {
			// On a parse failure the forecast has neither a synopsis nor a period list.
			return weather_forecast;
		}
		
		// If the block has no div#content or too few divs, the lookups below throw instead of
		// returning.
		org.jsoup.nodes.Element container = doc.select("div#content").first();

		//synopsis is the 2nd div in the container div.
		org.jsoup.nodes.Element synopsis = container.select("div").get(1);
		
		String inner = synopsis.text();
		
		// The synopsis keeps the text from "SYNOPSIS" up to the first "$$"; for "ZONE X
		// SYNOPSIS...WINDS $$ TONIGHT" it becomes "SYNOPSIS...WINDS ".
		int pos = inner.indexOf("SYNOPSIS");
		if (pos >= 0) {
			inner = inner.substring(pos);
		}
		//chop off the pieces after the forecast stamp $$ 
		pos = inner.indexOf("$$");
		if (pos >= 0) {
			inner = inner.substring(0, pos);
		}
		
		weather_forecast.setSynopsis(inner);
		// The period list exists even when no period heading follows.
		weather_forecast.addPeriod(null);
		
		// Periods are read from the HTML rather than the plain text because their headings are
		// found only by their font tags; the part between the first and second "$$" holds them.
		String forecastText = synopsis.html();
		//look for 2nd $$
		forecastText = forecastText.substring(forecastText.indexOf("$$")+2);
		
		if (forecastText.indexOf("$$")>0) {
			forecastText = forecastText.substring(0, forecastText.indexOf("$$"));
		}
		
		//parse the forecasts for each time period
		String StartTimePeriodHtmlSearchText = "<strong><font size=\"+1\" color=\"#800000\">";
		String EndTimePeriodHtmlSearchText = "</font></strong>";
		
		// With no period heading the text is left as it is, and the loop below adds no period.
		start_pos = forecastText.indexOf(StartTimePeriodHtmlSearchText);
		if (start_pos >= 0) {
			forecastText = forecastText.substring(start_pos);
		}
		
		int end_of_period_text_pos; 
		
		start_pos = forecastText.indexOf(StartTimePeriodHtmlSearchText);
		// Each pass takes the name between the heading tags and the text up to the next heading or
		// the end, so "<strong><font ...>TONIGHT</font></strong> W wind 10 kt" gives "TONIGHT" and
		// "W wind 10 kt".
		while (start_pos >=0) {
			end_pos = forecastText.indexOf(EndTimePeriodHtmlSearchText);
			ForecastPeriod p = new ForecastPeriod();
			String period_name = forecastText.substring(start_pos + StartTimePeriodHtmlSearchText.length(), end_pos);
			// Raw HTML keeps &nbsp; entities, so they are turned into plain spaces.
			p.setPeriodName(period_name.replace("&nbsp;", " "));
			
			String period_text_holder = forecastText.substring(end_pos + EndTimePeriodHtmlSearchText.length());
			
			end_of_period_text_pos = period_text_holder.indexOf(StartTimePeriodHtmlSearchText);
			String period_text=period_text_holder;
			if (end_of_period_text_pos >= 0) {
				period_text = period_text_holder.substring(0, end_of_period_text_pos);
			}
			
			p.setForecastText(period_text.replace("&nbsp;", " ").trim());
			
			weather_forecast.addPeriod(p);
			
			
			// Cutting past the closing tag moves the search on to the next heading, so the loop
			// ends when none remain.
			forecastText = forecastText.substring(end_pos + EndTimePeriodHtmlSearchText.length());
			
			start_pos = forecastText.indexOf(StartTimePeriodHtmlSearchText);
		}
		
		return weather_forecast;
	}
	
	public WeatherForecast Parse(org.jsoup.nodes.Document doc) {
		WeatherForecast weather_forecast = new WeatherForecast();
		
		// <script type="text/javascript"> window.location='http://multi-zone.weather.gov:80/text/zone?zone=PZZ356&rdate=2013-06-14'; </script>
		int pos = doc.html().indexOf("window.location=");
		if (pos < 0) {
			weather_forecast.setSynopsis("A point forecast is unavailable for this location.");
			weather_forecast.addPeriod(null);
			return weather_forecast;
		}
		
		String offshore_url = doc.html().substring(pos + 17);
		offshore_url.substring(0,offshore_url.indexOf("'"));
		
		// the redirect target is not fetched here; the response stays empty
		String response = "";
		org.jsoup.nodes.Document textDoc;
		try {
			textDoc = Jsoup.parse(response);
		}
		catch (Exception e) {
			return weather_forecast;
		}
		
		org.jsoup.nodes.Element container = textDoc.select("div#content").first();
		
		//synopsis is the 2nd div in the container div.
		org.jsoup.nodes.Element synopsis = container.select("div").get(1);
		
		String inner = synopsis.text();
		
		pos = inner.indexOf("SYNOPSIS");
		if (pos >= 0) {
			inner = inner.substring(pos);
		}
		//chop off the pieces after the forecast stamp $$ 
		pos = inner.indexOf("$$");
		if (pos >= 0) {
			inner = inner.substring(0, pos);
		}
		
		weather_forecast.setSynopsis(inner);
		
		// The synopsis field is cleared, and its text is carried instead as a single period named
		// "Synopsis".
		weather_forecast.setSynopsis("");
		ForecastPeriod p = new ForecastPeriod();
		p.setPeriodName("Synopsis");
		p.setForecastText(inner);
		weather_forecast.addPeriod(p);
		
		return weather_forecast;
	}

	/**
	 * Returns the response body, or null when the session throws; the wire loggers are set to
	 * their finest level before each request.
	 */
	private String getHttpResponse(String urlString) {
		String responseString = null;

		Log.d("WW", "Get NOAA Forecast: " + urlString);

		try {
			Logger.getLogger("org.apache.http.wire.header").setLevel(Level.FINEST);
			Logger.getLogger("org.apache.http.wire.content").setLevel(Level.FINEST);
			responseString = mWebSession.doExecute(urlString);
		}
		catch (IOException e) {
			Log.d("WW", "get Forecast exception: " + e, e);
		}
		catch (Exception e) {
			Log.d("WW", "get Forecast exception: " + e, e);
		}

		return responseString;
	}
}
