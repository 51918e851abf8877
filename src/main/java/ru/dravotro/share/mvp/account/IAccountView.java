/*
 * Defines what DockPresenter needs from the account screen: its context, the layout that receives
 * document blocks, the email field, and calls that show or hide progress, layouts and buttons or
 * take updated user data.
 */
package ru.dravotro.share.mvp.account;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dravotro.share.api.UserInfo;

public interface IAccountView {
    Context getContext();

    /**
     * DockPresenter adds each document block to this layout and removes them all in clear.
     */
    ViewGroup getDocsLayout();

    TextView getEmailField();

    ViewGroup getDocsMainLayout();

    void updateUserInfo(UserInfo mUserInfo);

    void closeKeyboard();

    void showSendBtn();

    void showProgress();

    void hideProgress();

    void onEmailUpdated(String email);

    String getEmail();

    void showBlockLayout();

    void hideBlockLayout();

    void showMainDockLayout();

    void hideMainDockLayout();

    void showEditMenuBtn();
}
