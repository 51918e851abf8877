/*
 * Step fragments implement this so the coordinator can reach their step presenter without knowing
 * the fragment type.
 */
package ru.dravotro.share.mvp.changepass;

interface IPresenter {
    IStepperPresenter getPresenter();
}
