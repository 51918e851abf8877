/*
 * Shows a user's account details (name, phone, status, balance, email), lets the user edit the
 * email, and hosts the blocks that DockPresenter manages inside docsLayout and docsMainLayout.
 * onCreate reads the UserInfo and session id from the launching Intent, gets the API service from
 * App and hands both this view and the service to a DockPresenter, which then calls back through
 * the IAccountView methods. updateUserInfo is the point where the screen is actually filled:
 * initInfo writes the views, resets and re-initialises the presenter, and rewires the email
 * controls. The options menu switches between an edit item and a send item: edit opens the email
 * input and send asks the presenter to submit everything. Email changes go directly to the
 * service's edituser call and, on success, return the field to read-only display.
 */
package ru.dravotro.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.PatternsCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.api.BaseAnswer;
import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.UserInfo;
import ru.dravotro.share.mvp.account.DockPresenter;
import ru.dravotro.share.mvp.account.IAccountView;
import ru.dravotro.share.utils.SharedHelper;

public class AccountActivity extends SwipeBackActivity implements IAccountView {

    public static final int REQ_CODE = 123;
    @BindView(R.id.focus_thief)
    View focusThief;
    @BindView(R.id.tUserName)
    TextView tUserName;
    @BindView(R.id.tPhone)
    TextView tPhone;
    @BindView(R.id.last_name)
    LinearLayout lastName;
    @BindView(R.id.emailField)
    TextView emailField;
    @BindView(R.id.editEmailField)
    EditText editEmailField;
    @BindView(R.id.emailLayout)
    LinearLayout emailLayout;
    @BindView(R.id.acc_status)
    TextView accStatus;
    @BindView(R.id.state)
    LinearLayout state;
    @BindView(R.id.acc_bank_name)
    TextView accBankName;
    @BindView(R.id.balance)
    LinearLayout balance;
    @BindView(R.id.addEmail)
    Button addEmail;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.docsLayout)
    LinearLayout docsLayout;
    @BindView(R.id.docsMainLayout)
    LinearLayout docsMainLayout;

    /**
     * Filled from the "user_info" extra; only its data part is used afterwards, through
     * mUserInfoData.
     */
    UserInfo mUserInfo;
    String mSessionId;
    private UserInfo.Data mUserInfoData;
    private DravotroApiInterface service;
    /**
     * Same views as the bound accBankName and accStatus; initInfo writes through these two
     * references.
     */
    TextView mBankName;
    TextView mUserState;

    /**
     * Created once in onCreate; initInfo clears and re-initialises it on every user info update.
     */
    private DockPresenter dockPresenter;

    private ArrayList<Object> arrDocks = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Lets the layout draw underneath the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        initToolbar();

        ButterKnife.bind(this);

        mBankName = findViewById(R.id.acc_bank_name);
        mUserState = findViewById(R.id.acc_status);
        // Stays hidden until an email request fails; its click also sends the current input.
        addEmail.setVisibility(View.GONE);


        // Extras come from open(); the session id is stored, while the service below takes its
        // session from SharedHelper.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUserInfo = (UserInfo) extras.getSerializable("user_info");
            mSessionId = extras.getString("session_id");
        }

        service = ((App) getApplication()).getRetrofit(SharedHelper.INSTANCE.getSession());

        // Seeds the cached data from the extras; updateUserInfo replaces it when fresh data
        // arrives.
        mUserInfoData = mUserInfo.getData();

        dockPresenter = new DockPresenter(this, service);
        // initInfo has no other caller here, so the views stay at their layout defaults until
        // updateUserInfo is called back.
        dockPresenter.getUserInfo();
    }

    private void onClick(View view) {

    }

    private void initToolbar() {
        Toolbar mActionBarToolbar = findViewById(R.id.toolbar_account);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(20f);
    }

    /**
     * Name is first, last and middle joined by single spaces, with one trailing space.
     */
    private void initInfo(UserInfo.Data mUserInfoData) {
        mUserState.setText(mUserInfoData.getStatus());

        tUserName.setText(mUserInfoData.getFirstName()
                + " " + mUserInfoData.getLastName()
                + " " + mUserInfoData.getMiddleName() + " ");


        tPhone.setText(mUserInfoData.phoneCell);

        // Only statusId 1 gets the active colour; any other value, including 0, gets the
        // not-active colour.
        if (mUserInfoData.statusId == 1) {
            mUserState.setTextColor(ContextCompat.getColor(this, R.color.status_active));
        } else {
            mUserState.setTextColor(ContextCompat.getColor(this, R.color.status_not_active));
        }

        // A null balance leaves the view's text untouched; otherwise the number is passed as a
        // string into the currency format resource.
        if (mUserInfoData.getBalance() != null) {
            mBankName.setText(String.format(getString(R.string.currency), String.valueOf(mUserInfoData.getBalance())));
        }

        // Clearing before init makes each update start the presenter from an empty state.
        if (dockPresenter != null) {
            dockPresenter.clear();
        }

        if (DataClass.DEBUG_DEVICE) {
        }


        dockPresenter.init(mUserInfoData);


        initEmail(mUserInfoData);


        // Does nothing while the menu is still null, i.e. before onCreateOptionsMenu has run.
        showEditMenuBtn();
    }

    /**
     * Each call re-registers the listeners, replacing earlier ones, and hides the input. A
     * non-empty stored email is copied into both the input and the display field, and the button
     * label changes to the update text.
     */
    private void initEmail(UserInfo.Data mUserInfoData) {
        addEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNewEmail();
            }
        });

        editEmailField.setVisibility(View.GONE);

        editEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done sends; returning true consumes every editor action, including the
                // others.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateNewEmail();
                }
                return true;
            }
        });
        editEmailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollDown();
            }
        });


        // init EmailField
        if (mUserInfoData != null && !TextUtils.isEmpty(mUserInfoData.getEmail())) {
            editEmailField.setText(mUserInfoData.getEmail());
            emailField.setText(mUserInfoData.getEmail());
            addEmail.setText(R.string.update_email);

        }
    }

    /**
     * Keeps the soft keyboard visible and resizes the window around it through the window's input
     * mode.
     */
    private void openKeyboard(EditText editEmailField) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void closeKeyBoard(final EditText editEmailField) {
        // Focus is cleared first, then the keyboard is hidden using the field's window token.
        editEmailField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editEmailField.getWindowToken(), 0);
    }

    private void scrollDown() {
        // After 800 ms, scrolls to the bottom of the ScrollView and gives the email input focus.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
                editEmailField.requestFocus();
            }
        }, 800);
    }

    /**
     * Nothing is sent when checkEmail fails; the error stays on the field. Retrofit on Android
     * delivers these callbacks on the main thread, so they update views directly.
     */
    private void updateNewEmail() {
        final String emailText = editEmailField.getText().toString();
        if (checkEmail(emailText)) {
            Call<BaseAnswer> call = service.edituser(emailText);
            call.enqueue(new Callback<BaseAnswer>() {
                @Override
                public void onResponse(Call<BaseAnswer> call, Response<BaseAnswer> response) {
                    // A non-successful body without an error message, and an empty body, read as a
                    // connection error.
                    if (response != null && response.body() != null && response.body().isSuccessful()) {
                        Toast.makeText(getApplicationContext(), R.string.message_email_updated, Toast.LENGTH_SHORT).show();
                        Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();

                        // update value of EmailField
                        updateEmail(emailText);

                        // change button name
                        addEmail.setText(R.string.update_email);

                        // Hides the input and shows the new address in the display field.
                        onEmailUpdated(emailText);


                    } else if (response != null && response.body() != null && response.body().getError() != null) {
                        // The server's message is shown as-is and the button reappears so the user
                        // can send again.
                        Toast.makeText(getApplicationContext(), response.body().getError(), Toast.LENGTH_SHORT).show();
                        // show btn
                        addEmail.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                        addEmail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<BaseAnswer> call, Throwable t) {
                    // Network or parsing failure gets the same handling as an empty response.
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    addEmail.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns the email to display mode and records the address in
     * DataClass.INSTANCE.EMAIL_UPDATED. The display text is copied from the input rather than from
     * the argument; in both callers here the input already holds that address.
     */
    @Override
    public void onEmailUpdated(String emailText) {
        // show Edit button
        showEditMenuBtn();

        closeKeyBoard(editEmailField);
        DataClass.INSTANCE.EMAIL_UPDATED = emailText;
        editEmailField.setVisibility(View.GONE);
        emailField.setVisibility(View.VISIBLE);
        emailField.setText(editEmailField.getText().toString());
    }

    @Override
    public void showBlockLayout() {
        docsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMainDockLayout() {
        docsMainLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMainDockLayout() {
        docsMainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeKeyboard() {
        closeKeyBoard(editEmailField);
    }

    /**
     * Keeps the input in step with the address the server accepted.
     */
    private void updateEmail(String email) {
        editEmailField.setText(email);
    }

    private boolean checkEmail(String email) {
        boolean valid = false;
        if (TextUtils.isEmpty(email)) {
            editEmailField.setError(this.getString(R.string.error_field_required));
            editEmailField.requestFocus();
        } else if (!PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
            editEmailField.setError(this.getString(R.string.error_field_wrong_format));
            editEmailField.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account, menu);
        // Kept so showSendBtn and showEditMenuBtn can toggle items later.
        this.menu = menu;
        return true;
    }

    /**
     * Null until onCreateOptionsMenu runs; both toggle methods skip their work while it is null.
     */
    private Menu menu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Edit hides itself, shows Send, and opens the email input.
                showSendBtn();
                showEditEmail();
                break;
            case R.id.action_send:
                // Submission is left entirely to the presenter.
                dockPresenter.sendAll();
                break;
            // The Up arrow takes the same exit path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }


    private void showEditEmail() {
        emailField.setVisibility(View.GONE);
        editEmailField.setVisibility(View.VISIBLE);
        editEmailField.requestFocus();
        openKeyboard(editEmailField);
        // Puts the cursor after the last character.
        editEmailField.setSelection(editEmailField.getText().toString().length());
    }

    @Override
    public void onBackPressed() {
        // Every exit reports RESULT_OK; the transition call after finish sets the right-slide
        // animation for this exit.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    /**
     * Supplies the two extras onCreate reads; startActivity is used, so the caller gets no result
     * back.
     */
    public static void open(Context context, UserInfo mUserInfo, String mSessionId) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra("user_info", mUserInfo);
        intent.putExtra("session_id", mSessionId);
        context.startActivity(intent);
    }

    @Override
    public ViewGroup getDocsMainLayout() {
        return docsMainLayout;
    }


    @Override
    public ViewGroup getDocsLayout() {
        return docsLayout;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showSendBtn() {
        if (menu != null) {
            // Relies on position: index 0 is treated as edit and index 1 as send in the inflated
            // menu.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        }
    }

    @Override
    public void showEditMenuBtn() {
        if (menu != null) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
    }

    @Override
    public String getEmail() {
        // Reads the display field, not the editable input.
        return (String) emailField.getText();
    }

    @Override
    public void updateUserInfo(UserInfo mUserInfo) {
        // Replaces the cached data and redraws everything; a non-empty email also switches the
        // field to display mode.
        mUserInfoData = mUserInfo.getData();
        initInfo(mUserInfoData);
        if (mUserInfoData.getEmail() != null && !TextUtils.isEmpty(mUserInfoData.getEmail())) {
            onEmailUpdated(mUserInfoData.getEmail());
        }
    }

    @Override
    public void hideBlockLayout() {
        docsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public TextView getEmailField() {
        // Hands out the editable input, not the display field that getEmail reads.
        return editEmailField;
    }

    private ProgressDialog progressDialog;

    /**
     * Creates the dialog once and reuses it, and the user cannot cancel it. Below Lollipop the
     * spinner drawable is taken from a new ProgressBar and mutated so that tinting it with
     * colorAccent leaves the shared drawable unchanged.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                progressDialog.setIndeterminateDrawable(drawable);
            }
        }

        // Skips show when the dialog is already visible, so repeated calls are harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog before the window goes away.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void showProgress() {
        showLoading();
    }
}
