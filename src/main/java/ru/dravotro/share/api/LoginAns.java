/*
 * Response shared by password and SMS login: the session id, a time value as a Long, and the
 * sendsms string. Each is null when its key is missing from the reply.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginAns extends BaseAnswer {

    @Expose
    @SerializedName("sessionId")
    private String sessionId;
    @Expose
    @SerializedName("time")
    private Long time;
    @Expose
    @SerializedName("sendsms")
    private String sendsms;

    public String getSessionId() {
        return sessionId;
    }

    public Long getTime() {
        return time;
    }

    public String getSendSms() {
        return sendsms;
    }
}
