/*
 * Answer holding a list of CarInfo entries; getCarInfo finds one of them by id.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CarList extends BaseAnswer {
    @SerializedName("data")
    @Expose
    private List<CarInfo> carList = new ArrayList<>();

    /**
     * Scans the list in order and returns the first car whose id equals carId, or null if none
     * matches. It is visible only inside this package.
     */
    CarInfo getCarInfo(int carId) {
        for (CarInfo carInfo : carList) {
            if (carInfo.getId() == carId) {
                return carInfo;
            }
        }
        return null;
    }

    public List<CarInfo> getData() {
        return carList;
    }
}
