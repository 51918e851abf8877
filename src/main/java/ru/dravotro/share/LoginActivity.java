package ru.dravotro.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;

import ru.dravotro.share.api.LoginAns;
import ru.dravotro.share.utils.SharedHelper;

/**
 * Sign-in with phone and password; also opens the password reset and the sign-up form.
 */
public class LoginActivity extends AppCompatActivity {

    public static final int REQ_CODE = 101;
    private EditText mPhone;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhone = findViewById(R.id.login_phone);
        mPassword = findViewById(R.id.login_password);
        findViewById(R.id.login_sign_in).setOnClickListener(v -> attemptLogin());
        findViewById(R.id.login_forgot).setOnClickListener(v -> startActivity(new Intent(this, ChangePassActivity.class)));
        findViewById(R.id.login_sign_up).setOnClickListener(v -> startActivityForResult(new Intent(this, RegistryActivity.class), REQ_CODE));
    }

    /**
     * Sets the "required" error on every empty field; true when any was empty.
     */
    static boolean hasEmpty(EditText... fields) {
        boolean empty = false;
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText())) {
                field.setError(field.getContext().getString(R.string.error_field_required));
                empty = true;
            }
        }
        return empty;
    }

    private void attemptLogin() {
        if (hasEmpty(mPhone, mPassword)) return;
        String phone = mPhone.getText().toString();
        String password = mPassword.getText().toString();
        if (SharedHelper.INSTANCE.getAppInfo() != null && SharedHelper.INSTANCE.getAppInfo().getSmsAuth() == 1) {
            ((App) getApplication()).getRepo().userSmsLogin(phone, password, o -> onLogin((LoginAns) o, phone, password), this::onError);
        } else {
            ((App) getApplication()).getRepo().userLogin(phone, password, o -> onLogin((LoginAns) o, phone, password), this::onError);
        }
    }

    private void onLogin(LoginAns ans, String phone, String password) {
        SharedHelper.INSTANCE.saveSession(ans.getSessionId());
        ((App) getApplication()).resetApi();
        if ("1".equals(ans.getSendSms())) {
            startActivity(new Intent(this, TelephoneCodeActivity.class));
        }
        Utils.saveAndExit(this, ans.getSessionId(), phone, password);
    }

    private void onError(Object error) {
        mPassword.setError((String) error);
        mPassword.requestFocus();
    }

    /**
     * The sign-up form ends signed in: this screen ends with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
