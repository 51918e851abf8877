/*
 * Response of the ride-start call; the JSON data value is kept unparsed in the startTime string.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StartRideAns extends BaseAnswer {
    @Expose
    @SerializedName("data")
    private String startTime;

    public String getStartTime() {
        return startTime;
    }
}
