// Stand-in for the WeChat open SDK: WeChat asking the app for a message.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class GetMessageFromWX {
    private GetMessageFromWX() {
    }

    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX;
        }
    }
}
