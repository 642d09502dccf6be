// Stand-in for the Azeroth middleware's logger: the parameters every event carries (which SDK sent
// it, its sub-business, its sample ratio, how it is sent).
package com.kwai.middleware.azeroth.logger;

public class CommonParams {
    private final String sdkName;
    private final String subBiz;
    private final float sampleRatio;
    private final boolean needEncrypt;
    private final boolean realtime;
    private final String h5ExtraAttr;
    private final String container;

    private CommonParams(Builder builder) {
        sdkName = builder.sdkName;
        subBiz = builder.subBiz;
        sampleRatio = builder.sampleRatio;
        needEncrypt = builder.needEncrypt;
        realtime = builder.realtime;
        h5ExtraAttr = builder.h5ExtraAttr;
        container = builder.container;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String sdkName() {
        return sdkName;
    }

    public String subBiz() {
        return subBiz;
    }

    public float sampleRatio() {
        return sampleRatio;
    }

    public boolean needEncrypt() {
        return needEncrypt;
    }

    public boolean realtime() {
        return realtime;
    }

    public String h5ExtraAttr() {
        return h5ExtraAttr;
    }

    public String container() {
        return container;
    }

    public static class Builder {
        private String sdkName = "";
        private String subBiz = "";
        private float sampleRatio = 1f;
        private boolean needEncrypt;
        private boolean realtime;
        private String h5ExtraAttr = "";
        private String container = "";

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
