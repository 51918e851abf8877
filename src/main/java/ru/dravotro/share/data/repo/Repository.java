/*
 * Turns each Dravotro API call into a queued Retrofit request whose result goes to callbacks the
 * caller supplies. Every public method builds one Call from the API interface and hands it to
 * makeResponse. makeResponse enqueues the call and sorts the outcome: a body flagged successful
 * goes to OnSuccess, any other body's error goes to OnError, and a missing body or a network
 * failure becomes a localized message. The context given to the constructor supplies those message
 * strings and shows the toasts used when no failure callback is given.
 */
package ru.dravotro.share.data.repo;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.R;
import ru.dravotro.share.api.AppInfoAns;
import ru.dravotro.share.api.ActionAns;
import ru.dravotro.share.api.BaseAnswer;
import ru.dravotro.share.api.BookingAns;
import ru.dravotro.share.api.BookingInfo;
import ru.dravotro.share.api.CarDetails;
import ru.dravotro.share.api.CarList;
import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.CheckCodeAns;
import ru.dravotro.share.api.DoorAns;
import ru.dravotro.share.api.EndRideAns;
import ru.dravotro.share.api.LoginAns;
import ru.dravotro.share.api.LogoutAns;
import ru.dravotro.share.api.StartRideAns;
import ru.dravotro.share.api.TariffList;
import ru.dravotro.share.api.UserInfo;
import ru.dravotro.share.geoAPI.RouteApi;

import timber.log.Timber;

/**
 * Wraps the Dravotro API calls so each one reports through success, error or failure callbacks
 * instead of raw Retrofit callbacks.
 */
public class Repository {

    private final DravotroApiInterface mDravotroApi;
    private final RouteApi routeApi;

    /**
     * Used both for string resources and for showing toasts from onFatalError.
     */
    private Context baseContext;

    public Repository(DravotroApiInterface api, RouteApi routeApi, Context context) {
        mDravotroApi = api;
        this.routeApi = routeApi;

        baseContext = context;
    }


    /**
     * Sends the five document image parts and the email in one multipart request; DockPresenter
     * passes null for any part it did not build.
     */
    public void editUserPhoto(MultipartBody.Part photoBody, MultipartBody.Part dlBody, MultipartBody.Part dlBackBody,
                              MultipartBody.Part passportBody, MultipartBody.Part registrationBody, RequestBody email, OnSuccess onSuccess, OnError onError) {
        Call<BaseAnswer> call = mDravotroApi.edituserPhoto(photoBody, dlBody, dlBackBody, passportBody,
                registrationBody, email);
        makeResponse(onSuccess, onError, call);
    }

    public void editUser(String emailfield, OnSuccess onSuccess, OnError onError) {
        Call<BaseAnswer> call = mDravotroApi.edituser(emailfield);
        makeResponse(onSuccess, onError, call);
    }

    public void userInfo(OnSuccess onSuccess, OnError onError) {
        Call<UserInfo> call = mDravotroApi.userInfo();
        makeResponse(onSuccess, onError, call);
    }

