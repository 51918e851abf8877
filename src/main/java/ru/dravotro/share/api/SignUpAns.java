/*
 * Response of the multipart sign-up call; it adds only the sessionId string read from the JSON.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpAns extends BaseAnswer {

    @Expose
    @SerializedName("sessionId")
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
