// Stand-in for the Azeroth middleware's logger: an exception event (its message and kind).
package com.kwai.middleware.azeroth.logger;

public class ExceptionEvent {
    private final CommonParams commonParams;
    private final String eventId;
    private final String message;
    private final int type;

    private ExceptionEvent(Builder builder) {
        commonParams = builder.commonParams;
        eventId = builder.eventId;
        message = builder.message;
        type = builder.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public String eventId() {
        return eventId;
    }

    public String message() {
        return message;
    }

    /** The kind, as its name for the log protocol (here its number). */
    public String type() {
        return String.valueOf(type);
    }

    @Override
    public String toString() {
        return commonParams.sdkName() + " exception " + type + " " + message;
    }

    public static class Builder {
        private CommonParams commonParams = CommonParams.builder().build();
        private String eventId = "";
        private String message;
        private int type;

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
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

        public ExceptionEvent build() {
            return new ExceptionEvent(this);
        }
    }
}
