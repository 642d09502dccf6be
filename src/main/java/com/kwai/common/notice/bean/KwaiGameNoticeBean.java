/*
 * Holds one game notice: id, title, text with a textType, icon, and a map of extra string values.
 * Fields are set and read through plain accessors with no checks. Any field never set keeps its
 * default: null for the objects, zero for id and textType.
 */
package com.kwai.common.notice.bean;

import java.util.Map;

public class KwaiGameNoticeBean {

    private Map<String,String> extraInfos;
    private String icon;
    private long id;
    private String text;
    private int textType;
    private String title;

    public Map<String,String> getExtraInfos() {
        return extraInfos;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getTextType() {
        return textType;
    }

    public String getTitle() {
        return title;
    }

    public void setExtraInfos(Map<String,String> extraInfos) {
        this.extraInfos = extraInfos;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
