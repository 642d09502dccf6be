/*
 * A plugin entry point that does nothing beyond debug logging when the app is created or an
 * activity is initialised. It always reports itself as not running and exposes a static login type
 * preset to BLACK_TAG.
 */
package com.kwai.opensdk.allin.channelphonebind;

import android.app.Application;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.opensdk.allin.login.KwaiLoginType;

public class ChannelPhoneBindImpl implements IPlugin{

    public static KwaiLoginType LOGIN_TYPE = KwaiLoginType.BLACK_TAG;
    private final String TAG = ChannelPhoneBindImpl.class.getSimpleName();

    @Override
    public boolean isRuning() {
        return false;
    }

    @Override
    public void onInitWithActivity() {
        Flog.d(TAG,"onInitWithActivity");


    }

    @Override
    public void onAppCreate(Application context) {
        Flog.d(TAG,"onAppCreate");

    }


}
