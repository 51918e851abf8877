/*
 * Server answer whose data value is read as a Boolean sent flag, which is null when data is
 * absent.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionAns extends BaseAnswer {

    @SerializedName("data")
    @Expose
    private Boolean sent;

    public Boolean isSent() {
        return sent;
    }
}
