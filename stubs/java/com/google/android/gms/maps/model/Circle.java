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
    private final int fillColor;
    private final int strokeColor;

    /**
     * Made by GoogleMap.addCircle; onMap is that map's list of circles, which remove() takes this
     * one off.
     */
    public Circle(CircleOptions options, List<Circle> onMap) {
        this.onMap = onMap;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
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
