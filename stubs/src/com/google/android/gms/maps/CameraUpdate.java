/*
 * Stand-in for Google Maps' CameraUpdate: the camera position that moveCamera applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }

    CameraPosition getCameraPosition() {
        return mPosition;
    }
}
