/*
 * Response of infride for one reservation: data holds the track split into segments, the rules
 * that apply, and summary info. Each Segment carries a ruleIndex and its own track points, and
 * getPoints turns those points into LatLng values in order. getMarkersData walks every segment and
 * every point and keeps only the points that have a status code. Both methods read the lists
 * directly, so data, its track list and each segment's point list must be present.
 */
package ru.dravotro.share.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrackInfo extends BaseAnswer {
    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Results keep segment order, then point order. For example, segments with point statuses
     * [null, 3] and [5] give two markers, typed 3 and then 5.
     */
    public List<MarkerData> getMarkersData() {
        ArrayList<MarkerData> markers = new ArrayList<>();
        for (Segment segment : data.getSegments()) {
            for (TrackPoint trackPoint : segment.trackPoints) {
                // Only points carrying a statuscode become markers; checking the boxed field here
                // means the unboxing getStatus is never called on null.
                if (trackPoint.status != null) {
                    // Float coordinates are widened into the double LatLng; the marker text may be
                    // null when the point has no errmessage.
                    markers.add(new MarkerData(trackPoint.getLat(), trackPoint.getLng(), trackPoint.errMessage, trackPoint.status));
                }
            }
        }
        return markers;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        @Expose
        @SerializedName("track")
        private List<Segment> segments;
        /**
         * Cost rules for the ride; their cost is a float here, while tariff rules keep cost as a
         * string.
         */
        @Expose
        @SerializedName("rules")
        private List<Rule> rules;
        @Expose
        @SerializedName("inf")
        private Info info;

        public List<Segment> getSegments() {
            return segments;
        }

        public List<Rule> getRules() {
            return rules;
        }

        public Info getInfo() {
            return info;
        }
    }

    public class Rule {

        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("cost")
        private float cost;
        @Expose
        @SerializedName("descr")
        private String name;


        public int getId() {
            return id;
        }

        public float getCost() {
            return cost;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One sampled position; time comes from the ud key, and status with errMessage mark points
     * worth showing as markers.
     */
    public class TrackPoint {

        @Expose
        @SerializedName("ud")
        private long time;
        @Expose
        @SerializedName("lat")
        private float lat;
        @Expose
        @SerializedName("lng")
        private float lng;
        /**
         * Boxed so that a point without statuscode is null, which is how getMarkersData leaves it
         * out.
         */
        @Expose
        @SerializedName("statuscode")
        private Integer status;
        @Expose
        @SerializedName("errmessage")
        private String errMessage;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public float getLat() {
            return lat;
        }

        public float getLng() {
            return lng;
        }

        /**
         * Unboxes to int, so it throws NullPointerException for a point with no status; call it
         * only after checking status is non-null.
         */
        public int getStatus() {
            return status;
        }

        public String getErrMessage() {
            return errMessage;
        }
    }

    public class Segment {
        @Expose
        @SerializedName("uds")
        long timestamp;

        /**
         * A primitive int, so a missing ruleIndex reads as 0; nothing here checks it against the
         * rules list.
         */
        @Expose
        @SerializedName("ruleIndex")
        int ruleIndex;

        @Expose
        @SerializedName("track")
        List<TrackPoint> trackPoints;

        public int getRuleIndex() {
            return ruleIndex;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Builds one LatLng per track point, in order, including points that also become markers.
         */
        public List<LatLng> getPoints() {
            ArrayList<LatLng> points = new ArrayList<>();
            for (TrackPoint trackPoint : trackPoints) {
                points.add(new LatLng(trackPoint.getLat(), trackPoint.getLng()));
            }
            return points;
        }
    }

    /**
     * Summary of the reservation; the three dates and the total are unparsed strings, while the
     * tariff id is an int that is 0 when missing.
     */
    public class Info {
        @Expose
        @SerializedName("date_begin")
        private String beginDate;
        @Expose
        @SerializedName("date_end")
        private String endDate;
        @Expose
        @SerializedName("date_create")
        private String creationDate;
        @Expose
        @SerializedName("id_tariff")
        private int tariffId;
        @Expose
        @SerializedName("name_tariff")
        private String tariffName;
        @Expose
        @SerializedName("total")
        private String totalCost;

        public String getCreationDate() {
            return creationDate;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public int getTariffId() {
            return tariffId;
        }

        public String getTariffName() {
            return tariffName;
        }

        public String getTotalCost() {
            return totalCost;
        }
    }

    /**
     * Map-marker data built by getMarkersData: position, the point's error text, and its status
     * code as type.
     */
    public class MarkerData {
        LatLng coords;
        String text;
        int type;

        public MarkerData(float lat, float lng, String text, int type) {
            this.text = text;
            this.type = type;
            coords = new LatLng(lat, lng);
        }

        public LatLng getCoords() {
            return coords;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }
    }
}
