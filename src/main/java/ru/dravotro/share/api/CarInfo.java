/*
 * Car summary with id, vendor, plate, model, category, fuel data, photo links and position. The
 * getters for vendor, model, fuel data and plate swap a null for "" and store it; getCategoryName
 * and getMedias return the raw values. The constructor sets only id, vendor, model, position and
 * medias, and BookingInfo.Data.getCarInfo uses it to build a CarInfo.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CarInfo {

    @SerializedName(value = "id")
    @Expose
    private int id;
    @SerializedName(value = "vendor")
    @Expose
    private String vendor;
    @SerializedName(value = "numberplate")
    @Expose
    private String number;
    @SerializedName(value = "marka")
    @Expose
    private String model;
    @SerializedName(value = "category_name")
    @Expose
    private String categoryName;
    @SerializedName(value = "data_fuel")
    @Expose
    private String fuelData;
    @SerializedName(value = "medias")
    @Expose
    private List<String> medias = new ArrayList<>();

    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lng")
    @Expose
    private double lon;
    @SerializedName("direct")
    @Expose
    private double direction;

    /**
     * medias is kept as the same list object it was given, so later changes on either side show in
     * both.
     */
    public CarInfo(int id, String vendor, String model, double lat, double lon, double direction, List<String> medias) {
        this.id = id;
        this.vendor = vendor;
        this.model = model;
        this.lat = lat;
        this.lon = lon;
        this.direction = direction;
        this.medias = medias;
    }

    public int getId() {
        return id;
    }

    public String getVendor() {
        if (vendor == null) {
            vendor = "";
        }
        return vendor;
    }

    public String getModel() {
        if (model == null)
            model = "";
        return model;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getDirection() {
        return direction;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<String> getMedias() {
        return medias;
    }

    public String getFuelData() {
        // A CarInfo built by the constructor never had fuelData set, so this returns "", and from
        // then on the field holds "".
        if (fuelData == null) {
            fuelData = "";
        }
        return fuelData;
    }

    public String getNumber() {
        if (number == null) {
            number = "";
        }
        return number;
    }
}
