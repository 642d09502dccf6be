// Stand-in for the Kanas log SDK (com.kwai.kanas.Kanas): started once for an app and device, it
// keeps each event it is given in memory (events(), one line each) and writes it to logcat;
// nothing is uploaded.
package com.kwai.kanas;

import android.content.Context;
import android.util.Log;

import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Kanas {
    private static final Kanas INSTANCE = new Kanas();

    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile String appId;
    private volatile String deviceId;

    private Kanas() {
    }

    public static Kanas get() {
        return INSTANCE;
    }

    public void startWithConfig(Context context, String appId, String deviceId) {
        this.appId = appId;
        this.deviceId = deviceId;
        Log.i("Kanas", "started for " + appId);
    }

    public boolean isStarted() {
        return appId != null;
    }

    public List<String> events() {
        return events;
    }

    private void add(String line) {
        if (!isStarted()) {
            throw new IllegalStateException("Kanas is not started");
        }
        events.add(line);
        Log.i("Kanas", line + " (" + appId + "/" + deviceId + ")");
    }

    public void addTaskEvent(Task task) {
        add("task " + task.type + " " + task.action + " " + task.params);
    }

    public void addElementShowEvent(Element element) {
        add("element " + element.action + " " + element.params);
    }

    public void addExceptionEvent(String message, int type) {
        add("exception " + type + " " + message);
    }
}
