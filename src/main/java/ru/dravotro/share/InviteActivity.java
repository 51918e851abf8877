package ru.dravotro.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.dravotro.share.mvp.invite.IInviteView;
import ru.dravotro.share.mvp.invite.InvitePresenter;

/**
 * Last step of sign-up: checks an invite code and registers with it (btnOk), or registers
 * without one (btnCancel). The form's data is in RegistryEntity.
 */
public class InviteActivity extends AppCompatActivity implements IInviteView {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.focus_thief)
    View focusThief;
    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.btnOk)
    TextView btnOk;

    private InvitePresenter presenter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        presenter = new InvitePresenter(this);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        btnOk.setOnClickListener(v -> presenter.nextStep());
        btnCancel.setOnClickListener(v -> presenter.pass());
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = ((App) getApplication()).getDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void hideBtn() {
        btnOk.setVisibility(View.GONE);
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }
}
