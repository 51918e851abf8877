package ru.dravotro.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo extends BaseAnswer {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Names come from name_first, name_last and name_middle; card details come from bank, num and
     * name.
     */
    public class Data implements Serializable {

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("name_first")
        private String firstName;

        @Expose
        @SerializedName("name_last")
        private String lastName;

        @Expose
        @SerializedName("name_middle")
        private String middleName;

        @Expose
        @SerializedName("bank")
        private String bankName;

        @Expose
        @SerializedName("num")
        private String cardNumber;

        /**
         * The JSON name key holds the card type, not the person's name.
         */
        @Expose
        @SerializedName("name")
        private String cardType;

        @Expose
        @SerializedName("status")
        private String status;

        /**
         * Boxed, so a missing balance is null rather than 0.
         */
        @Expose
        @SerializedName("balance")
        private Float balance;

        /**
         * Each document has an int value and a matching _txt string; the ints are primitives, so a
         * missing key reads as 0.
         */
        @SerializedName("file_dl_back")
        public int fileDlBack;

        @SerializedName("file_dl_back_txt")
        public String fileDlBackTxt;

        @SerializedName("file_portrait")
        public int filePortrait;

        @SerializedName("file_portrait_txt")
        public String filePortraitTxt;

        @SerializedName("file_driver_license")
        public int fileDriverLicense;

        @SerializedName("file_driver_license_txt")
        public String fileDriverLicenseTxt;

        @SerializedName("file_passport")
        public int filePassport;

        @SerializedName("file_passport_txt")
        public String filePassportTxt;

        @SerializedName("file_registration")
        public int fileRegistration;

        @SerializedName("file_registration_txt")
        public String fileRegistrationTxt;

        /**
         * An int from status_id, kept apart from the status string above.
         */
        @SerializedName("status_id")
        public int statusId;

        /**
         * Stays null unless the reply carries id_tariff_default; the id is kept as a string, not a
         * number.
         */
        @Expose
        @SerializedName("id_tariff_default")
        public String idTariffDefault = null;

        /**
         * Public with no getter, like the file fields above.
         */
        @SerializedName("phone_cell")
        public String phoneCell;

        public String getEmail() {
            return email;
        }

        /**
         * The only setter on Data; it changes the local copy and sends nothing to the server.
         */
        public void setEmail(String email) {
            this.email = email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getCardType() {
            return cardType;
        }

        public String getStatus() {
            return status;
        }

        public Float getBalance() {
            return balance;
        }

    }
}
