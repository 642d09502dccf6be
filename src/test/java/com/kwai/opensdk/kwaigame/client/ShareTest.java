/*
 * Calls Share.share with a listener that stores the code it answers, and checks 6004 for a
 * platform the share module has not loaded and 6003 for incomplete or null models.
 */
package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.kwai.common.GlobalData;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static int share(ShareModel model, int type) {
        // Integer.MIN_VALUE marks "no answer"; the code is read as soon as share returns, so only
        // answers given synchronously are seen.
        final int[] code = {Integer.MIN_VALUE};
        Share.share(model, (c, msg) -> code[0] = c, type);
        return code[0];
    }

    /** Shares go to the share module loaded by name; a platform it has not loaded is unsupported. */
    @Test
    public void shareIsHandedToTheShareModule() {
        GlobalData.init(RuntimeEnvironment.getApplication());
        // A complete web model for type 2 gets 6004, and checkSharePlatformEnable(2) is false.
        assertEquals(6004, share(ShareModel.createWeb("t", "s", "https://a.example/x", ""), 2));
        assertFalse(Share.checkSharePlatformEnable(2));
    }

    @Test
    public void incompleteModelIsADataError() {
        GlobalData.init(RuntimeEnvironment.getApplication());
        // The data check comes before the platform check: with type 2, an empty URL answers 6003
        // here, where a complete model got 6004.
        assertEquals(6003, share(ShareModel.createImage(""), 4));
        assertEquals(6003, share(ShareModel.createWeb("t", "s", "", ""), 2));
        assertEquals(6003, share(null, 1));
    }
}
