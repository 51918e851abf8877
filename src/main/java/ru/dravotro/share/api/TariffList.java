/*
 * Response of the clienttariff call: a list of tariffs read from data, each with its cost rules
 * and optional zone outline. A tariff's poly reuses ZoneInfo's Polygon type, so circle or path
 * geometry is read the same way as for zones. Costs in both Tariff and Rule stay strings, and
 * rules are reached by position through rule(index).
 */
package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TariffList extends BaseAnswer {

    @Expose
    @SerializedName("data")
    private List<Tariff> tariffs = new ArrayList<>();

    /**
     * Replaces the whole list; the list passed in is stored as is, not copied.
     */
    public void setTariffs(List<Tariff> tariffs) {
        this.tariffs = tariffs;
    }

    public List<Tariff> getTariffs() {
        return tariffs;
    }

    public class Tariff implements Serializable {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("id_car_category")
        private Integer idCarCategory;
        @Expose
        @SerializedName("name")
        private String name;
        /**
         * Unit string from t_measure, kept exactly as the server sends it.
         */
        @Expose
        @SerializedName("t_measure")
        public String mesure;
        @Expose
        @SerializedName("cost")
        private String cost;
        /**
         * A primitive int, so a missing id_zone reads as 0, not null.
         */
        @Expose
        @SerializedName("id_zone")
        public int idZone;
        @Expose
        @SerializedName("rules")
        private List<Rule> rules = new ArrayList<>();
        @Expose
        @SerializedName("tar_comment")
        public String comment;
        @Expose
        @SerializedName("main_zone_name")
        public String mainZoneName;
        /**
         * Outline of the tariff's main zone, in the same shape ZoneInfo returns.
         */
        @Expose
        @SerializedName("poly")
        public ZoneInfo.Polygon poly;

        public void setRules(List<Rule> rules) {
            this.rules = rules;
        }

        /**
         * Bounds-checked lookup: with two rules, rule(1) gives the second and rule(2) gives null.
         * A negative index still reaches get and throws.
         */
        public Rule rule(int index) {
            if (index < rules.size()) return rules.get(index);
            else return null;
        }

        public Integer getId() {
            return id;
        }

        public Integer getIdCarCategory() {
            return idCarCategory;
        }

        public String getName() {
            return name;
        }

        public String getCost() {
            return cost;
        }

        public List<Rule> getRules() {
            return rules;
        }

        /**
         * One priced item of a tariff: id, description text and cost string.
         */
        public class Rule implements Serializable {
            @Expose
            @SerializedName("id")
            public int id;
            @Expose
            @SerializedName("descr")
            public String description;
            @Expose
            @SerializedName("cost")
            public String cost;
        }
    }
}
