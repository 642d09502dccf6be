/*
 * Plain holder for a zone-info response: status code, message, zone details in DataBean and the
 * raw JSON text. No method does more than store or return a field, so unset fields stay null, zero
 * or false.
 */
package com.kwai.common.gateway.bean;

import java.util.Map;

/**
 * <p>
 * 区服信息
 */

public class KwaiGatewayZoneInfo {
    private int code;
    private DataBean data;
    private String msg;
    /**
     * Filled by setJson, not by a setter named after the field.
     */
    private String originJSON;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getOriginJSON() {
        return originJSON;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setJson(String originJSON) {
        this.originJSON = originJSON;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Zone details: id and name, status text, login host, hotfix and subpackage addresses with a
     * hotfix version, maintenance text, a blacklist flag and extra string pairs.
     */
    public static class DataBean {
        public Map<String, String> getExtJson() {
            return extJson;
        }

        public String getHotfixUrl() {
            return hotfixUrl;
        }

        public String getHotfixVersion() {
            return hotfixVersion;
        }

        public String getLoginHost() {
            return loginHost;
        }

        public String getMaintainText() {
            return maintainText;
        }

        public String getSubpackageUrl() {
            return subpackageUrl;
        }

        public long getZoneId() {
            return zoneId;
        }

        public String getZoneName() {
            return zoneName;
        }

        public String getZoneStatus() {
            return zoneStatus;
        }

        public boolean isBlackUser() {
            return blackUser;
        }

        public void setBlackUser(boolean blackUser) {
            this.blackUser = blackUser;
        }

        public void setExtJson(Map<String, String> extJson) {
            this.extJson = extJson;
        }

        public void setHotfixUrl(String hotfixUrl) {
            this.hotfixUrl = hotfixUrl;
        }

        public void setHotfixVersion(String hotfixVersion) {
            this.hotfixVersion = hotfixVersion;
        }

        public void setLoginHost(String loginHost) {
            this.loginHost = loginHost;
        }

        public void setMaintainText(String maintainText) {
            this.maintainText = maintainText;
        }

        public void setSubpackageUrl(String subpackageUrl) {
            this.subpackageUrl = subpackageUrl;
        }

        public void setZoneId(long zoneId) {
            this.zoneId = zoneId;
        }

        public void setZoneName(String zoneName) {
            this.zoneName = zoneName;
        }

        public void setZoneStatus(String zoneStatus) {
            this.zoneStatus = zoneStatus;
        }

        /**
         * Defaults to false, so a response without this flag reads as not blacklisted.
         */
        private boolean blackUser;
        /**
         * String values only; null when never set, so callers check before reading entries.
         */
        private Map<String, String> extJson;
        private String hotfixUrl;
        private String hotfixVersion;
        private String loginHost;
        private String maintainText;
        private String subpackageUrl;
        /**
         * Zone id is a long, while the group id in the server list is an int.
         */
        private long zoneId;
        private String zoneName;
        private String zoneStatus;
    }
}
