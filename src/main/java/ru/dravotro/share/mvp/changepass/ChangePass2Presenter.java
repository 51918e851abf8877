/*
 * Checks the new password of step two, then sends it to the API's resetPass together with the
 * secret and phone from step one. check first compares the two fields and enforces a minimum
 * length. It then queues the call asynchronously, and the Retrofit callback hides the loading
 * dialog, shows a toast, and reports success or the server's error to the coordinator's callback.
 * A transport failure shows only a toast and leaves the step where it is.
 */
package ru.dravotro.share.mvp.changepass;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.App;
import ru.dravotro.share.KeyboardUtils;
import ru.dravotro.share.R;
import ru.dravotro.share.api.BaseAnswer;
import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

class ChangePass2Presenter implements IStepperPresenter {
    /**
     * Shorter passwords are rejected: with "abc" in both fields, check stops at the length branch.
     */
    private static final int MINIMUM_PASS_LENGTH = 4;
    private ChangePass2 view;
    private final DravotroApiInterface api;
    private String secret;
    private String phone;
    private ChangePasswordPresenter.ICallBack callBack;

    public ChangePass2Presenter(ChangePass2 view, String secret, String phone) {
        this.view = view;
        // The API client is App's Retrofit instance, built with the current session from
        // SharedHelper.
        api = ((App) view.getActivity().getApplication()).getRetrofit(SharedHelper.INSTANCE.getSession());
        this.secret = secret;
        this.phone = phone;
    }

    private void showProgress() {
        view.showLoading();
    }

    private void hideProgress() {
        view.hideLoading();
    }


    @Override
    public void check(ChangePasswordPresenter.ICallBack callBack) {
        this.callBack = callBack;
        // The match is checked first, so by the length branch both fields are equal and testing
        // only the repeat field is enough.
        if (!view.tPass.getText().toString().equals(view.tPassRepeat.getText().toString())) {
            view.tPassRepeat.requestFocus();
            // Validation errors call neither callback method, so the flow stays on this step.
            view.tPassRepeat.setError("Пароли не совпадают");
        } else if (view.tPassRepeat.getText().toString().length() < MINIMUM_PASS_LENGTH) {
            view.tPassRepeat.setError("Минимальная длина пароля " + MINIMUM_PASS_LENGTH + " символа");
        } else {
            showProgress();
            // The call is queued rather than run at once, and Retrofit on Android delivers the
            // result on the main thread, where the toasts and view calls below can run.
            Call<BaseAnswer> call = api.resetPass(secret, view.tPass.getText().toString(), phone);
            call.enqueue(new Callback<BaseAnswer>() {
                @Override
                public void onResponse(Call<BaseAnswer> call, Response<BaseAnswer> response) {
                    // The dialog is hidden first, so it closes on every response.
                    hideProgress();
                    Timber.d("onResponse() called with: call = [" + call + "], response = [" + response + "]");
                    // A null body, such as an HTTP error, reads as a connection error and calls
                    // neither callback.
                    if (response != null && response.body() != null) {
                        // Success is decided by the body's own flag, not by the HTTP status.
                        if (response.body().isSuccessful()) {
                            Toast.makeText(view.getContext(), R.string.registration_success, Toast.LENGTH_SHORT).show();
                            KeyboardUtils.closeKeyboard((AppCompatActivity) view.getActivity(), view.tPassRepeat);
                            // On success the coordinator moves on to step three.
                            callBack.onSuccess();
                        } else {
                            Toast.makeText(view.getContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                            // The server's error text goes both to the toast and to the callback;
                            // the coordinator only logs it.
                            callBack.onError(response.body().getError());
                        }
                    } else {
                        Toast.makeText(view.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseAnswer> call, Throwable t) {
                    Timber.d("onFailure() called with: call = [" + call + "], t = [" + t + "]");
                    // A failure reports to neither callback method, so the user can press next
                    // again.
                    Toast.makeText(view.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            });
        }


    }

}
