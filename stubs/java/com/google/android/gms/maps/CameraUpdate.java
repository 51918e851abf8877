/**
 * Stand-in for Google Maps' CameraUpdate (the maps library can't be had here): a camera move, which
 * the GoogleMap stand-in takes and drops, as it shows nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
