/*
 * Answer describing one booking: its car, tariff, status, timestamps kept as strings, total, car
 * position and countdown values. getCarInfo repackages the car fields into a CarInfo, so code that
 * takes a CarInfo can use booking data.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BookingInfo extends BaseAnswer {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("idcar")
        @Expose
        private int carId;
        @SerializedName("car")
        @Expose
        private String carName;
        @SerializedName("tariff")
        @Expose
        private String tariff;
        @SerializedName("tariff_id")
        @Expose
        private int idTariff;
        @SerializedName("category_name")
        @Expose
        private String categoryName;
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * created, begin, end and cancel are kept as raw strings; nothing here parses them.
         */
        @SerializedName("created")
        @Expose
        private String created;
        @SerializedName("begin")
        @Expose
        private String begin;
        @SerializedName("end")
        @Expose
        private String end;
        @SerializedName("cancel")
        @Expose
        private String cancel;
        /**
         * total is a boxed Float, so it is null when the key is absent.
         */
        @SerializedName("total")
        @Expose
        private Float total;
        @SerializedName("lat")
        @Expose
        private double lat;
        @SerializedName("lng")
        @Expose
        private double lon;
        @SerializedName("direct")
        @Expose
        private double direction;
        @SerializedName("timeout")
        @Expose
        private int timeout;
        @SerializedName("timeleft")
        @Expose
        private int timeleft;
        @SerializedName("delaystartsec")
        @Expose
        private int delaystartsec;
        @SerializedName("actsigned")
        @Expose
        private int actsigned;
        /**
         * Starts empty, so getMedias returns a list when the medias key is absent.
         */
        @SerializedName("medias")
        @Expose
        private List<String> medias = new ArrayList<String>();

        public int getTimeout() {
            return timeout;
        }

        /**
         * Builds a new CarInfo on each call, with vendor set to carName and model set to "".
         * getVendor then returns the booking's car name and getModel an empty string. Number,
         * category and fuel data stay unset, and the medias list object is shared with the new
         * CarInfo, not copied.
         */
        public CarInfo getCarInfo() {
            return new CarInfo(carId, carName, "", lat, lon, direction, medias);
        }

        public Integer getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getCarName() {
            return carName;
        }

        public int getCarId() {
            return carId;
        }

        public String getTariff() {
            return tariff;
        }

        public int getIdTariff() {
            return idTariff;
        }

        public String getCreated() {
            return created;
        }

        public String getBegin() {
            return begin;
        }

        public String getEnd() {
            return end;
        }

        public String getCancel() {
            return cancel;
        }

        public Float getTotal() {
            return total;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public List<String> getMedias() {
            return medias;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public double getDirection() {
            return direction;
        }

        public int getTimeLeft() {
            return timeleft;
        }

        public int getDelayStartSec() {
            return delaystartsec;
        }

        /**
         * Returns the raw actsigned int, which is 0 when the key is absent, not a boolean.
         */
        public int isSigned() {
            return actsigned;
        }
    }
}
