/*
 * Mocks the bind-phone and gift hooks: actions toast when the mock client is active, and listeners
 * get fixed answers while no phone is bound. Whether a gift activity exists is still read from the
 * config flag rather than faked.
 */
package com.kwai.common.mock.bind;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.plugins.interfaces.ICustomUI;
import com.kwai.common.user.gift.KwaiGameBindInfo;
import com.kwai.common.user.gift.KwaiGiftFetchListener;

public class MockGameBindInfoImpl implements KwaiGameBindInfo {
  private static final String TAG = MockGameBindInfoImpl.class.getSimpleName();

  @Override
  public void bindPhone(String mobile, String checkCode) {
    Flog.d(TAG, "call bind phone");
    if (MockSDKClient.isMock()) {
      ToastManager.showToast(GlobalData.getContext(),"mock bind phone, please subpackage test");
    }
  }


  @Override
  public void getVerifyCodeCustomUI(String mobile, ICustomUI.Listener listener) {
    Flog.d(TAG, "call verify code custom ui");
    if (listener != null) {
      // Code 0 comes back with a note; no verification code is sent.
      listener.onResult(0, "verify code custom ui, please subpackage test");
    }
  }


  @Override
  public boolean hasGiftActivity() {
    Flog.d(TAG, "call has gift activity");
    // Comes from config, so it can be true even though fetchGiftActivity hands back no gifts.
    return ConfigTask.isBindPhoneActivityEnable();
  }

  @Override
  public void fetchGiftActivity(KwaiGiftFetchListener giftFetchListener) {
    Flog.d(TAG, "call fetch gift activity");
    if (MockSDKClient.isMock()) {
      ToastManager.showToast(GlobalData.getContext(),"mock fetch gift activity, please subpackage test");
    }

    // Runs whether mock mode is on or not, always with code 0 and a null list, so listeners must
    // handle null.
    if (giftFetchListener != null) {
      giftFetchListener.giftResult(0, null);
    }
  }
}
