/*
 * Adds nothing to PhoneLoginType; the frame view and login type go straight to it, so binding
 * behaves like a phone login.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.login.KwaiLoginType;

/** The phone-number entry of the phone-binding screen: the phone login's number and SMS code. */
public class PhoneBindType extends PhoneLoginType {
    public PhoneBindType(FrameView frameView, KwaiLoginType kwaiLoginType) {
        super(frameView, kwaiLoginType);
    }
}
