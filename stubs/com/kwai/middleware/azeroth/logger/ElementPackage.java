// Stand-in for the Azeroth middleware's logger: a view element as a log names it.
package com.kwai.middleware.azeroth.logger;

public class ElementPackage {
    private final String action;
    private final String params;

    private ElementPackage(Builder builder) {
        action = builder.action;
        params = builder.params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String action() {
        return action;
    }

    public String params() {
        return params;
    }

    public static class Builder {
        private String action;
        private String params;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        public ElementPackage build() {
            return new ElementPackage(this);
        }
    }
}
