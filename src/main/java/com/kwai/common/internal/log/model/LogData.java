/*
 * Holds one analytics record handed to log plugins as IReportData, built in one of two shapes. A
 * task record comes from TaskBuilder's chained setters; a custom record is fixed from a name and a
 * message. Each builder owns one LogData from its creation, fills its private fields directly and
 * returns that same object from build.
 */
package com.kwai.common.internal.log.model;

import android.os.Bundle;

import com.kwai.common.internal.report.IReportData;

/**
 * One analytics record: an action with its parameters and the task fields (status, operation
 * type, session, ...). Built with {@link #createTaskBuilder()} or
 * {@link #createCustomBuilder(String, String)}.
 */
public class LogData implements IReportData {

    /** The kind of record, as the analytics backend groups them. */
    public enum KanasType {
        Element, TASK, PAGE, LAUNCH, CUSTOM
    }

    private KanasType kanasType;
    private String action;
    /**
     * Starts as an empty Bundle, and the task builder replaces null with a new one, so getParams
     * never returns null.
     */
    private Bundle params = new Bundle();
    private String details;
    private String subBiz;
    private boolean realTime;
    private int type;
    private int status;
    private int operationType;
    private String sessionId;
    /**
     * Stamped when the builder creates the record, not when build is called.
     */
    private long createTime = System.currentTimeMillis();
    private String name;
    private int actionType;
    private int mode;
    private int source;

    /**
     * Private, so records come only from the two builders, which fix the kind as TASK or CUSTOM.
     */
    private LogData(KanasType kanasType) {
        this.kanasType = kanasType;
    }

    public static TaskBuilder createTaskBuilder() {
        return new TaskBuilder();
    }

    /** A custom record: the name as its action and the extra message as its details. */
    public static CustomBuilder createCustomBuilder(String name, String message) {
        return new CustomBuilder(name, message);
    }

    @Override
    public String getAction() {
        return action;
    }

    public KanasType getKanasType() {
        return kanasType;
    }

    /**
     * Returns the record's own Bundle, so changes made by the caller alter the record.
     */
    public Bundle getParams() {
        return params;
    }

    public String getDetails() {
        return details;
    }

    public String getSubBiz() {
        return subBiz;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getOperationType() {
        return operationType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public int getActionType() {
        return actionType;
    }

    public int getMode() {
        return mode;
    }

    public int getSource() {
        return source;
    }

    public static class TaskBuilder {
        /**
         * The record is created with the builder, so build may be called repeatedly and returns
         * the same instance, which later setter calls keep changing.
         */
        private final LogData data = new LogData(KanasType.TASK);

        /**
         * The action doubles as the record's name.
         */
        public TaskBuilder action(String action) {
            data.action = action;
            data.name = action;
            return this;
        }

        public TaskBuilder params(Bundle params) {
            data.params = params == null ? new Bundle() : params;
            return this;
        }

        public TaskBuilder realTime(boolean realTime) {
            data.realTime = realTime;
            return this;
        }

        public TaskBuilder sessionId(String sessionId) {
            data.sessionId = sessionId;
            return this;
        }

        public TaskBuilder status(int status) {
            data.status = status;
            return this;
        }

        public TaskBuilder operationType(int operationType) {
            data.operationType = operationType;
            return this;
        }

        public TaskBuilder type(int type) {
            data.type = type;
            return this;
        }

        public TaskBuilder detail(String detail) {
            data.details = detail;
            return this;
        }

        public LogData build() {
            return data;
        }
    }

    public static class CustomBuilder {
        private final LogData data = new LogData(KanasType.CUSTOM);

        /**
         * Only action, name and details are set; realTime stays false, params empty and the
         * numeric fields zero.
         */
        CustomBuilder(String name, String message) {
            data.action = name;
            data.name = name;
            data.details = message;
        }

        public LogData build() {
            return data;
        }
    }
}
