/*
 * Starts the SDK from the Application's onCreate, after the framework's own setup in
 * super.onCreate.
 */
package com.kwai.opensdk.allin.client;

import android.app.Application;

/**
 * The app's Application (named in the manifest): starts the SDK when the process starts.
 */
public class AllInSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AllInSDKClient.onApplicationCreate(this);
    }
}
