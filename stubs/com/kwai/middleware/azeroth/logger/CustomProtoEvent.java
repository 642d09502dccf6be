// Stand-in for the Azeroth middleware's logger: an event with its own payload.
package com.kwai.middleware.azeroth.logger;

public class CustomProtoEvent {
    private final String eventId;
    private final String type;
    private final byte[] payload;
    private final CommonParams commonParams;

    private CustomProtoEvent(Builder builder) {
        eventId = builder.eventId;
        type = builder.type;
        payload = builder.payload;
        commonParams = builder.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String type() {
        return type;
    }

    public byte[] payload() {
        return payload;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static class Builder {
        private String eventId;
        private String type;
        private byte[] payload;
        private CommonParams commonParams = CommonParams.builder().build();

        public Builder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder payload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public CustomProtoEvent build() {
            return new CustomProtoEvent(this);
        }
    }
}
