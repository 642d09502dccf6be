// Stand-in for the Azeroth middleware's logger: the page an event happened on.
package com.kwai.middleware.azeroth.logger;

public class PageTag {
    private final String pageName;
    private final String pageIdentity;
    private final android.app.Activity activity;

    private PageTag(Builder builder) {
        pageName = builder.pageName;
        pageIdentity = builder.pageIdentity;
        activity = builder.activity;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String pageName() {
        return pageName;
    }

    public String pageIdentity() {
        return pageIdentity;
    }

    public android.app.Activity activity() {
        return activity;
    }

    public static class Builder {
        private String pageName;
        private String pageIdentity;
        private android.app.Activity activity;

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder pageIdentity(String pageIdentity) {
            this.pageIdentity = pageIdentity;
            return this;
        }

        public Builder activity(android.app.Activity activity) {
            this.activity = activity;
            return this;
        }

        public PageTag build() {
            return new PageTag(this);
        }
    }
}
