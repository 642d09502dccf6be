// Stand-in for the Azeroth middleware's logger: a custom statistics event (a key and its value).
package com.kwai.middleware.azeroth.logger;

public class CustomStatEvent {
    private final CommonParams commonParams;
    private final String eventId;
    private final String key;
    private final String value;

    private CustomStatEvent(Builder builder) {
        commonParams = builder.commonParams;
        eventId = builder.eventId;
        key = builder.key;
        value = builder.value;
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

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return commonParams.sdkName() + " " + key + " " + value;
    }

    public static class Builder {
        private CommonParams commonParams = CommonParams.builder().build();
        private String eventId = "";
        private String key;
        private String value;

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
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

        public CustomStatEvent build() {
            return new CustomStatEvent(this);
        }
    }
}
