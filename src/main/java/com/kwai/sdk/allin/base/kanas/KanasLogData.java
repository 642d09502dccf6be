/*
 * A mutable bag of fields filled through setters and read by KanasManager.reportData. That method
 * picks the event kind from kanasLogType and copies action, params and details into the event. The
 * task-only fields are read only for non-Element types.
 */
package com.kwai.sdk.allin.base.kanas;

import android.os.Bundle;

/** One record for Kanas, as the SDK's log data is copied into it. */
public class KanasLogData {
    /**
     * Element selects an element-show event; any other value, null included, selects a task event.
     */
    private KanasLogType kanasLogType;
    private String action;
    /**
     * Each value is later written as its String.valueOf text, so value types are not kept in the
     * JSON that is sent.
     */
    private Bundle params;
    private String details;
    private String subBiz;
    /**
     * Like type, status, operationType and sessionId, this field reaches Kanas only on task
     * events.
     */
    private boolean realTime;
    private int type;
    private int status;
    private int operationType;
    private String sessionId;
    private long createTime;
    private String name;
    private int actionType;
    private int mode;
    private int source;

    public KanasLogType getKanasLogType() {
        return kanasLogType;
    }

    public void setKanasLogType(KanasLogType kanasLogType) {
        this.kanasLogType = kanasLogType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setSubBiz(String subBiz) {
        this.subBiz = subBiz;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
