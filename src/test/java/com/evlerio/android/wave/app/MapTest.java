/*
 * Drives StationMapActivity end to end under Robolectric. The test seeds one favourite in the
 * database and follower counts in LocalSettings, opens the screen and waits for its markers. It
 * then checks marker order, pin colours, info-window text and the click-through to a station page,
 * and that the camera position survives a pause, stop and destroy and comes back on reopen. The
 * static helpers all work on the GoogleMap that mapOf takes from the screen's MapFragment: markers
 * are found by their snippet, which holds the station uid, tapped through tap and read through
 * shown.
 */
package com.evlerio.android.wave.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evlerio.android.wave.AppTest;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.evlerio.android.wave.util.LocalSettings;
import com.evlerio.android.wave.util.PopularityItem;
import com.evlerio.android.wave.util.PopularityList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make the marker icons real drawn bitmaps, so the pixels pinColour samples
 * reflect what the activity drew.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The test writes follower counts through this before the screen opens, and reads the saved
     * camera back after the screen is destroyed.
     */
    private final LocalSettings settings = new LocalSettings(app);

    private static GoogleMap mapOf(StationMapActivity screen) {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * A linear scan by snippet that throws an AssertionError instead of returning null, so a
     * missing station fails right at the lookup and names its uid.
     */
    private static Marker marker(GoogleMap map, String uid) {
        for (Marker marker : map.getMarkers()) {
            if (uid.equals(marker.getSnippet())) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + uid);
    }

    /** Taps the marker and gives its info window. */
    private static View tap(GoogleMap map, Marker marker) {
        map.clickMarker(marker);
        return map.getInfoWindow();
    }

    /**
     * Gives "" for a field that is not VISIBLE, so a hidden follower count can be checked with the
     * same assertEquals as a shown one.
     */
    private static String shown(View window, int id) {
        TextView view = window.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Samples one pixel in the middle column, 8 px above the bottom row; for a 48x48 icon that is
     * (24, 40).
     */
    private static int pinColour(Marker marker) {
        Bitmap pin = marker.getIcon().getBitmap();
        return pin.getPixel(pin.getWidth() / 2, pin.getHeight() - 8);
    }

    @Test
    public void mapPlacesTheStationsAroundTheCameraAndRemembersWhereItWas() {
        WaveWatchDatabase db = WaveWatchDatabase.getInstance(app);
        // Stored and made a favourite before the activity starts, so the screen finds it as a
        // favourite when it builds its markers.
        db.addStation("44056", "Station 44056 - Duck FRF, NC", new LatLng(36.2, -75.714));
        db.saveFav(0, db.getStationByUID("44056").getId(), 9, "");
        // Counts go in as strings, the type PopularityItem.count holds: 44014 gets 2 and chlv2
        // gets 1, which the info windows must show as "2 followers" and the singular "1 follower".
        PopularityList counts = new PopularityList();
        for (String[] uidCount : new String[][] {{"44014", "2"}, {"chlv2", "1"}}) {
            PopularityItem item = new PopularityItem();
            item.uid = uidCount[0];
            item.count = uidCount[1];
            counts.add(item);
        }
        settings.setPopularityList(counts);

        ActivityController<StationMapActivity> controller = Robolectric.buildActivity(StationMapActivity.class).setup();
        GoogleMap map = mapOf(controller.get());
        // No map position has been saved yet in this test, so the first opening expects the camera
        // at 36.9, -75.75.
        assertEquals(36.9, map.getCameraPosition().target.latitude, 0);
        assertEquals(-75.75, map.getCameraPosition().target.longitude, 0);
        // Markers are placed asynchronously, so the test waits for exactly six before indexing
        // into the list.
        waitFor(() -> map.getMarkers().size() == 6);

        // The marker list order is part of what is checked: index 0 must be chlv2, at longitude
        // -75.713.
        Marker nearest = map.getMarkers().get(0);
        assertEquals("chlv2", nearest.getSnippet());
        assertEquals(-75.713, nearest.getPosition().longitude, 0);
        assertEquals(Color.rgb(179, 157, 219), pinColour(marker(map, "44056")));
        assertEquals(Color.rgb(239, 83, 80), pinColour(marker(map, "44014")));

        View window = tap(map, marker(map, "44014"));
        assertEquals("Station 44014 - VIRGINIA BEACH 64 NM East ...", shown(window, R.id.title));
        assertEquals("Tap to display buoy", shown(window, R.id.snippet));
        assertEquals("2 followers", shown(window, R.id.fav_count));
        assertEquals("1 follower", shown(tap(map, nearest), R.id.fav_count));
        // 44095 has no entry in the follower counts, so its count field is hidden and shown gives
        // "".
        assertEquals("", shown(tap(map, marker(map, "44095")), R.id.fav_count));
        // Index 5, the last of the six markers, is the device-location marker rather than a
        // station.
        assertEquals("My current location", shown(tap(map, map.getMarkers().get(5)), R.id.title));

        // Tapping selects 44095 first, so clickInfoWindow then opens that station's pager with
        // "44095" as its "uid" extra.
        tap(map, marker(map, "44095"));
        map.clickInfoWindow();
        Intent station = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StationPagerActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("44095", station.getStringExtra("uid"));

        // Moving the camera and then destroying the activity must write the latitude, longitude
        // and zoom into LocalSettings; the reopen below reads them back.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.5, -75.4), 9f));
        controller.pause().stop().destroy();
        assertEquals(35.5, settings.getMapLatitude(), 0);
        assertEquals(-75.4, settings.getMapLongitude(), 0);
        assertEquals(9f, settings.getMapZoom(), 0);

        StationMapActivity reopened = Robolectric.buildActivity(StationMapActivity.class).setup().get();
        assertEquals(35.5, mapOf(reopened).getCameraPosition().target.latitude, 0);
        // The favourites menu item must both start FavsPagerActivity and finish the map screen.
        shadowOf(reopened).clickMenuItem(R.id.action_show_favs);
        assertEquals(FavsPagerActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reopened.isFinishing());
    }
}
