// Stand-in for the Azeroth middleware's logger: something the user or app did, and how it went.
package com.kwai.middleware.azeroth.logger;

public class TaskEvent {
    private final String action;
    private final String eventId;
    private final String params;
    private final String details;
    private final String type;
    private final String status;
    private final String operationType;
    private final String operationDirection;
    private final String sessionId;
    private final CommonParams commonParams;

    private TaskEvent(Builder builder) {
        action = builder.action;
        eventId = builder.eventId;
        params = builder.params;
        details = builder.details;
        type = builder.type;
        status = builder.status;
        operationType = builder.operationType;
        operationDirection = builder.operationDirection;
        sessionId = builder.sessionId;
        commonParams = builder.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String action() {
        return action;
    }

    public String eventId() {
        return eventId;
    }

    public String params() {
        return params;
    }

    public String details() {
        return details;
    }

    public String type() {
        return type;
    }

    public String status() {
        return status;
    }

    public String operationType() {
        return operationType;
    }

    public String operationDirection() {
        return operationDirection;
    }

    public String sessionId() {
        return sessionId;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static class Builder {
        private String action;
        private String eventId;
        private String params;
        private String details;
        private String type;
        private String status;
        private String operationType;
        private String operationDirection;
        private String sessionId;
        private CommonParams commonParams = CommonParams.builder().build();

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

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder operationType(String operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder operationDirection(String operationDirection) {
            this.operationDirection = operationDirection;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public TaskEvent build() {
            return new TaskEvent(this);
        }
    }
}
