/*
 * Stand-in for Google Maps' UiSettings: it keeps the switches that the code sets.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mZoomControls;
    private boolean mScrollGestures;
    private boolean mRotateGestures;
    private boolean mMyLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButton = enabled;
    }
}
