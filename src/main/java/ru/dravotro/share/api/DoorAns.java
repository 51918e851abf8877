/*
 * Response of the dooropen and doorclose calls; the JSON data value is read as a Boolean, so
 * isSent returns null when the key is absent.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DoorAns extends BaseAnswer {
    @Expose
    @SerializedName("data")
    private Boolean sent;

    public Boolean isSent() {
        return sent;
    }
}
