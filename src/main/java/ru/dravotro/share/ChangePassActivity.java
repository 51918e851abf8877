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

import ru.dravotro.share.mvp.changepass.ChangePasswordPresenter;
import ru.dravotro.share.mvp.changepass.IChangePassView;

/**
 * Hosts the password reset steps that ChangePasswordPresenter shows in frame_layout.
 */
public class ChangePassActivity extends AppCompatActivity implements IChangePassView {

    @BindView(R.id.focus_thief)
    View focusThief;
    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_actionbar)
    Toolbar toolbarActionbar;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.tTextTitle)
    TextView tTextTitle;

    private ChangePasswordPresenter presenter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        ButterKnife.bind(this);
        presenter = new ChangePasswordPresenter(this);
        toolbarActionbar.setNavigationOnClickListener(v -> onBackPressed());
        btnOk.setOnClickListener(v -> presenter.nextStep());
        btnCancel.setOnClickListener(v -> presenter.backStep());
        tTextTitle.setOnClickListener(v -> presenter.makeCall());
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * The last step has no next step, and back from it leaves the flow as the back key does: both
     * buttons go.
     */
    @Override
    public void hideBtn() {
        btnOk.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    @Override
    public void hideText() {
        tTextTitle.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = ((App) getApplication()).getDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
