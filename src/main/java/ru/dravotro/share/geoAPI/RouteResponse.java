package ru.dravotro.share.geoAPI;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the directions endpoint: the routes found and the service's status word.
 */
public class RouteResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("routes")
    public List<Routes> routes = new ArrayList<>();

    public static class Routes {
        @SerializedName("legs")
        public List<Legs> legs = new ArrayList<>();
        @SerializedName("overview_polyline")
        public Polyline overviewPolyline;
    }

    public static class Legs {
        @SerializedName("distance")
        public Value distance;
        @SerializedName("duration")
        public Value duration;
        @SerializedName("end_address")
        public String endAddress;
    }

    /** A length in metres or a time in seconds, with its text for the user. */
    public static class Value {
        @SerializedName("value")
        public int value;
        @SerializedName("text")
        public String text;
    }

    public static class Polyline {
        @SerializedName("points")
        public String points;
    }
}
