/*
 * Getter-only bean whose snake_case fields match the server's keys; it has no setters or
 * constructor arguments, so this class alone never fills it.
 */
package com.kwai.common.user.baan;

import java.util.List;

/** The gifts of a gift activity (e.g. phone binding), as the user server lists them; result 1 on success. */
public class UserGiftConfigBean {
    private int result;
    /**
     * Null when never filled, so check it before iterating.
     */
    private List<CertActivityConfigBean> cert_activity_config;

    public int getResult() {
        return result;
    }

    public List<CertActivityConfigBean> getCert_activity_config() {
        return cert_activity_config;
    }

    /** One gift: name, icon URL and worth in yuan. */
    public static class CertActivityConfigBean {
        private String name;
        private String icon;
        /**
         * A double in yuan, so 0.5 means half a yuan.
         */
        private double worth;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public double getWorth() {
            return worth;
        }
    }
}
