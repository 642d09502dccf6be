// Stand-in for the Kanas log SDK: an element-show event (a view the user saw).
package com.kwai.kanas.interfaces;

public class Element {
    public final String action;
    public final String eventId;
    public final String params;
    public final String details;
    public final CommonParams commonParams;

    private Element(Builder b) {
        action = b.action;
        eventId = b.eventId;
        params = b.params;
        details = b.details;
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

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Element build() {
            return new Element(this);
        }
    }
}
