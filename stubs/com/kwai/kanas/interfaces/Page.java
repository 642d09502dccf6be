// Stand-in for the Kanas log SDK: the page the user is on.
package com.kwai.kanas.interfaces;

public class Page {
    public final String identity;
    public final String name;
    public final String eventId;
    public final String params;
    public final String details;
    public final Long createDuration;
    public final int status;
    public final int actionType;
    public final int pageType;
    public final CommonParams commonParams;

    private Page(Builder b) {
        identity = b.identity;
        name = b.name;
        eventId = b.eventId;
        params = b.params;
        details = b.details;
        createDuration = b.createDuration;
        status = b.status;
        actionType = b.actionType;
        pageType = b.pageType;
        commonParams = b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String identity;
        private String name;
        private String eventId;
        private String params;
        private String details;
        private Long createDuration;
        private int status;
        private int actionType;
        private int pageType;
        private CommonParams commonParams;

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

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder actionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder pageType(int pageType) {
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
