// Stand-in for the Kanas log SDK: an element-show event (a view the user saw).
package com.kwai.kanas.interfaces;

public class Element {
    public final String action;
    public final String params;
    public final String details;

    private Element(Builder b) {
        action = b.action;
        params = b.params;
        details = b.details;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String action;
        private String params;
        private String details;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Element build() {
            return new Element(this);
        }
    }
}
