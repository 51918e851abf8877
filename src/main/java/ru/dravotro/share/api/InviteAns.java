package ru.dravotro.share.api;

import com.google.gson.annotations.SerializedName;

/**
 * Response of invitecheck; its data object reports the client type id, a code-ok flag and a
 * period, all kept as strings.
 */
public class InviteAns extends BaseAnswer {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName("id_client_type")
        public String idClientType;

        @SerializedName("code_is_ok")
        public String codeIsOk;

        @SerializedName("period")
        public String period;
    }
}
