// Stand-in for the Azeroth middleware's logger interface. A logger implements what it keeps; the
// rest does nothing here.
package com.kwai.middleware.azeroth.logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface IKwaiLogger {
    void addCustomStatEvent(CustomStatEvent event);

    default void addCustomStatEvent(String sdkName, String subBiz, String key, JsonObject value) {
    }

    default void addCustomStatEvent(String sdkName, String subBiz, String key, Map<String, String> value) {
    }

    default void addCustomStatEvent(String sdkName, String key, String value) {
    }

    default void addCustomStatEvent(String sdkName, String subBiz, String key, String value) {
    }

    default void addExceptionEvent(String sdkName, String subBiz, String message, int type) {
    }

    default void addExceptionEvent(String sdkName, String subBiz, Throwable throwable) {
    }

    default void addExceptionEvent(String sdkName, Throwable throwable) {
    }

    default void addExceptionEvent(ExceptionEvent event) {
    }

    default void addCustomProtoEvent(CustomProtoEvent event) {
    }

    default void setCurrentPage(Page page) {
    }

    default void addElementShowEvent(ElementShowEvent event) {
    }

    default void addElementShowEvent(ElementShowEvent event, PageTag pageTag) {
    }

    default void addTaskEvent(TaskEvent event) {
    }

    default void addTaskEvent(TaskEvent event, PageTag pageTag) {
    }

    default List<Map<String, JsonElement>> getEntryTags() {
        return null;
    }

    default UrlPackage buildUrlPackage(PageTag pageTag) {
        return null;
    }

    default ElementPackage buildElementPackage(String action, String params) {
        return null;
    }

    default UrlPackage buildReferUrlPackage(PageTag pageTag) {
        return null;
    }

    default ElementPackage buildReferElementPackage(PageTag pageTag) {
        return null;
    }
}
