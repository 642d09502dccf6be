/*
 * KanasManager sends Element as an element-show event and every other kind as a task event.
 */
package com.kwai.sdk.allin.base.kanas;

/** The kind of a Kanas record: a view shown, a task, a page, the app's launch, a custom event. */
public enum KanasLogType {
    Element, TASK, PAGE, LAUNCH, CUSTOM
}
