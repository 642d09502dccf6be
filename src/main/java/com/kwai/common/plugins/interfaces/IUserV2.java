/*
 * Contract for the second account plugin, which uses listeners, callbacks and boolean returns
 * where IUser gives none.
 */
package com.kwai.common.plugins.interfaces;

import com.kwai.common.ICallback;
import com.kwai.common.pay.model.ProductDetail;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;

import java.util.List;

/** The second version of the account plugin: typed logins, binds, user info and products. */
public interface IUserV2 {
    /**
     * The boolean return is separate from the outcome that the listener hears later.
     */
    boolean login(AllInUserListener listener, UserType.Login loginType, boolean canRequestPermission);

    boolean isSupportLoginWithoutUi(UserType.Login loginType);

    void closeFloat();

    void reportGameConsumption(double consumption);

    void gameExtend(String channelId, String opCode, String jsonData, AllInExtendListener listener);

    void queryUserInfo(AllInUserInfoListener listener);

    boolean bind();

    boolean bind(UserType.Login loginType);

    boolean refreshToken(AllInUserListener listener);

    void switchLogin(UserType.Login loginType);

    /**
     * Details come back asynchronously through the callback as a list, not as a return value.
     */
    void queryProductDetails(List<String> skuList, boolean isSubscribe, String jsonData,
                             ICallback<List<ProductDetail>> callback);
}
