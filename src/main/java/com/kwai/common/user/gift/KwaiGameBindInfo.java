/*
 * bindPhone takes a mobile number with its check code, getVerifyCodeCustomUI reports through
 * ICustomUI.Listener, and the gift methods cover the bind-phone activity.
 */
package com.kwai.common.user.gift;

import com.kwai.common.plugins.interfaces.ICustomUI;

/** Phone binding with the game's own UI, and the bind-phone gift activity. */
public interface KwaiGameBindInfo {
    void bindPhone(String mobile, String checkCode);

    void getVerifyCodeCustomUI(String mobile, ICustomUI.Listener listener);

    boolean hasGiftActivity();

    void fetchGiftActivity(KwaiGiftFetchListener giftFetchListener);
}
