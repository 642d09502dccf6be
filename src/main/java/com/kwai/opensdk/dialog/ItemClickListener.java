/*
 * Handles taps on rows of an alert list. It logs the tap for analytics, records the position for
 * multi-choice lists, and forwards it either to the builder's plain listener or to its
 * multi-choice listener.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final AlertController.AlertBuilder builder;
    final AlertController alertController;
    final AlertController.RecycleListView listView;

    ItemClickListener(AlertController.AlertBuilder builder, AlertController alertController, AlertController.RecycleListView listView) {
        this.builder = builder;
        this.alertController = alertController;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        if (builder.isMultiChoice) {
            // checkedItem is updated only when isMultiChoice is set, and MessageClickListener
            // later copies it into arg1 of the positive button message.
            alertController.checkedItem = position;
        }
        // A plain listener takes priority over the multi-choice one. Afterwards single-choice
        // lists close at once, while multi-choice lists stay open for more taps.
        if (builder.onClickListener != null) {
            builder.onClickListener.onClick(alertController.dialog, position);
            if (!builder.isMultiChoice) {
                alertController.dialog.dismiss();
            }
        } else if (builder.multiChoiceListener != null) {
            // Keeps the builder's checkedItems array matching the ListView's check state, for
            // example after row 3 is toggled on, checkedItems[3] becomes true.
            if (builder.checkedItems != null) {
                builder.checkedItems[position] = listView.isItemChecked(position);
            }
            builder.multiChoiceListener.onClick(alertController.dialog, position, listView.isItemChecked(position));
        }
    }

}
