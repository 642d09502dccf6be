// Stand-in for the Kanas log SDK: an event with its own payload.
package com.kwai.kanas.interfaces;

public class CustomProtoEvent {
    public final String eventId;
    public final String type;
    public final byte[] payload;
    public final CommonParams commonParams;

    private CustomProtoEvent(Builder b) {
        eventId = b.eventId;
        type = b.type;
        payload = b.payload;
        commonParams = b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String eventId;
        private String type;
        private byte[] payload;
        private CommonParams commonParams;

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
