// Stand-in for the Kanas log SDK: a task event (what the user or app did, and how it went).
package com.kwai.kanas.interfaces;

public class Task {
    public final String action;
    public final String eventId;
    public final String params;
    public final String details;
    public final int type;
    public final int status;
    public final int operationType;
    public final int operationDirection;
    public final String sessionId;
    public final boolean realtime;
    public final CommonParams commonParams;

    private Task(Builder b) {
        action = b.action;
        eventId = b.eventId;
        params = b.params;
        details = b.details;
        type = b.type;
        status = b.status;
        operationType = b.operationType;
        operationDirection = b.operationDirection;
        sessionId = b.sessionId;
        realtime = b.realtime;
        commonParams = b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String action;
        private String eventId;
        private String params;
        private String details;
        private int type;
        private int status;
        private int operationType;
        private int operationDirection;
        private String sessionId;
        private boolean realtime;
        private CommonParams commonParams;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder operationType(int operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder operationDirection(int operationDirection) {
            this.operationDirection = operationDirection;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder realtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Task build() {
            return new Task(this);
        }
    }
}
