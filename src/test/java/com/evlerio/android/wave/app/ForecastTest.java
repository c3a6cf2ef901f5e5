/*
 * Drives the forecast tab of StationPagerActivity against the stub servers. One station's forecast
 * gives a synopsis, three periods and a refresh. Another station, far from any marine zone, gives
 * the "unavailable" synopsis and no periods.
 */
package com.evlerio.android.wave.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlerio.android.wave.AppTest;
import com.evlerio.android.wave.R;

import org.junit.Test;

public class ForecastTest extends AppTest {

    private static ListView forecastTab(StationPagerActivity pager) {
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(StationPagerActivity.TAB_FORECAST);
        ListView periods = pager.findViewById(R.id.forecast_grid);
        // The synopsis becomes visible once a forecast has been shown, so it serves as the sign
        // that loading has finished.
        waitFor(() -> pager.findViewById(R.id.tv_synopsis).getVisibility() == View.VISIBLE);
        return periods;
    }

    @Test
    public void forecastTabShowsTheSynopsisAndThePeriodsAndRefreshes() {
        StationPagerActivity pager = StationTest.pager("44056");
        ListView periods = forecastTab(pager);

        assertEquals("Duck FRF, NC (44056)", StationTest.text(pager, R.id.tv_station_name));
        assertTrue(StationTest.text(pager, R.id.tv_synopsis).startsWith("SYNOPSIS FOR THE NC AND VA COASTAL WATERS: High"));
        assertEquals(3, periods.getCount());
        // Each row reads as the period name, a dash, then the period's text.
        assertEquals("Tonight - NE winds 15 to 20 kt. Seas 4 to 6 ft.", periods.getAdapter().getItem(0).toString());

        // A refresh installs a new adapter. Keeping the old one lets the wait detect the change
        // instead of passing at once.
        ListAdapter shown = periods.getAdapter();
        shadowOf(pager).clickMenuItem(R.id.action_refresh_reading);
        waitFor(() -> periods.getAdapter() != shown);
        assertEquals(3, periods.getCount());
    }

    @Test
    public void aPointFarFromEveryZoneHasNoForecast() {
        StationPagerActivity pager = StationTest.pager("41001");
        ListView periods = forecastTab(pager);

        assertEquals("A point forecast is unavailable for this location.", StationTest.text(pager, R.id.tv_synopsis));
        // No periods are listed when the point has no forecast.
        assertEquals(0, periods.getCount());
    }
}
