// Stand-in for the Azeroth middleware's common parameters (minimal copy, owned by push & logs):
// what an app tells the middleware (and SDKs built on it) about itself and its logged-in user.
package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class DefaultInitCommonParams {
    public abstract Application getContext();

    public abstract String getProductName();

    public abstract String getDeviceId();

    public abstract String getOaid();

    public abstract String getGlobalId();

    public abstract String getChannel();

    public abstract String getUserId();

    public abstract String getPassportServiceID();

    public abstract String getPassportServiceToken();

    public abstract String getPassportServiceSecurity();

    public abstract boolean isLogined();

    public abstract Intent createIntentWithAnyUri(Context context, Uri targetUri, boolean needWithKwaiPrefix, boolean addNewTask);

    public abstract boolean isLowPhone();

    public abstract boolean isAgreePrivacy();

    public abstract String getPassportPassToken();
}
