/*
 * Mocks the real-name certification prompt. The certify actions log every time but toast only when
 * the mock client is active. The text getters return fixed placeholder strings, and the prompt
 * reports neither a gift activity nor forced certification.
 */
package com.kwai.common.mock.bind;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.user.gift.KwaiGameCertInfo;
import com.kwai.common.user.gift.KwaiGameGiftItem;
import com.kwai.common.user.gift.KwaiGiftFetchListener;

import java.util.ArrayList;
import java.util.List;

public class MockGameCertInfoImpl implements KwaiGameCertInfo {
  private static final String TAG = MockGameCertInfoImpl.class.getSimpleName();

  @Override
  public void closeCert() {
    Flog.d(TAG, "mock close cert, please subpackage test");
    if (MockSDKClient.isMock()) {
      ToastManager.showToast(GlobalData.getContext(),"mock close cert, please subpackage test");
    }
  }

  @Override
  public void doCert(String name, String idCard) {
    Flog.d(TAG, "mock do cert, please subpackage test");
    // The name and ID number are ignored; nothing is checked or stored.
    if (MockSDKClient.isMock()) {
      ToastManager.showToast(GlobalData.getContext(),"mock do cert, please subpackage test");
    }
  }

  @Override
  public void fetchGiftActivity(KwaiGiftFetchListener giftFetchListener) {
    Flog.d(TAG, "mock fetch gift activity, please subpackage test");
    // Hands back one placeholder gift worth 0.0 with code 0, even though hasGiftActivity reports
    // false.
    if (giftFetchListener != null) {
      List<KwaiGameGiftItem> gifts = new ArrayList<>();
      gifts.add(new KwaiGameGiftItem("mock name" ,"mock icon" ,0.0));
      giftFetchListener.giftResult(0,gifts);
    }
  }


  @Override
  public boolean hasGiftActivity() {
    return false;
  }

  @Override
  public String getButtonTitle() {
    // Fixed placeholder text.
    return "button title";
  }

  @Override
  public String getMessage() {
    return "mock message";
  }

  @Override
  public String getSubTitle() {
    return "mock sub title";
  }


  @Override
  public String getTitle() {
    return "mock title";
  }

  @Override
  public boolean isForceCert() {
    return false;
  }
}
