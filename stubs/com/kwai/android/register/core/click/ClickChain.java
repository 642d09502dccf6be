// Stand-in for the Kwai push SDK (ZT push): the chain a notification click runs through; an
// interceptor may set the intent to open, otherwise the app's launch screen opens.
package com.kwai.android.register.core.click;

import android.content.Intent;

import com.kwai.android.common.bean.Channel;
import com.kwai.android.common.bean.PushData;
import com.kwai.android.common.intercept.Chain;
import com.kwai.android.common.intercept.Interceptor;

import java.util.List;

public class ClickChain extends Chain<ClickChain> {
    private final Channel channel;
    private final PushData pushData;
    private Intent intent;

    public ClickChain(Channel channel, PushData pushData, List<Interceptor<ClickChain>> interceptors) {
        super(interceptors);
        this.channel = channel;
        this.pushData = pushData;
    }

    public Channel getChannel() {
        return channel;
    }

    public PushData getPushData() {
        return pushData;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
