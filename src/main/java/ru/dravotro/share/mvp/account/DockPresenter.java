/*
 * Drives the account screen's document upload. init adds an upload block for each document the
 * server marks as missing, and the view shows the send button once every block holds a photo.
 * sendAll checks the email, then sends either the email alone or the photos together with it. The
 * block fields, the arrDocks list and the addedBlocks count are set by init and read by sendAll,
 * so init must run first. Requests go through Repository, and a successful upload calls
 * getUserInfo to refresh the view.
 */
package ru.dravotro.share.mvp.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.PatternsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import ru.dravotro.share.App;
import ru.dravotro.share.R;
import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.UserInfo;
import ru.dravotro.share.data.repo.Repository;
import ru.dravotro.share.ui.components.DocsComponent;

import timber.log.Timber;

public class DockPresenter {

    private IAccountView view;

    private final Context context;
    private ArrayList<DocsComponent> arrDocks = new ArrayList<>();
    /**
     * Number of blocks added by init; zero makes sendAll update only the email. init adds to it
     * without resetting it, and only clear brings it back to zero.
     */
    public int addedBlocks;
    /**
     * Each block field stays null when its document needs no upload, and sendAll then builds no
     * part for it.
     */
    private DocsComponent userPhotoBlock;
    private DocsComponent dlPhotoBlock;
    private DocsComponent dlBackBlock;
    private DocsComponent passportBlock;
    private DocsComponent regBlock;
    public UserInfo mUserInfo;

    private DravotroApiInterface mDravotroApi;
    private final Repository repository;
    private UserInfo.Data mUserInfoData;

    /**
     * The context must implement IAccountView, because it is cast to one. The repository comes
     * from the App instance behind the view's application context.
     */
    public DockPresenter(Context context, DravotroApiInterface dravotroApi) {
        view = (IAccountView) context;
        this.context = context;
        this.mDravotroApi = dravotroApi;
        this.repository = ((App)view.getContext().getApplicationContext()).getRepo();
    }

    /**
     * Example: if only filePortrait and filePassport are 0, addedBlocks rises by 2, only
     * userPhotoBlock and passportBlock are created, and the other three fields are set to null.
     */
    public void init(UserInfo.Data info) {
        mUserInfoData = info;

        Context ctx = view.getContext();
        userPhotoBlock = check(info.filePortrait, ctx.getString(R.string.user_photo), info.filePortraitTxt);
        dlPhotoBlock = check(info.fileDriverLicense, ctx.getString(R.string.dl_photo), info.fileDriverLicenseTxt);
        dlBackBlock = check(info.fileDlBack, ctx.getString(R.string.dl_photo_back), info.fileDlBackTxt);
        passportBlock = check(info.filePassport, ctx.getString(R.string.passport_photo), info.filePassportTxt);
        regBlock = check(info.fileRegistration, ctx.getString(R.string.registration_photo), info.fileRegistrationTxt);

        // The main dock layout is hidden first and shown again only when at least one block was
        // added.
        view.hideMainDockLayout();
        if (addedBlocks > 0) {
            view.showMainDockLayout();
        }
    }

    /**
     * Returns true only when the text matches the email pattern. An empty or malformed value sets
     * an error on the field and moves focus to it.
     */
    private boolean checkEmail(TextView mailText) {

        View focusView = null;
        boolean isValid = false;

        if (TextUtils.isEmpty(mailText.getText().toString())) {
            mailText.setError(view.getContext().getString(R.string.error_field_required));
            focusView = mailText;
        } else if (PatternsCompat.EMAIL_ADDRESS.matcher(mailText.getText().toString()).matches()) {
            isValid = true;
        } else {
            mailText.setError(view.getContext().getString(R.string.error_field_wrong_format));
            focusView = mailText;
        }

        if (focusView != null) {
            focusView.requestFocus();
        }
        return isValid;
    }

    /**
     * A field value of 0 marks a document as still needed; any other value returns null and adds
     * no block.
     */
    private DocsComponent check(int field, String title, String text) {
        if (field == 0) {
            addedBlocks++;
            return addBlock(title, text);
        }
        return null;
    }

    private DocsComponent addBlock(String title, String text) {
        DocsComponent docsComponent = new DocsComponent(view.getContext());
        docsComponent.init(title, text);
        docsComponent.addOnPicturesListener(() -> view.closeKeyboard());
        arrDocks.add(docsComponent);
        view.getDocsLayout().addView(docsComponent);

        // After each photo, the send button is shown only once every block in arrDocks has a
        // bitmap; nothing here hides it again.
        docsComponent.addOnPhotoListener(photoUploadedComponent -> {
            Timber.d("onPhotoUploaded() called with: docsComponent = [" + photoUploadedComponent + "]");
            if (checkFields())
                view.showSendBtn();
        });
        return docsComponent;
    }

    /**
     * Returns true for an empty list.
     */
    private boolean checkFields() {
        for (DocsComponent docks : arrDocks) {
            if (docks.getBitmap() == null)
                return false;
        }
        return true;
    }

