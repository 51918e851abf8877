/*
 * Holds a head and text string pair that Gson fills from the JSON keys of the same names.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckField {
    @Expose
    @SerializedName("head")
    public String head;
    @Expose
    @SerializedName("text")
    public String text;

    public String getHead() {
        return head;
    }

    public String getText() {
        return text;
    }
}
