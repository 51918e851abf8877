/*
 * Error text, method name, success flag and total, shared by every answer class that extends this
 * one.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseAnswer implements Serializable {
    @Expose
    @SerializedName("error")
    private String error;
    @Expose
    @SerializedName("method")
    private String method;
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("total")
    private Integer total;

    /**
     * Returns a boxed Boolean that is null when success is absent, so using it directly in a
     * condition then throws NullPointerException.
     */
    public Boolean isSuccessful() {
        return success;
    }

    public String getMethod() {
        return method;
    }

    public Integer getTotal() {
        return total;
    }

    public String getError() {
        return error;
    }
}
