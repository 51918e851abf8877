/*
 * Holds the reply's str value, which Gson reads from the "str" key.
 */
package ru.dravotro.share.test;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestAns {
    @SerializedName("str")
    @Expose
    String str;
}
