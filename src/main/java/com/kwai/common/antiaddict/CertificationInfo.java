/*
 * Mutable holder with one getter and setter per field and no checks or defaults, so unset booleans
 * read false and unset strings read null. It carries four texts (title, subtitle, message and
 * sub-message) and three flags, all stored exactly as given.
 */
package com.kwai.common.antiaddict;

/** The real-name certification prompt the server attaches to a login. */
public class CertificationInfo {
    private boolean canClose;
    private String message;
    private String subMessage;
    private String title;
    private String subTitle;
    private boolean certificate;
    private boolean remind;

    public boolean isCanClose() {
        return canClose;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubMessage() {
        return subMessage;
    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isCertificate() {
        return certificate;
    }

    public void setCertificate(boolean certificate) {
        this.certificate = certificate;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }
}
