package com.kwai.opensdk.allin.client.certificaiton;

/**
 * The game's listener for anti-addiction status (IKwaiAPI.registerGameAntiAddictListener).
 */
public interface GameAntiAddictListener {
}
