// Stand-in for the SensorsData analytics AOP helper: click and dialog tracking hooks that do nothing here.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public class SensorsDataAutoTrackHelper {
    /**
     * Does nothing; SensorsData tracks an $AppClick event for the view.
     */
    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialog, int which) {
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
    }
}
