// Stand-in for the Azeroth middleware's logger: a view element shown to the user.
package com.kwai.middleware.azeroth.logger;

public class ElementShowEvent {
    private final String action;
    private final String eventId;
    private final String params;
    private final String details;
    private final CommonParams commonParams;

    private ElementShowEvent(Builder builder) {
        action = builder.action;
        eventId = builder.eventId;
        params = builder.params;
        details = builder.details;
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

    public CommonParams commonParams() {
        return commonParams;
    }

    public static class Builder {
        private String action;
        private String eventId;
        private String params;
        private String details;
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

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public ElementShowEvent build() {
            return new ElementShowEvent(this);
        }
    }
}
