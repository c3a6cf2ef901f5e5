/*
 * Runs the home screen, FavsPagerActivity with MyFavsFragment, over a fresh database and the stub
 * servers. The tests cover row text, the purpose dialog, posting flagged favourites, the one-day
 * popularity refresh, alias editing and deletion from the action mode, and the screens opened from
 * rows and the menu. Favourites are written straight into the database before each home screen is
 * built, and waits on list rows or settings values stand in for the background work finishing.
 */
package com.evlerio.android.wave.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.android.wave.AppTest;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.Reading;
import com.evlerio.android.wave.data.ReadingData;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.LocalSettings;
import com.evlerio.android.wave.util.PopularityItem;
import com.evlerio.android.wave.util.PopularityList;
import com.evlerio.android.wave.util.WaveWatchWebSession;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class HomeTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final WaveWatchDatabase db = WaveWatchDatabase.getInstance(app);
    private final LocalSettings settings = new LocalSettings(app);

    /**
     * Adds a station at a fixed point and saves it as a favourite with ordinal 9. It returns the
     * station id so a test can attach readings.
     */
    private long favourite(String uid, String title, String alias) {
        db.addStation(uid, title, new LatLng(36.6, -74.8));
        long stationId = db.getStationByUID(uid).getId();
        db.saveFav(0, stationId, 9, alias);
        return stationId;
    }

    /**
     * Waits both for an adapter and for the exact number of row views, because the list fills only
     * after its loader finishes.
     */
    private FavsPagerActivity home(int rows) {
        FavsPagerActivity home = Robolectric.buildActivity(FavsPagerActivity.class).setup().get();
        ListView list = home.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return home;
    }

    private static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The delimiter matches only at the start of input, so the single token is the whole
            // response body.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void homeListsEachFavouriteWithItsNameUidAndAge() {
        long stationId = favourite("44014", "Station 44014 - VIRGINIA BEACH 64 NM East of Virginia Beach, VA", "");
        favourite("44056", "Station 44056 - Duck FRF, NC", "Pier");
        Reading reading = new Reading();
        reading.setStationID(stationId);
        reading.setGetDate(new Date());
        // The pubDate is 135 minutes old, formatted with US English in the feed's pattern. 135
        // minutes reads as "2 hrs, 15 mins" in the row checked below.
        reading.setPubDate(new SimpleDateFormat("MM/dd/yyyy hh:mm a z", Locale.US).format(new Date(System.currentTimeMillis() - 135 * 60000L)));
        reading.addReadingData(new ReadingData("WSP", 12f));
        db.saveReading(reading);

        // the feed's dates are English whatever the device's language
        Locale.setDefault(new Locale("es", "ES"));
        FavsPagerActivity home = home(2);
        assertTrue(home.getApplication() instanceof WaveWatch);
        ListView list = home.findViewById(android.R.id.list);

        View first = list.getChildAt(0);
        // The name loses its "Station 44014 - " prefix and gains the uid in parentheses.
        assertEquals("VIRGINIA BEACH 64 NM East of Virginia Beach, VA (44014)", StationTest.text(first, R.id.tv_station_name));
        assertEquals("44014", StationTest.text(first, R.id.tv_station_uid));
        assertEquals("Last reading: 2 hrs, 15 mins ago.", StationTest.text(first, R.id.tv_timeLapse));
        // A non-empty alias replaces the station name on the row.
        assertEquals("Pier", StationTest.text(list.getChildAt(1), R.id.tv_station_name));
    }

    @Test
    public void purposesCheckedAreSavedCommaJoinedAndLogged() {
        // With no favourites and no stored purposes, the purpose dialog is expected to open on
        // start.
        home(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getListView().performItemClick(null, 4, 4);
        dialog.getListView().performItemClick(null, 0, 0);
        // Position 4 is clicked twice and ends unchecked, so only positions 2 and 0 remain.
        dialog.getListView().performItemClick(null, 4, 4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        assertEquals("Sailing,Surfing", settings.getPurposeList());
        Map<String, String> logged = FlurryAgent.getParameters(FlurryEvents.PurposeSubmitted);
        assertEquals("Sailing", logged.get("Purpose 3:"));
        // The log keys are the position plus one: position 2 is "Purpose 3:" and position 0 is
        // "Purpose 1:".
        assertEquals("Surfing", logged.get("Purpose 1:"));
    }

    @Test
    public void cancellingThePurposesSavesNoneAndLogsADecline() {
        home(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        // The list stays empty, which is why the start check in FavsPagerActivity shows the dialog
        // again.
        assertEquals("", settings.getPurposeList());
        assertTrue(FlurryAgent.getLoggedEvents().contains(FlurryEvents.PurposeDeclined));
        // the dialog comes back on the next start
        home(0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }

    @Test
    public void flaggedFavouritesArePostedAndTheFlagClears() throws Exception {
        // A uid unique to this run makes the server's count for it exactly this one post.
        String uid = "post" + System.nanoTime();
        favourite(uid, "Station " + uid + " - Test buoy", "");
        // Saving a favourite sets the post flag, so starting the home screen is what sends it.
        assertTrue(settings.getPostFavsFlag());

        home(1);
        waitFor(() -> !settings.getPostFavsFlag());

        assertTrue(get(WaveWatchWebSession.getPopularityUri()).contains("{\"uid\":\"" + uid + "\",\"count\":\"1\"}"));
        // Posting also leaves a device id stored in the settings.
        assertFalse(settings.getDeviceId().isEmpty());
    }

    @Test
    public void followerCountsAreFetchedOnlyWhenTheLastFetchIsStale() throws Exception {
        String uid = "pop" + System.nanoTime();
        // Posts a follow as a different device, so the server has a count of 1 for this uid before
        // any fetch.
        HttpURLConnection post = (HttpURLConnection) new URL(WaveWatchWebSession.getPostFavsUrl()).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("formAction=POST&UIDs=" + uid + "&deviceId=another-phone").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());

        PopularityList fresh = new PopularityList();
        settings.setPopularityList(fresh);
        // A fresh date and an empty list make the resume during setup skip the fetch.
        settings.setLastRetrievedBuoyPopularityDate(new Date());
        ActivityController<FavsPagerActivity> home = Robolectric.buildActivity(FavsPagerActivity.class).setup();
        // The date is made stale only after setup, so nothing happens until the next resume. The
        // half-second idle confirms the list is still empty.
        settings.setLastRetrievedBuoyPopularityDate(new Date(0));
        idleFor(500);
        assertEquals(0, settings.getPopularityList().size());

        // The second resume sees an age far over a day and starts the fetch.
        home.pause().resume();
        // The date is written after the list, so once it is non-zero the list can be read.
        waitFor(() -> settings.getLastRetrievedBuoyPopularityDate().getTime() > 0);
        PopularityItem counted = null;
        for (PopularityItem item : settings.getPopularityList()) {
            if (item.uid.equals(uid)) {
                counted = item;
            }
        }
        // The count is compared as the string "1". If the uid were missing, counted would stay
        // null and the test would fail here.
        assertEquals("1", counted.count);
    }

    private static ActionMode longPress(FavsPagerActivity home, int position) throws Exception {
        ListView list = home.findViewById(android.R.id.list);
        // Calls the long-click listener directly, then reads the fragment's private action mode by
        // reflection so its menu can be used.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.my_favs);
        Field mode = MyFavsFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(fragment);
    }

    @Test
    public void aliasEditedFromTheActionModeShowsOnTheHome() throws Exception {
        favourite("44056", "Station 44056 - Duck FRF, NC", "");
        FavsPagerActivity home = home(1);

        longPress(home, 0).getMenu().performIdentifierAction(R.id.menu_edit_alias, 0);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(AliasActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the station uid under "uid".
        assertEquals("44056", edit.getStringExtra("uid"));

        AliasActivity alias = Robolectric.buildActivity(AliasActivity.class, edit).setup().get();
        ((TextView) alias.findViewById(R.id.txtAlias)).setText("Pier");
        alias.findViewById(R.id.btnOK).performClick();
        // Confirming the alias starts the home screen again, not just finishing the alias screen.
        Intent back = shadowOf(alias).getNextStartedActivity();
        assertEquals(FavsPagerActivity.class.getName(), back.getComponent().getClassName());

        // A new home instance built from that intent must reload the list and show the alias.
        FavsPagerActivity again = Robolectric.buildActivity(FavsPagerActivity.class, back).setup().get();
        ListView list = again.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1 && StationTest.text(list.getChildAt(0), R.id.tv_station_name).equals("Pier"));
    }

    @Test
    public void deletingAFavouriteFlagsAPostResetsPopularityAndReloads() throws Exception {
        favourite("44056", "Station 44056 - Duck FRF, NC", "");
        FavsPagerActivity home = home(1);
        // Waiting for the startup post and fetch to finish keeps them from clearing the flag or
        // setting the date after the delete.
        waitFor(() -> !settings.getPostFavsFlag() && settings.getLastRetrievedBuoyPopularityDate().getTime() > 0);

        longPress(home, 0).getMenu().performIdentifierAction(R.id.menu_delete_fav, 0);
        ListView list = home.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 0);

        assertEquals(0, db.getFavs().getCount());
        assertTrue(settings.getPostFavsFlag());
        // A date of 0 makes the next resume fetch the counts again.
        assertEquals(0, settings.getLastRetrievedBuoyPopularityDate().getTime());
    }

    @Test
    public void rowsAndMenuOpenTheStationTheMapAndTheComparison() {
        favourite("44056", "Station 44056 - Duck FRF, NC", "");
        FavsPagerActivity home = home(1);
        ListView list = home.findViewById(android.R.id.list);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent station = shadowOf(home).getNextStartedActivity();
        assertEquals(StationPagerActivity.class.getName(), station.getComponent().getClassName());
        // A row click opens the station with its uid in the "uid" extra.
        assertEquals("44056", station.getStringExtra("uid"));

        shadowOf(home).clickMenuItem(R.id.action_view_map);
        assertEquals(StationMapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_compare_favs);
        assertEquals(CompareFavsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // No further activity was started beyond the three checked.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
