/*
 * A base dialog that calls the subclass's initViews from its own constructor. At that point the
 * subclass's field initializers have not run yet, and mListener is still null. So click handlers
 * built there must read mListener when they are clicked.
 */
package com.kwai.common.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A privacy dialog whose views a subclass builds in initViews; its buttons report to mListener.
 */
public abstract class PrivacyDialog extends Dialog {
    protected PrivacyListener mListener;

    public interface PrivacyListener {
        void onCancel();

        void onPositiveClick();
    }

    public PrivacyDialog(Context context) {
        super(context);
        initViews(context);
    }

    public abstract void initViews(Context context);

    public void setPrivacyListener(PrivacyListener listener) {
        mListener = listener;
    }
}
