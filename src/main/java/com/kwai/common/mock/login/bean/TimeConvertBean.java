/*
 * transient keeps the field out of field-based JSON binding, so the raw text arrives only through
 * setJson.
 */
package com.kwai.common.mock.login.bean;

/** The server-time answer, kept as its raw JSON ({result, format_time, timestamp, error_msg}). */
public class TimeConvertBean {
    private transient String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
