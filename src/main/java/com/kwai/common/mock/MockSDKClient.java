/*
 * Holds no state of its own: each call reads the shared flag again, so a later change to it is
 * seen at once.
 */
package com.kwai.common.mock;

import com.kwai.opensdk.allin.client.AllInSDKClient;

/**
 * Mock mode (the base build without a channel SDK) as the mock classes ask for it: the same state
 * as AllInSDKClient.isMock, read from the app's config when the SDK inits.
 */
public class MockSDKClient {

    public static boolean isMock() {
        return AllInSDKClient.isMock;
    }
}
