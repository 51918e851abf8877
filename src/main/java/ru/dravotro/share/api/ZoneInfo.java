/*
 * Response of zoneaccessend: a list of zones, each with an id, an int state and a Polygon. A
 * Polygon holds a type string, a centre with radius, and a point path side by side; nothing here
 * picks which one applies. getPoints and getCenter turn the stored floats into LatLng values, and
 * TariffList reuses Polygon for a tariff's main zone.
 */
package ru.dravotro.share.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoneInfo extends BaseAnswer {
    @Expose
    @SerializedName("data")
    List<Zone> zones;

    /**
     * Replaces the zone list with the given one as is, without copying.
     */
    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public class Zone {
        @Expose
        @SerializedName("id")
        int id;
        @Expose
        @SerializedName("poly")
        Polygon polygon;
        /**
         * A primitive int, so a missing state reads as 0.
         */
        @Expose
        @SerializedName("state")
        int state;

        public int getId() {
            return id;
        }

        public int getState() {
            return state;
        }

        public Polygon getPolygon() {
            return polygon;
        }
    }

    /**
     * Geometry for a zone, read as either a circle (lat, lng and radius) or a path, depending on
     * which keys the reply fills.
     */
    public class Polygon implements Serializable {
        @Expose
        @SerializedName("type")
        String type;
        @Expose
        @SerializedName("lat")
        float lat;
        @Expose
        @SerializedName("lng")
        float lng;
        @Expose
        @SerializedName("radius")
        float radius;
        @Expose
        @SerializedName("path")
        List<Point> path;

        /**
         * Keeps path order, one LatLng per Point; it needs path present, since a polygon without a
         * path key leaves it null and the loop throws.
         */
        public List<LatLng> getPoints() {
            ArrayList<LatLng> points = new ArrayList<>();
            for (Point point : path) {
                points.add(new LatLng(point.getLat(), point.getLng()));
            }
            return points;
        }

        /**
         * Builds a new LatLng on each call; a polygon with no centre keys gives 0, 0.
         */
        public LatLng getCenter() {
            return new LatLng(lat, lng);
        }

        public String getType() {
            return type;
        }

        public float getRadius() {
            return radius;
        }

        public float getLat() {
            return lat;
        }

        public float getLng() {
            return lng;
        }

        public List<Point> getPath() {
            return path;
        }
    }

    /**
     * One vertex of a polygon path, with float coordinates that are widened to double in
     * getPoints.
     */
    public class Point {
        @Expose
        @SerializedName("lat")
        float lat;
        @Expose
        @SerializedName("lng")
        float lng;

        public float getLat() {
            return lat;
        }

        public float getLng() {
            return lng;
        }
    }
}
