package ru.dravotro.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ru.dravotro.share.mvp.account.DockPresenter;
import ru.dravotro.share.ui.components.DocsComponent;
import ru.dravotro.share.utils.SharedHelper;

/**
 * Sign-up form: fills RegistryEntity and hands over to InviteActivity, which registers. Document
 * photos are optional here (the account screen uploads the missing ones).
 */
public class RegistryActivity extends AppCompatActivity {

    private EditText mPhone;
    private EditText mPassword;
    private EditText mLastName;
    private EditText mFirstName;
    private EditText mMiddleName;
    private EditText mCodeWord;
    private EditText mEmail;
    private DocsComponent mPhoto;
    private DocsComponent mDl;
    private DocsComponent mDlBack;
    private DocsComponent mPassport;
    private DocsComponent mRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry);
        mPhone = findViewById(R.id.reg_phone);
        mPassword = findViewById(R.id.reg_password);
        mLastName = findViewById(R.id.reg_last_name);
        mFirstName = findViewById(R.id.reg_first_name);
        mMiddleName = findViewById(R.id.reg_middle_name);
        mCodeWord = findViewById(R.id.reg_code_word);
        mEmail = findViewById(R.id.reg_email);
        mPhoto = addDoc(R.string.user_photo);
        mDl = addDoc(R.string.dl_photo);
        mDlBack = addDoc(R.string.dl_photo_back);
        mPassport = addDoc(R.string.passport_photo);
        mRegistration = addDoc(R.string.registration_photo);
        findViewById(R.id.reg_next).setOnClickListener(v -> next());
    }

    private DocsComponent addDoc(int title) {
        DocsComponent doc = new DocsComponent(this);
        doc.init(getString(title), "");
        ((LinearLayout) findViewById(R.id.reg_docs)).addView(doc);
        return doc;
    }

    private void next() {
        if (LoginActivity.hasEmpty(mPhone, mPassword, mLastName, mFirstName, mMiddleName, mCodeWord, mEmail)) return;
        RegistryEntity params = RegistryEntity.INSTANCE;
        params.phone = mPhone.getText().toString();
        params.password = mPassword.getText().toString();
        params.rbPhone = text(mPhone);
        params.rbPassword = text(mPassword);
        params.rbFirstName = text(mFirstName);
        params.rbLastName = text(mLastName);
        params.rbMiddleName = text(mMiddleName);
        params.rbCodeWord = text(mCodeWord);
        params.rbEmail = text(mEmail);
        // Part names as DockPresenter's (edituser takes the same documents).
        params.photoBody = DockPresenter.getMultipartBody(mPhoto, "data_img_portrait", "photo.jpg");
        params.dlBody = DockPresenter.getMultipartBody(mDl, "data_img_drive_license", "dl.jpg");
        params.dlBackBody = DockPresenter.getMultipartBody(mDlBack, "data_img_dl_back", "dl_back.jpg");
        params.passportBody = DockPresenter.getMultipartBody(mPassport, "data_img_pasport", "passport.jpg");
        params.registrationBody = DockPresenter.getMultipartBody(mRegistration, "data_img_registration", "reg.jpg");
        startActivityForResult(new Intent(this, InviteActivity.class), LoginActivity.REQ_CODE);
    }

    private static RequestBody text(EditText field) {
        return RequestBody.create(MediaType.parse("text/plain"), field.getText().toString());
    }

    /**
     * InviteActivity ends with RESULT_OK only on a successful sign-up (Utils.saveAndExit2); an
     * error brings the user back to this form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQ_CODE && resultCode == RESULT_OK) {
            String sessionId = data.getStringExtra("sessionId");
            SharedHelper.INSTANCE.saveSession(sessionId);
            ((App) getApplication()).resetApi();
            Utils.saveAndExit(this, sessionId, RegistryEntity.INSTANCE.phone, RegistryEntity.INSTANCE.password);
        }
    }
}
