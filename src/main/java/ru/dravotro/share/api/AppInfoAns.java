/*
 * Application settings answer holding a list of CheckField entries plus links, contact details and
 * integer flags, each filled from the key in its annotation.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppInfoAns extends BaseAnswer {

    @SerializedName("view")
    @Expose
    public List<CheckField> view = new ArrayList<>();

    @SerializedName("agreementurl")
    public String agreementurl;
    @SerializedName("contract_url")
    public String contractUrl;
    @SerializedName("policyurl")
    public String policyurl;
    @SerializedName("terms_url")
    public String termsUrl;
    @SerializedName("act")
    public String act;
    @SerializedName("phone")
    public String phone;
    @SerializedName("address")
    public String address;
    @SerializedName("apiver")
    public String apiver;
    @SerializedName("urlhelp")
    public String urlhelp;
    @SerializedName("fine")
    public String fine;
    @SerializedName("tariffs")
    public String tariffs;
    @SerializedName("requisites")
    public String requisites;
    @SerializedName("support_email")
    public String supportEmail;
    /**
     * These int flags read 0 when their keys are absent, because primitive fields keep their
     * default.
     */
    @SerializedName("smsauth")
    public int smsauth;
    @SerializedName("have_invite")
    public int haveInvite;
    @SerializedName("auto_rent")
    public int autorent;

    /**
     * Only smsauth has a getter; the other settings are read from the public fields directly.
     */
    public int getSmsAuth() {
        return smsauth;
    }
}
