/*
 * Stand-in for Google Maps' MapFragment (a map renderer backed by a service that is not here).
 * It hands out one GoogleMap stand-in and shows a plain sea-coloured view in place of map tiles.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private GoogleMap mMap;

    public final GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sea = new View(getActivity());
        sea.setBackgroundColor(0xFF9CC8E6);
        return sea;
    }
}
