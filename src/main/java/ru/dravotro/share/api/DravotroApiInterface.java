/*
 * Retrofit description of the server API: each method becomes one HTTP request whose JSON reply is
 * turned into a BaseAnswer subtype. Most calls are POSTs to a path relative to the client's base
 * URL, sent in one of three forms: form-encoded fields, multipart parts, or no body at all. Of the
 * calls here, only downloadFile is a GET, and it takes a full URL instead of a path.
 */
package ru.dravotro.share.api;

import android.support.annotation.Nullable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DravotroApiInterface {
    /**
     * Text fields go as named RequestBody parts, while the five unnamed MultipartBody.Part
     * parameters must each carry their own part name, because Retrofit takes the name from the
     * part itself when the annotation has none.
     */
    @Multipart
    @POST("newuser")
    Call<SignUpAns> signUp(@Part("login") RequestBody phoneNumber, @Part("password") RequestBody pass, @Part("name_first") RequestBody firstName, @Part("name_last") RequestBody lastName,
                           @Part("name_middle") RequestBody middleName, @Part("codeword") RequestBody secret, @Part MultipartBody.Part documentMain, @Part MultipartBody.Part documentRegistration,
                           @Part MultipartBody.Part portrait, @Part MultipartBody.Part licenseMain, @Part MultipartBody.Part licenseBack, @Part("email") RequestBody email, @Part("invite") RequestBody invite);

    @FormUrlEncoded
    @POST("checkcodeword")
    Call<BaseAnswer> checkSecret(@Field("codeword") String secret, @Field("phone_number") String phoneNumber);

    @FormUrlEncoded
    @POST("checkcod")
    Call<CheckCodeAns> checkCode(@Field("cod") String code);

    @FormUrlEncoded
    @POST("resetpass")
    Call<BaseAnswer> resetPass(@Field("codeword") String secret, @Field("pass") String password, @Field("phone_number") String phoneNumber);

    /**
     * With encoded set to true, Retrofit inserts the login value without URL-encoding it, so the
     * caller must pre-encode it; for example a literal plus sign would be read by the server as a
     * space. The password is encoded as usual.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginAns> userLogin(@Field(value = "login", encoded = true) String phone, @Field("password") String pass);

    /**
     * Same field rules as userLogin, but the second field holds the SMS code.
     */
    @FormUrlEncoded
    @POST("loginsms")
    Call<LoginAns> userSmsLogin(@Field(value = "login", encoded = true) String phone, @Field("password") String sms);

    /**
     * This and the other parameterless calls below send a POST with an empty body.
     */
    @POST("logout")
    Call<LogoutAns> logout();

    @POST("apiinf")
    Call<AppInfoAns> appInfo();

    @POST("clientinf")
    Call<UserInfo> userInfo();

    @POST("reservations")
    Call<History> userHistory();

    @FormUrlEncoded
    @POST("rideend")
    Call<EndRideAns> finishRide(@Field("idreserv") int bookingId);

    @POST("clienttariff")
    Call<TariffList> clientTariffs();

    /**
     * Shares the edituser path with edituserPhoto; this form-encoded variant sends only the email.
     */
    @FormUrlEncoded
    @POST("edituser")
    Call<BaseAnswer> edituser(@Field("email") String email);

    /**
     * Multipart variant of edituser: up to five document parts, each naming itself, plus the email
     * as a text part.
     */
    @Multipart
    @POST("edituser")
    Call<BaseAnswer> edituserPhoto(@Part MultipartBody.Part document1, @Part MultipartBody.Part document2, @Part MultipartBody.Part document3,
                                   @Part MultipartBody.Part document4, @Part MultipartBody.Part document5, @Part("email") RequestBody email);

    @POST("dooropen")
    Call<DoorAns> openDoor();

    @POST("doorclose")
    Call<DoorAns> closeDoor();

    @FormUrlEncoded
    @POST("signact")
    Call<BaseAnswer> signAct(@Field("idreserv") int bookingId);

    @POST("beep")
    Call<ActionAns> beep();

    @POST("light")
    Call<ActionAns> light();

    /**
     * The int argument is sent in the idcar field, whatever the parameter name says.
     */
    @FormUrlEncoded
    @POST("checkonline")
    Call<CarStatus> checkOnline(@Field("idcar") int bookingId);

    @FormUrlEncoded
    @POST("infride")
    Call<TrackInfo> trackInfo(@Field("idreserv") int bookingId);


    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST("makereservation")
    Call<BookingAns> bookCar(@Field("idcar") int carId, @Field("idtariff") int tariffId);

    /**
     * Posts to preparereservation and returns the car's details for the given car id.
     */
    @FormUrlEncoded
    @POST("preparereservation")
    Call<CarDetails> carDetails(@Field("idcar") int carId);

    @FormUrlEncoded
    @POST("ridestart")
    Call<StartRideAns> startRide(@Field("idreserv") int bookingId);

    @POST("freereservation")
    Call<CarList> carList();

    @POST("reservationcurrent")
    Call<BookingInfo> bookingInfo();

    @FormUrlEncoded
    @POST("invitecheck")
    Call<InviteAns> inviteCheck(@Field("code") String code);

    @Multipart
    @POST("reservationclaim")
    Call<BaseAnswer> sendCavil(@Part("text") RequestBody text, @Part @Nullable List<MultipartBody.Part> files);

    /**
     * Sends the whole telemetry payload as a single form field named body.
     */
    @FormUrlEncoded
    @POST("infusr")
    Call<BaseAnswer> sendTelemetry(@Field("body") String body);

    /**
     * Asks for the zones tied to one tariff id.
     */
    @FormUrlEncoded
    @POST("zoneaccessend")
    Call<ZoneInfo> getZones(@Field("idtariff") int id);
}
