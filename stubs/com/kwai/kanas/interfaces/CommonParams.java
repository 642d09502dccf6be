// Stand-in for the Kanas log SDK: the parameters every event carries.
package com.kwai.kanas.interfaces;

public class CommonParams {
    public final String sdkName;
    public final String subBiz;
    public final boolean needEncrypt;
    public final boolean realtime;
    public final float sampleRatio;
    public final String h5ExtraAttr;
    public final String container;

    private CommonParams(Builder b) {
        sdkName = b.sdkName;
        subBiz = b.subBiz;
        needEncrypt = b.needEncrypt;
        realtime = b.realtime;
        sampleRatio = b.sampleRatio;
        h5ExtraAttr = b.h5ExtraAttr;
        container = b.container;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String sdkName;
        private String subBiz;
        private boolean needEncrypt;
        private boolean realtime;
        private float sampleRatio;
        private String h5ExtraAttr;
        private String container;

        public Builder sdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder subBiz(String subBiz) {
            this.subBiz = subBiz;
            return this;
        }

        public Builder needEncrypt(boolean needEncrypt) {
            this.needEncrypt = needEncrypt;
            return this;
        }

        public Builder realtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        public Builder sampleRatio(float sampleRatio) {
            this.sampleRatio = sampleRatio;
            return this;
        }

        public Builder h5ExtraAttr(String h5ExtraAttr) {
            this.h5ExtraAttr = h5ExtraAttr;
            return this;
        }

        public Builder container(String container) {
            this.container = container;
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
