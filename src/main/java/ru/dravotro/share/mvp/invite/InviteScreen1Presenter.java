/*
 * Checks the invite code typed into InviteScreen1's tText field against the server and reports the
 * result through the callback passed to check. It shows loading while waiting, then hides it and
 * closes the keyboard. A successful reply passes the server's codeIsOk message and the typed code.
 * A reply carrying an error passes that error text. A missing body or a network failure only shows
 * a toast and calls neither callback method.
 */
package ru.dravotro.share.mvp.invite;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.App;
import ru.dravotro.share.KeyboardUtils;
import ru.dravotro.share.R;
import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.InviteAns;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

class InviteScreen1Presenter implements IStepperPresenter {
    private InvitePresenter.ICallBack callBack;
    private final DravotroApiInterface api;
    private InviteScreen1 view;

    public InviteScreen1Presenter(InviteScreen1 view) {
        this.view = view;
        this.api = ((App) view.getActivity().getApplication()).getRetrofit(SharedHelper.INSTANCE.getSession());
    }

    private void showProgress() {
        view.showLoading();
    }

    private void hideProgress() {
        view.hideLoading();
    }

    @Override
    public void check(InvitePresenter.ICallBack callBack) {
        this.callBack = callBack;
        showProgress();
        // Appending "" turns the Editable into a String; an empty field sends an empty string.
        Call<InviteAns> call = api.inviteCheck(view.tText.getText() + "");
        call.enqueue(new Callback<InviteAns>() {
            @Override
            public void onResponse(Call<InviteAns> call, Response<InviteAns> response) {
                hideProgress();
                // The keyboard is closed only when a reply arrives, not in onFailure.
                KeyboardUtils.closeKeyboard((AppCompatActivity) view.getActivity(), view.tText);
                Timber.d("onResponse() called with: call = [" + call + "], response = [" + response + "]");
                // A missing body reads as a connection error, as a network failure does.
                if (response != null && response.body() != null && response.body().isSuccessful()) {
                    // The code is read from the field again when the reply arrives. If the user
                    // edited it while waiting, the edited text is passed instead of the text that
                    // was checked.
                    callBack.onSuccess(response.body().getData().codeIsOk, view.tText.getText().toString());
                } else if (response != null && response.body() != null) {
                    callBack.onError(response.body().getError());
                } else {
                    Toast.makeText(view.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<InviteAns> call, Throwable t) {
                Timber.d("onFailure() called with: call = [" + call + "], t = [" + t + "]");
                Toast.makeText(view.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                // Toast and hideProgress run on failure, but the callback is not told, so
                // nextStep's dialog never appears.
                hideProgress();
            }
        });
    }
}
