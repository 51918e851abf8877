/**
 * Stand-in for Google Maps' Marker (the maps library can't be had here): a marker on a GoogleMap
 * stand-in, which keeps it until remove() or the map's clear().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private final LatLng position;
    private String title;
    private Object tag;

    /**
     * Made by GoogleMap.addMarker; onMap is that map's list of markers, which remove() takes this
     * one off.
     */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        onMap.remove(this);
    }
}
