/*
 * Answer to a booking request; its data object carries the reservation id, the car id and a
 * timeout.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingAns extends BaseAnswer {
    /**
     * data is null when the answer has no data key, so check it before calling the Data getters.
     */
    @SerializedName("data")
    @Expose
    public Data data;

    public Data getData() {
        return data;
    }

    /**
     * Every field here is a primitive int, so a key missing from data reads as 0 rather than null.
     */
    public class Data {

        @SerializedName("idreserv")
        @Expose
        private int idReserv;
        @SerializedName("idcar")
        @Expose
        private int idCar;
        @SerializedName("timeout")
        @Expose
        private int timeout;

        public int getIdCar() {
            return idCar;
        }

        public void setIdCar(int idCar) {
            this.idCar = idCar;
        }

        public int getIdReserv() {
            return idReserv;
        }

        public void setIdReserv(int idReserv) {
            this.idReserv = idReserv;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }
}
