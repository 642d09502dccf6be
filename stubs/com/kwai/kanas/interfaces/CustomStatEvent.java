// Stand-in for the Kanas log SDK: a custom statistics event (a key and its value).
package com.kwai.kanas.interfaces;

public class CustomStatEvent {
    public final String eventId;
    public final String key;
    public final String value;
    public final CommonParams commonParams;

    private CustomStatEvent(Builder b) {
        eventId = b.eventId;
        key = b.key;
        value = b.value;
        commonParams = b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String eventId;
        private String key;
        private String value;
        private CommonParams commonParams;

        public Builder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public CustomStatEvent build() {
            return new CustomStatEvent(this);
        }
    }
}
