/*
 * Answer whose data value is read as a Boolean online flag, which is null when data is absent.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarStatus extends BaseAnswer {

    @SerializedName("data")
    @Expose
    private Boolean online;

    public Boolean isOnline() {
        return online;
    }
}
