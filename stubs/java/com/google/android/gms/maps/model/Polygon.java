/**
 * Stand-in for Google Maps' Polygon (the maps library can't be had here): a shape on a GoogleMap
 * stand-in, which keeps it until remove() or the map's clear().
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> onMap;
    private final List<LatLng> points;

    /**
     * Made by GoogleMap.addPolygon; onMap is that map's list of polygons, which remove() takes
     * this one off.
     */
    public Polygon(PolygonOptions options, List<Polygon> onMap) {
        this.onMap = onMap;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        onMap.remove(this);
    }
}
