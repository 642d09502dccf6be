/*
 * Everything the presenter needs from the screen: its activity, title, back button, content
 * swapping and messages.
 */
package com.kwai.opensdk.bind.changephone;

import android.app.Activity;
import android.view.View;

/** The change-phone screen as its presenter drives it. */
public interface IChangePhoneView {
    Activity getActivity();

    void showBackBtn();

    void hideBackBtn();

    void updateContentView(View rootView);

    void showToast(String msg);

    /** The number bound now. */
    String getBindPhone();

    /**
     * Receives the uid from the code login and the new number once the server has moved the
     * binding.
     */
    void changePhoneSuccess(String uid, String phone);

    void changeTitle(String title);

    void showDialog(String msg);
}
