/*
 * Click handler shared by an alert's three buttons. It matches the clicked view to its button,
 * copies that button's preset Message and sends it to its target. It then asks the controller's
 * handler to dismiss the dialog when dismissOnClick is set.
 */
package com.kwai.opensdk.dialog;

import android.os.Message;
import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class MessageClickListener implements View.OnClickListener {
    final AlertController alertController;

    MessageClickListener(AlertController alertController) {
        this.alertController = alertController;
    }

    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        Message mMessage = null;
        // Only the positive message gets arg1, set to the current checked list item, so with row 2
        // chosen the handler receives arg1 = 2.
        if (v == alertController.buttonPositive && alertController.messagePositive != null) {
            alertController.messagePositive.arg1 = alertController.checkedItem;
            // Message.obtain copies the preset, so the template itself is never consumed and the
            // same button can send again on later clicks.
            mMessage = Message.obtain(alertController.messagePositive);
        } else if (v == alertController.buttonNegative && alertController.messageNegative != null) {
            mMessage = Message.obtain(alertController.messageNegative);
        } else if (v == alertController.buttonNeutral && alertController.messageNeutral != null) {
            mMessage = Message.obtain(alertController.messageNeutral);
        }
        if (mMessage != null) {
            mMessage.sendToTarget();
        }
        // Dismissal runs after the button message is sent, by posting message 1 carrying the
        // dialog to the controller's handler.
        if (alertController.dismissOnClick) {
            alertController.handler.obtainMessage(1,alertController.dialog).sendToTarget();
        }

    }
}
