/*
 * Lets a step fragment hand over the presenter that checks its input.
 */
package ru.dravotro.share.mvp.invite;

interface IPresenter {
	IStepperPresenter getPresenter();
}
