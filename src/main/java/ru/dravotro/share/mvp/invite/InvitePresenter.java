/*
 * Runs the invite step of sign-up. The constructor builds an API client from the stored session
 * and puts the first step's fragment into the activity's frame. nextStep asks that fragment's
 * stepper presenter to check the code, and the reply is shown in a dialog. Confirming a valid code
 * sends the full sign-up, read from the shared RegistryEntity, with the invite attached; pass
 * sends the same sign-up with an empty invite. A successful sign-up resets the app's API and saves
 * the new session, and a server error closes the activity with RESULT_CANCELED.
 */
package ru.dravotro.share.mvp.invite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.App;
import ru.dravotro.share.R;
import ru.dravotro.share.RegistryEntity;
import ru.dravotro.share.Utils;
import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.SignUpAns;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

public class InvitePresenter {
    private Fragment fragment;
    private IInviteView view;
    /**
     * Starts at 1. showStep only handles 1, so any other value keeps the fragment it already
     * holds.
     */
    private int currentStep = 1;
    private IStepperPresenter presenter;

    private final DravotroApiInterface api;
    private RegistryEntity params;

    public InvitePresenter(IInviteView view) {
        this.view = view;
        this.api = ((App) view.getActivity().getApplication()).getRetrofit(SharedHelper.INSTANCE.getSession());
        // Showing the step here sets fragment before any nextStep call; nextStep does nothing
        // while fragment is null.
        showStep();
    }

    public void nextStep() {
        Timber.d("nextStep() called");
        if (fragment != null) {
            // The current fragment must implement IPresenter, or this cast throws
            // ClassCastException.
            presenter = ((IPresenter) fragment).getPresenter();
            presenter.check(new ICallBack() {
                @Override
                public void onSuccess(String codeIsOk, String invite) {
                    showDialog(codeIsOk, true, invite);
                }

                @Override
                public void onError(String error) {
                    Timber.d("onError() called with: error = [" + error + "]");
                    showDialog(error, false, "");
                }
            });
        }
    }

    /**
     * codeIsOk is the message to display. With doReg true, OK submits the sign-up with the invite;
     * with doReg false it only dismisses the dialog.
     */
    private void showDialog(String codeIsOk, final boolean doReg, final String invite) {
        Timber.d("showDialog() called with: codeIsOk = [" + codeIsOk + "], doReg = [" + doReg + "], invite = [" + invite + "]");
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (doReg) {
                            doRegWithInvite(invite);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        builder.setTitle(R.string.invite_title_)
                .setMessage(codeIsOk);
        builder.show();
    }

    private void doRegWithInvite(String invite) {
        params = RegistryEntity.INSTANCE;
        // The invite goes as a text/plain part beside the other multipart fields; pass() sends an
        // empty string here.
        RequestBody rbInvite = RequestBody.create(MediaType.parse("text/plain"), invite);
        // Arguments are positional, so this order must match the parameter order of signUp.
        Call<SignUpAns> call = api.signUp(params.rbPhone, params.rbPassword, params.rbFirstName, params.rbLastName, params.rbMiddleName, params.rbCodeWord,
                params.photoBody, params.dlBody, params.dlBackBody, params.passportBody, params.registrationBody, params.rbEmail, rbInvite);
        call.enqueue(new Callback<SignUpAns>() {
            @Override
            public void onResponse(Call<SignUpAns> call, Response<SignUpAns> response) {
                // Progress is hidden before the reply is examined, so the indicator clears on
                // every outcome.
                hideProgress();
                // A reply with no body reads as a connection error and leaves the activity open.
                if (response != null && response.body() != null && response.body().isSuccessful()) {
                    Toast.makeText(view.getContext().getApplicationContext(), R.string.registration_success, Toast.LENGTH_SHORT).show();
                    successReg(response);
                } else if (response != null && response.body() != null) {
                    Toast.makeText(view.getContext().getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                    // A rejection from the server, as opposed to a connection problem, ends the
                    // activity and returns to the caller.
                    backToRegister();
                } else {
                    Toast.makeText(view.getContext().getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignUpAns> call, Throwable t) {
                Toast.makeText(view.getContext().getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });
    }

    private void successReg(Response<SignUpAns> response) {
        ((App) view.getContext().getApplicationContext()).resetApi();
        // The returned session id is saved with the plain phone and password fields of
        // RegistryEntity, not with their request-body copies.
        Utils.saveAndExit2(view.getActivity(), response.body().getSessionId(), params.phone, params.password, 88);
    }

    private void backToRegister() {
        Timber.d("exit() called");
        // RESULT_CANCELED with an empty Intent tells the calling activity that registration did
        // not finish.
        view.getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
        view.getActivity().finish();
    }

    private void showProgress() {
        view.showLoading();
    }

    private void hideProgress() {
        view.hideLoading();
    }

    private void onNext() {
        currentStep++;
        showStep();
    }

    private void showStep() {
        switch (currentStep) {
            case 1:
                fragment = InviteScreen1.newInstance();
                break;
        }
        // Replaces whatever occupies R.id.frame_layout with the fragment for the current step.
        Utils.changeFragment(view.getActivity().getSupportFragmentManager(), R.id.frame_layout, fragment);
    }


    /**
     * On step 2 this relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP; on any
     * other step it closes this activity with a slide-right animation.
     */
    public void onBackPressed() {
        if (currentStep == 2) {
            Intent intent = view.getContext().getPackageManager()
                    .getLaunchIntentForPackage(view.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            view.getContext().startActivity(intent);
        } else {
            view.getActivity().finish();
            view.getActivity().overridePendingTransition(R.anim.trans_right_in,
                    R.anim.trans_right_out);
        }
    }

    /**
     * Skips the invite code by signing up directly with an empty invite, with no check and no
     * dialog.
     */
    public void pass() {
        Timber.d("pass() called");
        doRegWithInvite("");
    }

    /**
     * onSuccess receives the server's message and the invite text the user entered; onError
     * receives the server's error text.
     */
    interface ICallBack {
        void onSuccess(String codeIsOk, String invite);

        void onError(String error);
    }


}
