/*
 * Response of the reservations call: Gson fills the bookings list from the data key, one Booking
 * per reservation. Every Booking field except id is kept as the raw JSON string, so dates and
 * totals are not parsed or checked here.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class History extends BaseAnswer {
    @Expose
    @SerializedName("data")
    private List<Booking> bookings = new ArrayList<>();

    public List<Booking> getBookings() {
        return bookings;
    }

    /**
     * One past or current reservation; status, car and tariff come as display strings, and
     * created, begin, end and cancel are unparsed time strings.
     */
    public class Booking {
        @Expose
        @SerializedName("id")
        public Integer id;
        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("car")
        private String car;
        @Expose
        @SerializedName("tariff")
        private String tariff;
        @Expose
        @SerializedName("created")
        private String created;
        @Expose
        @SerializedName("begin")
        private String begin;
        @Expose
        @SerializedName("end")
        private String end;
        @Expose
        @SerializedName("cancel")
        private String cancel;
        @Expose
        @SerializedName("total")
        private String total;

        /**
         * Returns the boxed id, which is null when the JSON lacks it, even though the field is
         * also public.
         */
        public Integer getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getCar() {
            return car;
        }

        public String getTariff() {
            return tariff;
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

        public String getTotal() {
            return total;
        }
    }
}
