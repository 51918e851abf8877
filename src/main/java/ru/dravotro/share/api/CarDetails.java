/*
 * Answer with one car's details: model, plate, vendor, status, instructions, description, cost,
 * tariffs, photo links and position. Getters return the parsed values as they are, except
 * getNumber, which turns a missing plate into an empty string.
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CarDetails extends BaseAnswer {
    @SerializedName("data")
    @Expose
    public Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName(value = "id")
        @Expose
        private int id;
        /**
         * model is read from the marka key, the same key CarInfo maps to its model.
         */
        @SerializedName(value = "marka")
        @Expose
        private String model;
        @SerializedName(value = "numberplate")
        @Expose
        private String number;
        @SerializedName(value = "medias")
        @Expose
        private List<String> medias = new ArrayList<>();
        @SerializedName(value = "vendor")
        @Expose
        private String vendorName;
        @SerializedName(value = "name_status")
        @Expose
        private String statusName;
        @SerializedName(value = "id_status")
        @Expose
        private int statusId;
        @SerializedName(value = "instr")
        @Expose
        private String instructions;
        @SerializedName(value = "category_name")
        @Expose
        private String categoryName;
        @SerializedName(value = "descr")
        @Expose
        private String description;
        /**
         * cost is a primitive double, so it reads 0.0 when cost_at_item is absent.
         */
        @SerializedName(value = "cost_at_item")
        @Expose
        private double cost;
        /**
         * If this list is passed to a TariffListAdapter, its constructor prunes each tariff's
         * rules in place, so the Tariff objects held here change too.
         */
        @SerializedName(value = "tariff")
        @Expose
        private List<TariffList.Tariff> tariffs = new ArrayList<>();
        @SerializedName("lat")
        @Expose
        private double lat;
        @SerializedName("lng")
        @Expose
        private double lon;
        @SerializedName("direct")
        @Expose
        private double direction;

        public String getNumber() {
            // Stores "" back into number, so this call and later ones return "" instead of null.
            if (number == null) {
                number = "";
            }
            return number;
        }

        public int getId() {
            return id;
        }

        public int getStatusId() {
            return statusId;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getVendorName() {
            return vendorName;
        }

        public String getModel() {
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

        public String getDescription() {
            return description;
        }

        public String getInstructions() {
            return instructions;
        }

        /**
         * Returns the live list, not a copy, so changes made through it alter this object.
         */
        public List<String> getMedias() {
            return medias;
        }

        public List<TariffList.Tariff> getTariffs() {
            return tariffs;
        }

        public double getCost() {
            return cost;
        }
    }
}
