/*
 * Callback carrying a map point and a new reading; StationReadingFragment implements it to reload
 * its readings.
 */
package com.evlerio.android.wave.app;

import com.google.android.gms.maps.model.LatLng;
import com.evlerio.android.wave.data.Reading;

public interface onRefreshStationFragmentListener {
    public void onRefreshStationFragment(LatLng point, Reading new_reading);
}