    /**
     * The flag inside the body, not the HTTP status, picks the callback. Retrofit gives a null
     * body for non-2xx responses, so those end in the response_error toast rather than in onError.
     */
    private void makeResponse(OnSuccess onSuccess, OnError onError, OnFailure onFailure, Call call) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Timber.d("onResponse() called with: call = [" + call + "], response = [" + response + "]");
                // A null body only shows a toast; neither onSuccess nor onError is called for it.
                if (response != null && response.body() != null) {
                    // Every response type is read as a BaseAnswer here, whatever the call's
                    // declared type.
                    if (((BaseAnswer) response.body()).isSuccessful())
                        onSuccess.onData(response.body());
                    else
                        onError.onError(((BaseAnswer) response.body()).getError());
                } else {
                    onFatalError(baseContext.getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Timber.d("onFailure() called with: call = [" + call + "], t = [" + t + "]");
                // A null onFailure, as the three-argument overload passes, falls back to a long
                // toast with the same connection_error text.
                if (onFailure != null)
                    onFailure.onFailure(baseContext.getString(R.string.connection_error));
                else
                    onFatalError(baseContext.getString(R.string.connection_error));
            }
        });
    }

    /**
     * Every public method except carList uses this overload, so their network failures show a
     * toast instead of reaching the caller.
     */
    private void makeResponse(OnSuccess onSuccess, OnError onError, Call call) {
        makeResponse(onSuccess, onError, null, call);
    }

    /**
     * Fallback for outcomes no callback covers: a missing body, or a failure with no OnFailure.
     */
    private void onFatalError(String string) {
        Timber.d("onFatalError() called with: string = [" + string + "]");
        Toast.makeText(baseContext, string, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes the same action and login pair as userSmsLogin but answers with a plain BaseAnswer.
     */
    public void checkSecret(String action, String login, OnSuccess onSuccess, OnError onError) {
        Call<BaseAnswer> call = mDravotroApi.checkSecret(action, login);
        makeResponse(onSuccess, onError, call);
    }

    public void userLogin(String username, String password, OnSuccess onSuccess, OnError onError) {
        Call<LoginAns> call = mDravotroApi.userLogin(username, password);
        makeResponse(onSuccess, onError, call);
    }

    public void userSmsLogin(String action, String login, OnSuccess onSuccess, OnError onError) {
        Call<LoginAns> call = mDravotroApi.userSmsLogin(action, login);
        makeResponse(onSuccess, onError, call);
    }

    public void verifyCode(String code, OnSuccess onSuccess, OnError onError) {
        Call<CheckCodeAns> call = mDravotroApi.checkCode(code);
        makeResponse(onSuccess, onError, call);
    }

    public void logout(OnSuccess onSuccess, OnError onError) {
        Call<LogoutAns> call = mDravotroApi.logout();
        makeResponse(onSuccess, onError, call);
    }

    public void appInfo(OnSuccess onSuccess, OnError onError) {
        Call<AppInfoAns> call = mDravotroApi.appInfo();
        makeResponse(onSuccess, onError, call);
    }

    /**
     * Issues the same appInfo request as appInfo and reports the result in the same way.
     */
    public void getAppInfo(OnSuccess onSuccess, OnError onError) {
        Call<AppInfoAns> call = mDravotroApi.appInfo();
        makeResponse(onSuccess, onError, call);
    }

    /**
     * The only request that takes an OnFailure, so its caller handles a lost connection itself
     * instead of getting a toast.
     */
    public void carList(OnSuccess onSuccess, OnError onError, OnFailure onFailure) {
        Call<CarList> call = mDravotroApi.carList();
        makeResponse(onSuccess, onError, onFailure, call);
    }

    public void signAct(int id, OnSuccess onSuccess, OnError onError) {
        Call<BaseAnswer> call = mDravotroApi.signAct(id);
        makeResponse(onSuccess, onError, call);
    }

    public void sendCavil(RequestBody partText, List<MultipartBody.Part> filesBody, OnSuccess onSuccess, OnError onError) {
        Call<BaseAnswer> call = mDravotroApi.sendCavil(partText, filesBody);
        makeResponse(onSuccess, onError, call);
    }

    public void sendTelemetry(String json, OnSuccess onSuccess, OnError onError) {
        Call<BaseAnswer> call = mDravotroApi.sendTelemetry(json);
        makeResponse(onSuccess, onError, call);
    }

    public void carDetails(int carId, OnSuccess onSuccess, OnError onError) {
        Call<CarDetails> call = mDravotroApi.carDetails(carId);
        makeResponse(onSuccess, onError, call);
    }

    public void bookCar(int carId, int tariffId, OnSuccess onSuccess, OnError onError) {
        Call<BookingAns> call = mDravotroApi.bookCar(carId, tariffId);
        makeResponse(onSuccess, onError, call);
    }

    public void bookingInfo(OnSuccess onSuccess, OnError onError) {
        Call<BookingInfo> call = mDravotroApi.bookingInfo();
        makeResponse(onSuccess, onError, call);
    }

    /**
     * startRide and finishRide take the booking id, not the car id used by bookCar and carDetails.
     */
    public void startRide(int bookingId, OnSuccess onSuccess, OnError onError) {
        Call<StartRideAns> call = mDravotroApi.startRide(bookingId);
        makeResponse(onSuccess, onError, call);
    }

    public void finishRide(int bookingId, OnSuccess onSuccess, OnError onError) {
        Call<EndRideAns> call = mDravotroApi.finishRide(bookingId);
        makeResponse(onSuccess, onError, call);
    }

    public void openDoor(OnSuccess onSuccess, OnError onError) {
        Call<DoorAns> call = mDravotroApi.openDoor();
        makeResponse(onSuccess, onError, call);
    }

    public void closeDoor(OnSuccess onSuccess, OnError onError) {
        Call<DoorAns> call = mDravotroApi.closeDoor();
        makeResponse(onSuccess, onError, call);
    }

    public void beep(OnSuccess onSuccess, OnError onError) {
        Call<ActionAns> call = mDravotroApi.beep();
        makeResponse(onSuccess, onError, call);
    }

    public void light(OnSuccess onSuccess, OnError onError) {
        Call<ActionAns> call = mDravotroApi.light();
        makeResponse(onSuccess, onError, call);
    }

    public void clientTariffs(OnSuccess onSuccess, OnError onError) {
        Call<TariffList> call = mDravotroApi.clientTariffs();
        makeResponse(onSuccess, onError, call);
    }
}
