/*
 * Second step fragment. It inflates the new-password layout, binds the two password fields, and
 * reads the secret and the phone from its arguments. It passes both to a ChangePass2Presenter,
 * which the coordinator reaches through getPresenter. It also owns the loading dialog that the
 * presenter shows and hides around the reset request. Arguments get in only through newInstance; a
 * fragment built any other way passes null for both values.
 */
package ru.dravotro.share.mvp.changepass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dravotro.share.App;
import ru.dravotro.share.R;

public class ChangePass2 extends Fragment implements IPresenter {

    private View view;
    private Context context;
    private Unbinder unbinder;

    private ProgressDialog progressDialog;
    @BindView(R.id.tPass)
    EditText tPass;
    @BindView(R.id.tPassRepeat)
    EditText tPassRepeat;

    private ChangePass2Presenter presenter;

    private String secret = null;
    private String phone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change_pass_2, container, false);
        context = getContext();
        // Binding fills tPass and tPassRepeat, which the presenter reads later in check.
        unbinder = ButterKnife.bind(this, view);
        if (getArguments() != null) {
            secret = getArguments().getString("secret", null);
            phone = getArguments().getString("phone", null);
        }
        // A new presenter is built every time the view is created, so it always works on the
        // current fields. Its constructor calls getActivity, which is available here because the
        // fragment is attached.
        presenter = new ChangePass2Presenter(this, secret, phone);
        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound fields to null once the view is gone.
        unbinder.unbind();
    }

    /**
     * The keys "secret" and "phone" must match the ones onCreateView reads.
     */
    public static Fragment newInstance(String secret, String phone) {
        ChangePass2 fragment = new ChangePass2();
        Bundle args = new Bundle();
        args.putString("secret", secret);
        args.putString("phone", phone);
        fragment.setArguments(args);
        return fragment;
    }

    void showLoading() {
        // The dialog comes from App on first use and is reused after that.
        if (progressDialog == null) {
            progressDialog = ((App) getActivity().getApplication()).getDialog(getContext());
        }

        // The isShowing check stops repeated calls from showing the dialog again.
        if (!progressDialog.isShowing())
            progressDialog.show();

    }

    void hideLoading() {
        // Does nothing if showLoading never ran or the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public IStepperPresenter getPresenter() {
        return presenter;
    }
}
