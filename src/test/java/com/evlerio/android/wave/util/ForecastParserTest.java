/*
 * Fetches the point-forecast page for several coordinates through NoaaForecastWebSession, lets
 * ForecastParserFactory pick a parser from the page text, and checks both the parser type picked
 * and what it extracts. parse chains the steps: build the URL from a LatLng, download the page,
 * choose a parser, then parse that same page. Nearshore, onshore and offshore layouts each have
 * their own parser, and a page of no known layout gets null from the factory.
 */
package com.evlerio.android.wave.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlerio.android.wave.AppTest;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;

public class ForecastParserTest extends AppTest {

    private final NoaaForecastWebSession session = new NoaaForecastWebSession();

    private WeatherForecast parse(double lat, double lon, Class<?> parserType) throws Exception {
        String page = session.doExecute(session.getPointForecastUrl(new LatLng(lat, lon)));
        IForecastParser parser = ForecastParserFactory.GetInstance(session, page);
        // Comparing the exact class makes a wrong pick fail here, before any parsing.
        assertEquals(parserType, parser.getClass());
        return parser.Parse(page);
    }

    /**
     * Joining the names with "|" checks their order and count in one string; a forecast with no
     * periods gives "".
     */
    private static String names(WeatherForecast forecast) {
        ArrayList<String> names = new ArrayList<String>();
        for (ForecastPeriod period : forecast.getPeriods()) {
            names.add(period.getPeriodName());
        }
        return String.join("|", names);
    }

    @Test
    public void eachPageLayoutIsReadByItsParser() throws Exception {
        WeatherForecast nearshore = parse(36.2, -75.714, NearshoreForecastParser.class);
        assertTrue(nearshore.getSynopsis().startsWith("SYNOPSIS FOR THE NC AND VA COASTAL WATERS"));
        assertEquals("Tonight|Friday|Friday Night", names(nearshore));

        WeatherForecast onshore = parse(35.75, -75.33, OnshoreForecastParser.class);
        // The onshore layout carries no synopsis, so getSynopsis gives null rather than an empty
        // string.
        assertNull(onshore.getSynopsis());
        assertEquals("Tonight|Friday|Friday Night", names(onshore));
        assertEquals("Partly sunny, with a high near 52.", onshore.getPeriods().get(1).getForecastText());

        WeatherForecast offshore = parse(36.611, -74.842, OffshoreForecastParser.class);
        assertEquals("SYNOPSIS FOR THE WATERS FROM CAPE HENLOPEN TO CAPE HATTERAS: A cold front crosses the waters Saturday. ",
                offshore.getSynopsis());
        // Offshore period names keep the page's upper-case abbreviated headings, unlike the
        // title-case names of the other two layouts.
        assertEquals("TONIGHT|FRI|FRI NIGHT", names(offshore));
        assertEquals("E winds 15 to 20 kt. Seas 5 to 8 ft.", offshore.getPeriods().get(1).getForecastText());

        // an offshore text page with no period headings still gives its synopsis
        WeatherForecast noPeriods = parse(33.0, -77.0, OffshoreForecastParser.class);
        assertEquals("SYNOPSIS FOR THE WATERS EAST OF CAPE FEAR: Forecast periods are being updated. ", noPeriods.getSynopsis());
        assertEquals("", names(noPeriods));
    }

    @Test
    public void aPageOfNoKnownLayoutGetsNoParser() throws Exception {
        // The page fetched at 34.724, -72.317 matches none of the three layouts.
        String page = session.doExecute(session.getPointForecastUrl(new LatLng(34.724, -72.317)));
        assertNull(ForecastParserFactory.GetInstance(session, page));
    }
}
