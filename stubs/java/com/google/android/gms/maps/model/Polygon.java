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
    private final int fillColor;
    private final int strokeColor;

    /**
     * Made by GoogleMap.addPolygon; onMap is that map's list of polygons, which remove() takes
     * this one off.
     */
    public Polygon(PolygonOptions options, List<Polygon> onMap) {
        this.onMap = onMap;
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        onMap.remove(this);
    }
}
