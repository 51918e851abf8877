/*
 * Drives a three-step password change inside the host's frame_layout. currentStep picks the
 * fragment that showStep builds. nextStep asks the current fragment's presenter to check its
 * input, and only that presenter's onSuccess moves the flow forward. Step two is built from step
 * one's fragment while it is still held, using the typed code and the stored phone, so step two
 * can be reached only from step one. Back handling leaves the screen on steps one and three and
 * steps back otherwise; makeCall offers a dialog that dials support.
 */
package ru.dravotro.share.mvp.changepass;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import ru.dravotro.share.R;
import ru.dravotro.share.Utils;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

public class ChangePasswordPresenter {

    private IChangePassView view;
    /**
     * Holds the fragment last shown; showStep reads it before replacing it.
     */
    private Fragment fragment;
    private IStepperPresenter presenter;


    /**
     * Starts at 1, and the constructor shows step one at once.
     */
    private int currentStep = 1;

    public ChangePasswordPresenter(IChangePassView view) {
        this.view = view;
        showStep();

    }


    public void nextStep() {
        Timber.d("nextStep() called");
        if (fragment != null) {
            // The current fragment must implement IPresenter; the cast takes its step presenter.
            presenter = ((IPresenter) fragment).getPresenter();
            presenter.check(new ICallBack() {
                @Override
                public void onSuccess() {
                    onNext();
                }

                @Override
                public void onError(String error) {
                    // Errors are only logged here; each step shows its own message.
                    Timber.d("onError() called with: error = [" + error + "]");
                }
            });
        }

    }

    private void onNext() {
        currentStep++;
        showStep();
    }

    private void showStep() {
        switch (currentStep) {
            case 1:
                fragment = ChangePass1.newInstance();
                break;
            case 2:
                // The secret is step one's tText text and the phone is that presenter's getPhone.
                // This works only while fragment still refers to the ChangePass1.
                fragment = ChangePass2.newInstance(((ChangePass1) fragment).tText.getText().toString(),
                        ((ChangePass1Presenter) ((IPresenter) fragment).getPresenter()).getPhone());
                break;
            case 3:
                fragment = ChangePass3.newInstance();
                // On the final step the host hides its button and its text.
                view.hideBtn();
                view.hideText();
                break;
        }
        // Every step replaces the content of frame_layout through Utils.changeFragment.
        Utils.changeFragment(view.getActivity().getSupportFragmentManager(), R.id.frame_layout, fragment);

    }


    public void backStep() {
        // Step 2 can only be built from step 1, so from the final step back leaves as the back key
        // does.
        if (currentStep == 1 || currentStep == 3) {
            view.getActivity().onBackPressed();
        } else {
            // Only step two gets here. It goes back to a new ChangePass1, so the values typed
            // earlier are not kept.
            currentStep = currentStep - 1;
            showStep();
        }

    }

    public void onBackPressed() {
        // After a successful change, the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP
        // returns to the launch activity.
        if (currentStep == 3) {
            Intent i = view.getContext().getPackageManager().getLaunchIntentForPackage(view.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            view.getContext().startActivity(i);
        } else {
            // On other steps the activity closes with a slide-right transition.
            view.getActivity().finish();
            view.getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

    }

    public void makeCall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = "";
                // Without app info the number stays empty, so the dialer opens with no number.
                if (SharedHelper.INSTANCE.getAppInfo() != null) {
                    phone = SharedHelper.INSTANCE.getAppInfo().phone;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                view.getContext().startActivity(intent);
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        builder.setTitle(R.string.app_name)
                .setIcon(R.drawable.ic_menu_phone)
                .setMessage(R.string.call_tech_support);
        builder.show();
    }

    /**
     * Step presenters report their check result to the coordinator through this interface.
     */
    interface ICallBack {

        void onSuccess();
        void onError(String error);

    }
}
