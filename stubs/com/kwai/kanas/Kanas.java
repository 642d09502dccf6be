// Stand-in for the Kanas log SDK (com.kwai.kanas.Kanas): started once for an app and device, it
// keeps each event it is given in memory (events(), one line each) and writes it to logcat;
// nothing is uploaded. It remembers the current and the previous page and the last element shown,
// for the page and element packages it builds.
package com.kwai.kanas;

import android.content.Context;
import android.util.Log;

import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kwai.kanas.interfaces.CustomProtoEvent;
import com.kwai.kanas.interfaces.CustomStatEvent;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.ExceptionEvent;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.PageTag;
import com.kwai.kanas.interfaces.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Kanas {
    private static final Kanas INSTANCE = new Kanas();
    /** The page type of an app's own (activity) page. */
    private static final int NATIVE_PAGE = 1;

    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile String appId;
    private volatile String deviceId;
    private volatile Page currentPage;
    private volatile Page previousPage;
    private volatile Element lastElement;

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

    private static String on(PageTag tag) {
        return tag == null ? "" : " on " + tag.activity;
    }

    public void setCurrentPage(Page page) {
        add("page " + page.name + " " + page.params);
        previousPage = currentPage;
        currentPage = page;
    }

    public void addTaskEvent(Task task, PageTag tag) {
        add("task " + task.action + " " + task.params + on(tag));
    }

    public void addElementShowEvent(Element element, PageTag tag) {
        add("element " + element.action + " " + element.params + on(tag));
        lastElement = element;
    }

    public void addCustomStatEvent(CustomStatEvent event) {
        add("stat " + event.key + " " + event.value);
    }

    public void addExceptionEvent(ExceptionEvent event) {
        add("exception " + event.type + " " + event.message);
    }

    public void addCustomProtoEvent(CustomProtoEvent event) {
        add("proto " + event.type + " " + (event.payload == null ? 0 : event.payload.length) + " bytes");
    }

    /** The tag's page; null for no tag. */
    public ClientEvent.UrlPackage buildUrlPackage(PageTag tag) {
        if (tag == null) {
            return null;
        }
        ClientEvent.UrlPackage url = new ClientEvent.UrlPackage();
        url.identity = tag.pageIdentity;
        url.page = tag.pageName != null ? tag.pageName : tag.activity;
        url.pageType = NATIVE_PAGE;
        return url;
    }

    /** The page before the current one; null when there was none. */
    public ClientEvent.UrlPackage buildReferUrlPackage(PageTag tag) {
        Page page = previousPage;
        if (page == null) {
            return null;
        }
        ClientEvent.UrlPackage url = new ClientEvent.UrlPackage();
        url.identity = page.identity;
        url.page = page.name;
        url.pageType = page.pageType;
        url.params = page.params;
        return url;
    }

    /** The element shown last; null when none was. */
    public ClientEvent.ElementPackage buildReferElementPackage(PageTag tag) {
        Element element = lastElement;
        if (element == null) {
            return null;
        }
        ClientEvent.ElementPackage pkg = new ClientEvent.ElementPackage();
        pkg.action = element.action;
        pkg.params = element.params;
        return pkg;
    }
}
