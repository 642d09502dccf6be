// Stand-in for the Kanas log SDK: a task event (what the user or app did, and how it went).
package com.kwai.kanas.interfaces;

public class Task {
    public final String action;
    public final String params;
    public final String details;
    public final String sessionId;
    public final String type;
    public final int status;
    public final int operationType;
    public final boolean realtime;

    private Task(Builder b) {
        action = b.action;
        params = b.params;
        details = b.details;
        sessionId = b.sessionId;
        type = b.type;
        status = b.status;
        operationType = b.operationType;
        realtime = b.realtime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String action;
        private String params;
        private String details;
        private String sessionId;
        private String type;
        private int status;
        private int operationType;
        private boolean realtime;

        public Builder action(String action) {
            this.action = action;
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

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder type(String type) {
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

        public Builder realtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        public Task build() {
            return new Task(this);
        }
    }
}
