/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (the Google map view); NOT the real class:
 * where a move puts the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
