package com.kwai.opensdk.allin.channelphonebind.bean;

/**
 * The passport server's answer to a code login: result 1 on success. The raw JSON is kept, since
 * its token keys are named after the passport SID ("<sid>_st").
 */
public class BlackTagSMSCodeLogin {
    private int result;
    private transient String json;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
