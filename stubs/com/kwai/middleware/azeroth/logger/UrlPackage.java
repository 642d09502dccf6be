// Stand-in for the Azeroth middleware's logger: a page as a log names it.
package com.kwai.middleware.azeroth.logger;

public class UrlPackage {
    private final String identity;
    private final String page;
    private final String pageType;
    private final String params;

    private UrlPackage(Builder builder) {
        identity = builder.identity;
        page = builder.page;
        pageType = builder.pageType;
        params = builder.params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String identity() {
        return identity;
    }

    public String page() {
        return page;
    }

    public String pageType() {
        return pageType;
    }

    public String params() {
        return params;
    }

    public static class Builder {
        private String identity;
        private String page;
        private String pageType;
        private String params;

        public Builder identity(String identity) {
            this.identity = identity;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder pageType(String pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        public UrlPackage build() {
            return new UrlPackage(this);
        }
    }
}