    /**
     * Encodes the bitmap as JPEG at quality 70 into an in-memory byte array.
     */
    private static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Parts are built before the email is checked, and a block without a bitmap yields a null
     * part. An invalid email stops the method here, with only the field error shown.
     */
    public void sendAll() {
        Timber.d("sendAll() called");
        MultipartBody.Part photo = null;
        MultipartBody.Part dlBody = null;
        MultipartBody.Part passportBody = null;
        MultipartBody.Part regBody = null;
        MultipartBody.Part dlBackBody = null;

        if (userPhotoBlock != null)
            photo = getMultipartBody(userPhotoBlock, "data_img_portrait", "photo.jpg");
        if (dlPhotoBlock != null)
            dlBody = getMultipartBody(dlPhotoBlock, "data_img_drive_license", "dl.jpg");
        if (passportBlock != null)
            passportBody = getMultipartBody(passportBlock, "data_img_pasport", "passport.jpg");
        if (regBlock != null)
            regBody = getMultipartBody(regBlock, "data_img_registration", "reg.jpg");
        if (dlBackBlock != null)
            dlBackBody = getMultipartBody(dlBackBlock, "data_img_dl_back", "dl_back.jpg");


        if (checkEmail(view.getEmailField())) {
            // This plain-text body is used only by the photo upload; the email-only path sends the
            // raw string.
            RequestBody email = RequestBody.create(MediaType.parse("text/plain"), view.getEmailField().getText().toString());
            if (addedBlocks == 0)
                updateEmailOnly(view.getEmailField().getText().toString());
            else {

                Timber.d("sendAll() called");
                // Counts the blocks still lacking a photo. Example: addedBlocks is 3 and two parts
                // are non-null, leaving 1, so a toast asks for the fields and nothing is sent.
                int blocksNeeded = addedBlocks;
                if (photo != null)
                    blocksNeeded--;

                if (dlBody != null)
                    blocksNeeded--;

                if (dlBackBody != null)
                    blocksNeeded--;

                if (passportBody != null)
                    blocksNeeded--;

                if (regBody != null)
                    blocksNeeded--;

                Timber.d("sendAll() blocksNeeded = " + blocksNeeded);
                if (blocksNeeded != 0)
                    Toast.makeText(view.getContext(), "Необходимо заполнить поля", Toast.LENGTH_LONG).show();

                else {
                    showProgress();
                    // The progress shown here is hidden by onSuccessEditUserPhoto or onError.
                    repository.editUserPhoto(photo, dlBody, dlBackBody, passportBody, regBody, email, this::onSuccessEditUserPhoto, this::onError);
                }
            }
        }

    }

    /**
     * Expects the error object to be a String and shows it as a long toast.
     */
    private void onError(Object error) {
        hideProgress();
        Toast.makeText(view.getContext(), (String) error, Toast.LENGTH_LONG).show();
    }

    /**
     * getUserInfo shows progress again right after it is hidden here; its result reaches the view
     * through onSuccessUserInfo.
     */
    private void onSuccessEditUserPhoto(Object data) {
        hideProgress();
        Toast.makeText(view.getContext(), R.string.success, Toast.LENGTH_SHORT).show();
        getUserInfo();
    }

    /**
     * Reads the email back from the field rather than keeping the value that was sent.
     */
    private void onSuccessUpdateEmailOnly(Object data) {
        hideProgress();
        view.onEmailUpdated(view.getEmailField().getText().toString());
        Toast.makeText(view.getContext(), R.string.success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the answer in the public mUserInfo before handing it to the view.
     */
    private void onSuccessUserInfo(Object data) {
        hideProgress();
        mUserInfo = (UserInfo) data;
        view.updateUserInfo(mUserInfo);
    }

    private void hideProgress() {
        view.hideProgress();
    }

    private void showProgress() {
        view.showProgress();
    }

    private void updateEmailOnly(String email) {
        showProgress();
        repository.editUser(email, this::onSuccessUpdateEmailOnly, this::onError);
    }


    public void getUserInfo() {
        showProgress();
        repository.userInfo(this::onSuccessUserInfo, this::onError);
    }

    /**
     * Returns null when the block has no bitmap, which sendAll counts as a missing photo.
     * Otherwise the form field name and the file name label the compressed JPEG.
     */
    public static MultipartBody.Part getMultipartBody(DocsComponent block, String name, String fileName) {
        MultipartBody.Part part = null;
        if (block.getBitmap() != null) {
            RequestBody photoData = RequestBody.create(MediaType.parse("multipart/form-data"), compressBitmap(block.getBitmap()));
            part = MultipartBody.Part.createFormData(name, fileName, photoData);
        }
        return part;
    }

    /**
     * Empties the layout and block list and zeroes addedBlocks. The five block fields keep their
     * old components until the next init reassigns all five.
     */
    public void clear() {
        addedBlocks = 0;
        view.getDocsLayout().removeAllViews();
        arrDocks = new ArrayList<>();
    }
}
