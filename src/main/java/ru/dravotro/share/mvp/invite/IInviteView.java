/*
 * View contract for the invite flow: loading and progress toggles, hiding the button, and access
 * to the activity and context.
 */
package ru.dravotro.share.mvp.invite;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public interface IInviteView {
	void showLoading();

	void hideLoading();

	void hideBtn();

	AppCompatActivity getActivity();

	Context getContext();

	void showProgress();

	void hideProgress();
}
