/*
 * Adds nothing of its own: the constructor passes the activity and params straight to
 * BlackTagPhoneBindView.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.os.Bundle;

/** The binding of a phone number by SMS code: the phone-binding screen with the phone login types. */
public class PhoneBindView extends BlackTagPhoneBindView {
    public PhoneBindView(Activity activity, Bundle params) {
        super(activity, params);
    }
}
