package ru.dravotro.share;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The sign-up form's data, filled by RegistryActivity and sent by InvitePresenter. A document part
 * is null when no photo was taken (the request then omits it).
 */
public enum RegistryEntity {
    INSTANCE;

    public String phone;
    public String password;
    public RequestBody rbPhone;
    public RequestBody rbPassword;
    public RequestBody rbFirstName;
    public RequestBody rbLastName;
    public RequestBody rbMiddleName;
    public RequestBody rbCodeWord;
    public RequestBody rbEmail;
    public MultipartBody.Part photoBody;
    public MultipartBody.Part dlBody;
    public MultipartBody.Part dlBackBody;
    public MultipartBody.Part passportBody;
    public MultipartBody.Part registrationBody;
}
