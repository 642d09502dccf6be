/*
 * GatewayPayImpl reads only the "kspay" entry, and a missing key gives null.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

import java.util.Map;

/** The pay methods open to a merchant: provider -> its pay type. */
public class GatewayPayConfigResponse {
    public Map<String, String> mProviderConfig;
}
