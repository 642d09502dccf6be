/*
 * A share payload whose constructor fixes type to WEB, so a new object reports its kind before any
 * setter runs. The four strings start null and are stored as given, without checks. imageUrl may
 * hold any of the forms UrlUtils tells apart, while actionUrl is the link being shared.
 */
package com.kwai.sdk.share.base.data;

/**
 * A web page to share: title, description, link, and the image shown with it (URL, resource id or file).
 */
public class WebInfo extends ShareInfo {
    private String title;
    private String description;
    private String imageUrl;
    private String actionUrl;

    public WebInfo() {
        type = Type.WEB;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
