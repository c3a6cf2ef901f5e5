package com.evlerio.android.wave;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.android.wave.app.FavsPagerActivity;
import com.evlerio.android.wave.data.WaveWatchDatabase;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {

    @Test
    public void homeListsFavourites() {
        WaveWatchDatabase db = WaveWatchDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.addStation("44014", "Station 44014 - VIRGINIA BEACH", new LatLng(36.6, -74.8));
        db.saveFav(0, db.getStationByUID("44014").getId(), 9, "");
        FavsPagerActivity home = Robolectric.buildActivity(FavsPagerActivity.class).setup().get();
        ListView list = home.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("VIRGINIA BEACH (44014)", ((TextView) row.findViewById(R.id.tv_station_name)).getText().toString());
    }
}
