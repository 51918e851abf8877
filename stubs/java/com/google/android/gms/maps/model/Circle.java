/**
 * Stand-in for Google Maps' Circle (the maps library can't be had here): a circle on a GoogleMap
 * stand-in, which keeps it until remove() or the map's clear().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> onMap;
    private final LatLng center;
    private final double radius;

    /**
     * Made by GoogleMap.addCircle; onMap is that map's list of circles, which remove() takes this
     * one off.
     */
    public Circle(CircleOptions options, List<Circle> onMap) {
        this.onMap = onMap;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        onMap.remove(this);
    }
}
