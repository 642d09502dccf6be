/*
 * Holds only the listener type through which a custom-UI account step reports back.
 */
package com.kwai.common.plugins.interfaces;

/** Account steps the game draws with its own UI (e.g. asking for a verify code). */
public interface ICustomUI {

    /** Hears the step's result code and message. */
    interface Listener {
        void onResult(int code, String msg);
    }
}
