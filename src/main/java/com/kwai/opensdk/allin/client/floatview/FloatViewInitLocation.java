package com.kwai.opensdk.allin.client.floatview;

/**
 * Where the draggable float view first appears (IKwaiAPI.setFloatViewInitLocation).
 */
public class FloatViewInitLocation {
}
