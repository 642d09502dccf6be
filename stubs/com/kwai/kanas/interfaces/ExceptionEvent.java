// Stand-in for the Kanas log SDK: an exception event.
package com.kwai.kanas.interfaces;

public class ExceptionEvent {
    public final String eventId;
    public final String message;
    public final int type;
    public final CommonParams commonParams;

    private ExceptionEvent(Builder b) {
        eventId = b.eventId;
        message = b.message;
        type = b.type;
        commonParams = b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String eventId;
        private String message;
        private int type;
        private CommonParams commonParams;

        public Builder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public ExceptionEvent build() {
            return new ExceptionEvent(this);
        }
    }
}
