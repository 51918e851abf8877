/*
 * Handles the first step of the password change. It reads the typed phone and code, strips mask
 * characters from the phone, and asks the repository to check the pair. The answer comes back to
 * onSuccess or onError, which hide the loading dialog and report to the callback stored by check.
 * The cleaned phone is kept so the coordinator can read it with getPhone once the step succeeds.
 * check must run before either handler, because both use the stored callback.
 */
package ru.dravotro.share.mvp.changepass;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import ru.dravotro.share.App;
import ru.dravotro.share.KeyboardUtils;
import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.data.repo.Repository;
import ru.dravotro.share.utils.SharedHelper;

class ChangePass1Presenter implements IStepperPresenter {

    private final Repository repository;
    private final DravotroApiInterface api;
    private ChangePasswordPresenter.ICallBack callBack;
    private ChangePass1 view;
    private String retPhone;


    public ChangePass1Presenter(ChangePass1 view) {
        this.view = view;
        // The repository comes from the App object, which is reached through the view's
        // application context.
        repository = ((App) view.getContext().getApplicationContext()).getRepo();

        api = ((App) view.getActivity().getApplication()).getRetrofit(SharedHelper.INSTANCE.getSession());

    }


    private void showProgress() {
        view.showLoading();
    }

    private void hideProgress() {
        view.hideLoading();
    }

    @Override
    public void check(ChangePasswordPresenter.ICallBack callBack) {
        // The callback is stored because the repository answers later, through the two method
        // references.
        this.callBack = callBack;
        // An empty phone stops the step here, with no request and no callback call, so the flow
        // stays on step one.
        if (TextUtils.isEmpty(view.tPhoneText.getText().toString())) {
            view.tPhoneText.setError("Заполните поле");
        } else {
            // strip phone mask characters
            String phone = view.tPhoneText.getText().toString().replaceAll("[-+()]", "");
            // retPhone holds the phone from the latest attempt that got past the empty check, and
            // stays null until then.
            retPhone = phone;
            showProgress();
            // Concatenating with "" turns each Editable into a String before the call.
            repository.checkSecret("" + view.tText.getText(),
                    "" + phone, this::onSuccess, this::onError);
        }

    }

    private void onError(Object message) {
        hideProgress();
        // The message is cast to String, so a message of any other type would throw
        // ClassCastException here.
        Toast.makeText(view.getContext(), (String) message, Toast.LENGTH_LONG).show();
        callBack.onError((String) message);
        view.tText.setError((String) message);

    }

    private void onSuccess(Object result) {
        hideProgress();
        // The keyboard is closed before the callback, because the coordinator swaps the fragment
        // next.
        KeyboardUtils.closeKeyboard((AppCompatActivity) view.getActivity(), view.tText);
        callBack.onSuccess();
    }

    public String getPhone() {
        return retPhone;
    }
}
