// Stand-in for the Azeroth middleware's logger: a page the user is on.
package com.kwai.middleware.azeroth.logger;

public class Page {
    private final String identity;
    private final String name;
    private final String eventId;
    private final String params;
    private final String details;
    private final Long createDuration;
    private final String status;
    private final String actionType;
    private final String pageType;
    private final CommonParams commonParams;

    private Page(Builder builder) {
        identity = builder.identity;
        name = builder.name;
        eventId = builder.eventId;
        params = builder.params;
        details = builder.details;
        createDuration = builder.createDuration;
        status = builder.status;
        actionType = builder.actionType;
        pageType = builder.pageType;
        commonParams = builder.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String identity() {
        return identity;
    }

    public String name() {
        return name;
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

    public Long createDuration() {
        return createDuration;
    }

    public String status() {
        return status;
    }

    public String actionType() {
        return actionType;
    }

    public String pageType() {
        return pageType;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static class Builder {
        private String identity;
        private String name;
        private String eventId;
        private String params;
        private String details;
        private Long createDuration;
        private String status;
        private String actionType;
        private String pageType;
        private CommonParams commonParams = CommonParams.builder().build();

        public Builder identity(String identity) {
            this.identity = identity;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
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

        public Builder createDuration(Long createDuration) {
            this.createDuration = createDuration;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder actionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder pageType(String pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Page build() {
            return new Page(this);
        }
    }
}
