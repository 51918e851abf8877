/*
 * Binds the code field with ButterKnife and creates its presenter when the view is made, passing
 * itself so the presenter can call back into it. The loading dialog comes from App, is made on
 * first use and is reused afterwards. getPresenter hands that presenter out as an
 * IStepperPresenter, so InviteScreen1Presenter has to implement that type. Until onCreateView has
 * run, both tText and the presenter are null.
 */
package ru.dravotro.share.mvp.invite;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.dravotro.share.App;
import ru.dravotro.share.R;

/**
 * The invite code field (tText).
 */
public class InviteScreen1 extends Fragment implements IPresenter {

    @BindView(R.id.tText)
    EditText tText;

    private InviteScreen1Presenter presenter;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_screen_1, container, false);
        ButterKnife.bind(this, view);
        // A new presenter is made each time the view is recreated, so getPresenter returns the one
        // tied to the current view.
        presenter = new InviteScreen1Presenter(this);
        return view;
    }

    public static Fragment newInstance() {
        return new InviteScreen1();
    }

    void showLoading() {
        if (progressDialog == null) {
            // getActivity() must be non-null here, so showLoading works only while the fragment is
            // attached. The dialog is built once with this context and kept.
            progressDialog = ((App) getActivity().getApplication()).getDialog(getContext());
        }
        progressDialog.show();
    }

    void hideLoading() {
        // Calling hideLoading before any showLoading does nothing, because no dialog exists yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public IStepperPresenter getPresenter() {
        return presenter;
    }
}
