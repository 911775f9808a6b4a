/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (the Google map view); NOT the real
 * interface.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
