/*
 * Receives a result with code -1 when the check itself failed.
 */
package com.kwai.opensdk.kwaigame.client.listener;

import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;

/** Hears the answer of Sensitive.isSensitiveWord, on the main thread. */
public interface SensitiveListener {
    void OnResult(SensitiveResult result);
}
