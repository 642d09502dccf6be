/*
 * Wraps a given Application so that getApplicationContext returns that wrapped instance instead of
 * this object's own context.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.Context;

public class AppContextApplication extends Application {
    private Application application;

    public AppContextApplication(Application application) {
        this.application = application;
    }

    @Override
    public Context getApplicationContext() {
        return application;
    }
}
