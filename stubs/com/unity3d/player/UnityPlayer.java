// Stand-in for the Unity engine's player view (the engine is not rebuilt here). It keeps the
// calls MainActivity makes and prints every UnitySendMessage as one line, which is how the game
// would receive the SDK's messages.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Where messages are printed; the start example keeps System.out. */
    public static PrintStream out = System.out;
    /** Every message received, in order, as "gameObject method message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private final IUnityPlayerLifecycleEvents events;
    private boolean resumed;
    private boolean focused;

    /**
     * Starts no engine, unlike Unity's player; only the activity and listener are kept.
     */
    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents events) {
        super(activity);
        currentActivity = activity;
        this.events = events;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        messages.add(line);
        out.println("UnitySendMessage " + line);
    }

    public void newIntent(Intent intent) {
    }

    /**
     * Unity's player also unloads the engine here.
     */
    public void destroy() {
        resumed = false;
    }

    public void pause() {
        resumed = false;
    }

    public void resume() {
        resumed = true;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean hasWindowFocus() {
        return focused;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void lowMemory() {
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }

    /**
     * Unity hands the event to the engine; this stub drops it and returns true.
     */
    public boolean injectEvent(InputEvent event) {
        return true;
    }

    /** Quitting the player hands on to the host, as the engine does. */
    public void quit() {
        events.onUnityPlayerQuitted();
    }
}
