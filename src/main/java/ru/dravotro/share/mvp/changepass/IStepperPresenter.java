/*
 * Each step checks its input, then calls onSuccess to let the coordinator move on, or onError.
 */
package ru.dravotro.share.mvp.changepass;

interface IStepperPresenter {
    void check(ChangePasswordPresenter.ICallBack callBack);
}
