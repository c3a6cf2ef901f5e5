/*
 * Tests the station screens under Robolectric: the swipe pager, the single-page station, the
 * history list and the compare-favourites list. Each screen is opened with one Intent extra and
 * checked for its formatted reading text, favourite-button behaviour, menu intents and effects in
 * the database. The static helpers open a screen from its class and one extra, read a TextView by
 * id from a screen or a list row, and open a StationPagerActivity, waiting until its first water
 * field is visible. favouriteWithOldReading seeds a favourite station with one stored reading, so
 * history and compare have something to show before any refresh.
 */
package com.evlerio.android.wave.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.android.wave.AppTest;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.ReadingData;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.LocalSettings;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

public class StationTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The tests count the screens' writes through this handle, for example the favourite rows
     * after a click.
     */
    private final WaveWatchDatabase db = WaveWatchDatabase.getInstance(app);

    /**
     * Only two extra types are handled: a Long goes in as a long extra, read back with
     * getLongExtra, and any other value is cast to String, so an Integer here would throw
     * ClassCastException. setup() takes the activity through create, start and resume before it is
     * returned.
     */
    static <T extends Activity> T open(Class<T> screen, String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (value instanceof Long) {
            intent.putExtra(extra, (Long) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Casts the view with the given id to TextView; an id absent from the layout gives a
     * NullPointerException rather than a failed assertion.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * tvWater1 turning VISIBLE is taken as the sign that a reading has been shown; the
     * unknown-station test expects no reading, so it calls open directly and idles instead.
     */
    static StationPagerActivity pager(String uid) {
        StationPagerActivity pager = open(StationPagerActivity.class, "uid", uid);
        waitFor(() -> pager.findViewById(R.id.tvWater1).getVisibility() == View.VISIBLE);
        return pager;
    }

    /** A favourite with one reading taken on 2 January 2025. */
    private long favouriteWithOldReading(String uid, String title) {
        // Every seeded station sits at the same point, 36.6, -74.8; the tests check only the list
        // rows, not positions.
        db.addStation(uid, title, new LatLng(36.6, -74.8));
        long stationId = db.getStationByUID(uid).getId();
        db.saveFav(0, stationId, 9, "");
        Reading old = new Reading();
        old.setStationID(stationId);
        old.setGetDate(new Date());
        // This fixed pub date is what history shows as the row date and compare as the date and
        // time without the zone, while the get date is simply now.
        old.setPubDate("01/02/2025 1:50 pm EST");
        // Values are keyed by code: WSP 9 shows in history as wind "9.0", SWH 2.5 with DWP 7 as
        // "2.5 ft @ 7 sec", and WDR 0 is the due-north wind whose arrow the history test checks.
        old.addReadingData(new ReadingData("WSP", 9f));
        old.addReadingData(new ReadingData("WDR", 0f));
        old.addReadingData(new ReadingData("SWH", 2.5f));
        old.addReadingData(new ReadingData("DWP", 7f));
        db.saveReading(old);
        return stationId;
    }

    @Test
    public void stationPageShowsTheFeedReadingAndAddsTheFavourite() {
        // Uid 44014 has full land and water values in the feed; each expected string fixes the
        // "Label: value unit" format with one decimal.
        StationPagerActivity pager = pager("44014");

        assertEquals("VIRGINIA BEACH 64 NM East of Virginia Beach, VA (44014)", text(pager, R.id.tvStationName));
        assertEquals("Wind Dir: 200.0 deg", text(pager, R.id.tvLand1));
        assertEquals("Wind Speed: 13.6 knots", text(pager, R.id.tvLand2));
        assertEquals("Pressure Change: -1.0 mb", text(pager, R.id.tvLand6));
        assertEquals("Sig Wave Height: 4.6 ft", text(pager, R.id.tvWater1));
        assertEquals("Water Temp: 52.5 deg (F)", text(pager, R.id.tvWater5));
        assertNotNull(((ImageView) pager.findViewById(R.id.imgWindDir)).getDrawable());
        assertNotNull(((ImageView) pager.findViewById(R.id.imgWaveDir)).getDrawable());
        // The reading's point is the station location from the feed, 36.611, -74.842.
        assertEquals(new LatLng(36.611, -74.842).toString(), pager.getReading().getPoint().toString());

        View favourite = pager.findViewById(R.id.btn_action_favorite);
        // The favourite button becomes visible only once loading is done; one click must store the
        // favourite, hide the button and set the post-favs flag in LocalSettings.
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        favourite.performClick();
        assertEquals(View.INVISIBLE, favourite.getVisibility());
        assertEquals(1, db.getFavByUid("44014").getCount());
        assertTrue(new LocalSettings(app).getPostFavsFlag());

        // Reopening the same station must still show the reading, and the button must stay hidden
        // because the station is now a favourite.
        StationPagerActivity again = pager("44014");
        assertEquals("Wind Speed: 13.6 knots", text(again, R.id.tvLand2));
        waitFor(() -> again.findViewById(R.id.btn_action_favorite).getVisibility() == View.INVISIBLE);
        // a reading already stored is not saved twice
        assertEquals(DatabaseUtils.longForQuery(db.getReadableDatabase(), "select count(distinct pubDate) from readings", null),
                DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "readings"));
    }

    @Test
    public void valuesAStationDoesNotReportShowAsNotReported() {
        // CHLV2 reports no wave height, so tvWater1 shows the label followed by "not reported "
        // (trailing space included) in sea_green_grayish. The values it does report keep their
        // format, and +0.7 shows that a rise in pressure gets an explicit plus sign.
        StationPagerActivity pager = pager("CHLV2");

        assertEquals("Wind Speed: 19.0 knots", text(pager, R.id.tvLand2));
        assertEquals("Pressure Change: +0.7 mb", text(pager, R.id.tvLand6));
        assertEquals("Sig Wave Height: not reported ", text(pager, R.id.tvWater1));
        assertEquals(pager.getResources().getColor(R.color.sea_green_grayish),
                ((TextView) pager.findViewById(R.id.tvWater1)).getCurrentTextColor());
    }

    @Test
    public void menuSharesTheReadingAndOpensTheMapAndTheHistory() {
        StationPagerActivity pager = pager("44014");

        // getNextStartedActivity takes the intent off Robolectric's queue, so the assertNull
        // proves the map item started exactly one activity.
        shadowOf(pager).clickMenuItem(R.id.action_view_map);
        assertEquals(StationMapActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(pager).getNextStartedActivity());
        shadowOf(pager).clickMenuItem(R.id.action_view_history);
        Intent history = shadowOf(pager).getNextStartedActivity();
        // History receives the station's database id as a long "stationId" extra, not the uid.
        assertEquals(db.getStationByUID("44014").getId(), history.getLongExtra("stationId", 0));

        shadowOf(pager).clickMenuItem(R.id.action_share_reading);

        // Sharing wraps the message in a chooser, and the send intent is the chooser's
        // EXTRA_INTENT. Only the start of the text is compared: wind 13.6 knots with a 17.5 gust,
        // surf 4.6 ft at 8.0 sec, then the station name and a comma.
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.startsWith("WaveWatch report: Wind 13.6 knots/ 17.5 gust Surf 4.6 ft @ 8.0 sec"
                + " at VIRGINIA BEACH 64 NM East of Virginia Beach, VA (44014), "));
    }

    @Test
    public void historyGroupsByDateRefreshesAndClearsAllButTheLastReading() {
        long stationId = favouriteWithOldReading("44014", "Station 44014 - VIRGINIA BEACH 64 NM East of Virginia Beach, VA");
        // Before any refresh the list holds only the seeded reading, shown with its date in
        // tvMeta1.
        StationHistoryActivity history = open(StationHistoryActivity.class, "stationId", stationId);
        ListView list = history.getListView();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("01/02/2025", text(list.getChildAt(0), R.id.tvMeta1));
        assertEquals("9.0", text(list.getChildAt(0), R.id.tvWind));
        assertEquals("2.5 ft @ 7 sec", text(list.getChildAt(0), R.id.tvWaves));
        // a wind from due north still gets its arrow
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imgWindDir)).getDrawable());

        // Refresh fetches the feed and adds a second reading, which sorts to the top with its
        // gust. Row 1 keeps a visible date header because its date differs from row 0's.
        shadowOf(history).clickMenuItem(R.id.action_refresh_reading);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("13.6 knt (17.5g)", text(list.getChildAt(0), R.id.tvWind));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tvMeta1).getVisibility());
        assertEquals("VIRGINIA BEACH 64 NM East of Virginia Beach, VA (44014)", text(history, R.id.tvStationName));

        // Clearing history deletes all but the newest reading, so the row left is the refreshed
        // one.
        shadowOf(history).clickMenuItem(R.id.action_delete_history);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("13.6 knt (17.5g)", text(list.getChildAt(0), R.id.tvWind));
    }

    @Test
    public void compareShowsEachFavouritesLastReadingAndRefreshesThemAll() {
        // Both favourites start with the old reading. The long 44014 name is expected cut to its
        // first 15 characters, "VIRGINIA BEACH ", while "Duck FRF, NC" fits whole.
        favouriteWithOldReading("44014", "Station 44014 - VIRGINIA BEACH 64 NM East of Virginia Beach, VA");
        favouriteWithOldReading("44056", "Station 44056 - Duck FRF, NC");
        CompareFavsActivity compare = Robolectric.buildActivity(CompareFavsActivity.class).setup().get();
        ListView list = compare.getListView();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("VIRGINIA BEACH ", text(list.getChildAt(0), R.id.tvMeta1));
        assertEquals("Duck FRF, NC", text(list.getChildAt(1), R.id.tvMeta1));
        assertEquals("01/02/2025 1:50 pm", text(list.getChildAt(1), R.id.tvMeta2));

        shadowOf(compare).clickMenuItem(R.id.action_refresh_readings);
        // The wait ends only when neither row still shows the old pub date, so both rows must have
        // refreshed, not merely the row count stayed at two.
        waitFor(() -> list.getChildCount() == 2 && !text(list.getChildAt(0), R.id.tvMeta2).startsWith("01/02/2025")
                && !text(list.getChildAt(1), R.id.tvMeta2).startsWith("01/02/2025"));
        assertEquals("13.6 knt (17.5g)", text(list.getChildAt(0), R.id.tvWind));
        assertEquals("3.3 ft @ 11 sec", text(list.getChildAt(1), R.id.tvWaves));

        // Clicking row 0 opens the pager with that favourite's uid as the "uid" extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent station = shadowOf(compare).getNextStartedActivity();
        assertEquals(StationPagerActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("44014", station.getStringExtra("uid"));
    }

    @Test
    public void singlePageStationShowsReadingFavouriteButtonAndForecast() {
        StationActivity station = open(StationActivity.class, "uid", "44014");
        // The synopsis turns visible once the forecast has loaded. Its text and the three forecast
        // rows match the offshore forecast that ForecastParserTest reads at the station's point,
        // 36.611, -74.842.
        waitFor(() -> station.findViewById(R.id.tv_synopsis).getVisibility() == View.VISIBLE);

        assertEquals("Sig Wave Height: 4.6 ft", text(station, R.id.tvWater1));
        assertEquals("Pressure: 1020.6 mb", text(station, R.id.tvLand5));
        assertEquals("Pressure Change: -1.0 mb", text(station, R.id.tvLand6));
        assertTrue(text(station, R.id.tv_synopsis).startsWith("SYNOPSIS FOR THE WATERS FROM CAPE HENLOPEN"));
        assertEquals(3, ((ListView) station.findViewById(R.id.forecast_grid)).getCount());

        station.findViewById(R.id.btn_action_favorite).performClick();
        assertEquals(1, db.getFavByUid("44014").getCount());
        shadowOf(station).clickMenuItem(R.id.action_view_history);
        Intent history = shadowOf(station).getNextStartedActivity();
        assertEquals(StationHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(db.getStationByUID("44014").getId(), history.getLongExtra("stationId", 0));
    }

    @Test
    public void anUnknownStationIsAHarmlessMistake() {
        // There is no visible field to wait on for a station the feed lacks, so the test idles for
        // 1500 ms instead. The pager then shows the uid lower-cased, hides the land fields and
        // stores no station.
        StationPagerActivity pager = open(StationPagerActivity.class, "uid", "NOSUCH");
        idleFor(1500);

        assertEquals("nosuch", text(pager, R.id.tvStationUid));
        assertEquals(View.GONE, pager.findViewById(R.id.tvLand1).getVisibility());
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "stations"));
        // with no reading there is no station to make a favourite of
        pager.findViewById(R.id.btn_action_favorite).performClick();
        // The click is ignored, so the favs table stays empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "favs"));
    }
}
