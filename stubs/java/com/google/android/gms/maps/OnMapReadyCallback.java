/**
 * Stand-in for Google Maps' OnMapReadyCallback (the maps library can't be had here): told the
 * GoogleMap once a SupportMapFragment's view exists.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
