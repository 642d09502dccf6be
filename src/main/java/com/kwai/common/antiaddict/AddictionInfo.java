/*
 * Plain mutable holder with a getter and setter per field and no validation or defaults, so an
 * unset field reads 0, false or null. The meaning of the status, remindStatus and remindWay codes
 * is not defined here. interval is stored as given, and this class fixes no unit for it.
 */
package com.kwai.common.antiaddict;

/** The player's anti-addiction state as the server reports it. */
public class AddictionInfo {
    private int status;
    private int remindStatus;
    private String message;
    private long interval;
    private boolean canClose;
    private boolean anonymous;
    private int remindWay;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public int getRemindWay() {
        return remindWay;
    }

    public void setRemindWay(int remindWay) {
        this.remindWay = remindWay;
    }
}
