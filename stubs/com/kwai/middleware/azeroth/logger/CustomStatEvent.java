// Stand-in for the Azeroth middleware's logger: a custom statistics event (a key and its value).
package com.kwai.middleware.azeroth.logger;

public class CustomStatEvent {
    public final CommonParams commonParams;
    public final String key;
    public final String value;

    private CustomStatEvent(Builder builder) {
        commonParams = builder.commonParams;
        key = builder.key;
        value = builder.value;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return commonParams.sdkName + " " + key + " " + value;
    }

    public static class Builder {
        private CommonParams commonParams = CommonParams.builder().build();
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
