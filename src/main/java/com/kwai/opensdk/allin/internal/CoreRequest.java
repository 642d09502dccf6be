/*
 * Defines the contract every SDK command implements; it holds no state, so all behaviour lives in
 * the subclasses.
 */
package com.kwai.opensdk.allin.internal;

import android.app.Activity;

/**
 * A request the SDK runs for the game (IKwaiAPI.sendRequest): login, tourist login, share...
 * needValidateApp says whether the app must pass KwaiAPIFactory.validateApp first; when it
 * fails, onValidateAppError is called instead of execute.
 */
public abstract class CoreRequest {

    /**
     * Returning false lets the request run without any app check.
     */
    public abstract boolean needValidateApp();

    /**
     * Called in place of execute, so it is the request's only chance to report a failed check to
     * the game.
     */
    public abstract void onValidateAppError();

    /**
     * The command name, e.g. "game.kwai.login".
     */
    public abstract String getCommand();

    /**
     * Returns whether the request was started.
     */
    public abstract boolean execute(Activity activity);
}
