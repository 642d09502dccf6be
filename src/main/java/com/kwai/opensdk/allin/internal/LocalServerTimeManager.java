/*
 * Keeps an eagerly built singleton whose only state is the application context taken in init.
 */
package com.kwai.opensdk.allin.internal;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide keeper of the server/local clock pair. KwaiAPIFactory.init hands it the
 * application; calling init again replaces the stored context.
 */
public class LocalServerTimeManager {

    private static final LocalServerTimeManager INSTANCE = new LocalServerTimeManager();

    private Context context;

    private LocalServerTimeManager() {
    }

    public static LocalServerTimeManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        // Keeping the application context, not the Application or an Activity, means this
        // process-wide object does not hold a screen alive.
        context = app.getApplicationContext();
    }
}
