/*
 * Chooses a forecast parser from markers in the page HTML. Within the detailed-forecast-body
 * section, an ordered list selects nearshore and the detailed-forecast end comment selects
 * onshore; otherwise a window.location= redirect selects offshore, built with the session.
 * Unrecognized pages yield null.
 */
package com.evlerio.android.wave.util;

public class ForecastParserFactory {
	public static IForecastParser GetInstance(NoaaForecastWebSession session, String html) {
		IForecastParser forecastParser = null;
		
		int start_pos = html.indexOf("id=\"detailed-forecast-body\"");
		if (start_pos >= 0)  {
			String outerDiv = html.substring(start_pos);
			if ( outerDiv.indexOf("<ol>") > 0 )
				forecastParser = new NearshoreForecastParser();
			else if ( outerDiv.indexOf("<!-- /Detailed Forecast -->") > 0 )
				forecastParser = new OnshoreForecastParser();
		}
			
		if (forecastParser == null && html.indexOf("window.location=") >= 0)
			forecastParser = new OffshoreForecastParser(session);
		
		// else unrecognized forecast format
		
		return forecastParser;
	}

}
