// Stand-in for the Kanas log SDK: the page (activity) an event happened on.
package com.kwai.kanas.interfaces;

import android.app.Activity;

public class PageTag {
    public final String pageName;
    public final String pageIdentity;
    public final String activity;

    private PageTag(Builder b, Activity activity) {
        pageName = b.pageName;
        pageIdentity = b.pageIdentity;
        this.activity = activity.getClass().getName();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String pageName;
        private String pageIdentity;

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder pageIdentity(String pageIdentity) {
            this.pageIdentity = pageIdentity;
            return this;
        }

        public PageTag build(Activity activity) {
            return new PageTag(this, activity);
        }
    }
}
