// Stand-in for the Azeroth middleware's own logger: keeps each event in memory (events()) and
// writes it as a log line; nothing is sent.
package com.kwai.middleware.azeroth.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryKwaiLogger implements IKwaiLogger {
    private final List<Object> events = new CopyOnWriteArrayList<>();

    public List<Object> events() {
        return events;
    }

    @Override
    public void addCustomStatEvent(CustomStatEvent event) {
        events.add(event);
        Log.i("Azeroth", "custom stat " + event);
    }
}
