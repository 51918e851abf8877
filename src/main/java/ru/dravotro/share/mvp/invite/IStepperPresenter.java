/*
 * Checks one step's input and reports the outcome through the given callback.
 */
package ru.dravotro.share.mvp.invite;

interface IStepperPresenter {
    void check(InvitePresenter.ICallBack callBack);
}
