package com.kwai.game;

import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays Unity's part. Starts the stand-in game server, launches MainActivity, sends each
 * line of the file named by -Drequests to the SDK and prints each synchronous reply; the Unity
 * stand-in prints what the SDK sends the game. Run: mvn -q test -Dtest=UnityHostExample -Drequests=FILE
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

    /** Lets the main looper and the SDK's worker threads finish what the requests started. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
