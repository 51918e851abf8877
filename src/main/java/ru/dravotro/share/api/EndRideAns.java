/*
 * Response of the ride-end call; the JSON data value is read as a Float bill, which is null when
 * absent.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EndRideAns extends BaseAnswer {
    @Expose
    @SerializedName("data")
    private Float bill;

    public Float getBill() {
        return bill;
    }
}
