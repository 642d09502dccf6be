/*
 * Maps the notice server's reply. Success is code 0, not the result 1 used by the pay and user
 * beans.
 */
package com.kwai.common.notice.bean;

import java.util.List;

/**
 * The notice server's answer: code 0 on success, a message, and the notices.
 */
public class KwaiGameNoticeResBean {

    private int code;
    private String msg;
    private List<KwaiGameNoticeBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<KwaiGameNoticeBean> getData() {
        return data;
    }

    /**
     * code and msg have setters but data has none, so a bean filled in by hand keeps getData()
     * null.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
