/**
 * Stand-in for Google Maps' UiSettings (the maps library can't be had here): takes the map
 * controls' switches; there are no controls to show.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
