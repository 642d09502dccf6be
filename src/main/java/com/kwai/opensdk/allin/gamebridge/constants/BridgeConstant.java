/*
 * Holds the constants shared by the bridge layer; the ordinals of the return-type enum are the
 * values that requests carry.
 */
package com.kwai.opensdk.allin.gamebridge.constants;

public class BridgeConstant {
    /**
     * How a request is answered, sent by the game as the request's "returnType" (the ordinal).
     * Return: the method's result is the reply of sendRequest. Callback: answered later through
     * sendAllinResponse. Void: nothing comes back.
     */
    public enum kReturnType {
        /**
         * The declaration order fixes the ordinals 0, 1 and 2 that the game sends, so reordering
         * changes their meaning.
         */
        kReturnType_Return, kReturnType_Callback, kReturnType_Void
    }
}
