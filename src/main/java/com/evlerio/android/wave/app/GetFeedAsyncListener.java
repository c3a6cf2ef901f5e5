package com.evlerio.android.wave.app;

import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.data.Reading;

import java.util.ArrayList;

/**
 * Receives the station's point and the readings that GetFeedTask pulled from the feeds.
 */
public interface GetFeedAsyncListener {
    void onRssFeedFetched(LatLng point, ArrayList<Reading> new_readings);
}
