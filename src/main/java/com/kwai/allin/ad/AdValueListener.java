/*
 * A one-method callback receiving ADApi's paid-event map with the keys channel, slotId, adType,
 * scene and valueMicros.
 */
package com.kwai.allin.ad;

import java.util.Map;

/**
 * Told the value an ad earned each time one is shown (added through ADApi.addAdValueListener).
 */
public interface AdValueListener {
    void onPaidEvent(Map<String, String> eventParams);
}
