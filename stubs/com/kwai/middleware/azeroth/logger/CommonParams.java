// Stand-in for the Azeroth middleware's logger: the parameters every event carries (which SDK sent
// it, its sub-business, its sample ratio).
package com.kwai.middleware.azeroth.logger;

public class CommonParams {
    public final String sdkName;
    public final String subBiz;
    public final float sampleRatio;

    private CommonParams(Builder builder) {
        sdkName = builder.sdkName;
        subBiz = builder.subBiz;
        sampleRatio = builder.sampleRatio;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String sdkName = "";
        private String subBiz = "";
        private float sampleRatio = 1f;

        public Builder sdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder subBiz(String subBiz) {
            this.subBiz = subBiz;
            return this;
        }

        public Builder sampleRatio(float sampleRatio) {
            this.sampleRatio = sampleRatio;
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
