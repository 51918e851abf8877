/*
 * The host screen the coordinator works with: it gives the context, the activity whose fragment
 * manager shows each step, and ways to hide the button and text on the final step.
 */
package ru.dravotro.share.mvp.changepass;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public interface IChangePassView {
    Context getContext();
    AppCompatActivity getActivity();
    void hideBtn();
    void hideText();
    void hideProgress();
    void showProgress();
}
