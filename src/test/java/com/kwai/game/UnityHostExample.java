package com.kwai.game;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays Unity's part. Starts the stand-in game server, launches MainActivity, sends each
 * line of the file named by -Drequests to the SDK and prints each synchronous reply; a line
 * "click TEXT" taps the visible view showing TEXT in the latest dialog (e.g. "click 同意" on the
 * privacy dialog). The Unity stand-in prints what the SDK sends the game.
 * Run: mvn -q test -Dtest=UnityHostExample -Drequests=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        try {
            GameServer.pointSdkAt(server.baseUrl());
            Robolectric.buildActivity(MainActivity.class).setup();
            String file = System.getProperty("requests");
            if (file != null) {
                for (String line : Files.readAllLines(Paths.get(file))) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    if (line.startsWith("click ")) {
                        // Unity's player taps the button with that text in the dialog on top.
                        String text = line.substring("click ".length()).trim();
                        View button = findInLatestDialog(text);
                        System.out.println("click " + text + (button == null ? ": no such button in a showing dialog" : ""));
                        if (button != null) {
                            button.performClick();
                        }
                        settle();
                        continue;
                    }
                    System.out.println("request " + line);
                    String reply = AllinBridge.getInstance().sendRequest(line);
                    System.out.println("reply " + reply);
                    settle();
                }
            }
            settle();
        } finally {
            server.stop();
        }
    }

    /** The visible view showing that text in the latest dialog, waiting up to 5 s for it to show. */
    private static View findInLatestDialog(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper and the SDK's worker threads finish what the requests started. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
