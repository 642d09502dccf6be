/*
 * Maps each server a request annotation can name to its base URL, computed afresh on every getUrl
 * call from KwaiGameConstant's host fields and test flags. Flipping a flag at runtime therefore
 * changes the host of later requests. USER and GAME follow isUserTest, PAY follows isPayTest, and
 * PAY_GATEWAY asks CommonConfigManager.isTestEnv.
 */
package com.kwai.common.internal.net;

import com.kwai.common.KwaiGameConstant;

/**
 * The servers a request interface names in its GET/POST annotation. Each base URL is read from
 * KwaiGameConstant's host fields and test flags when the request is built.
 */
public enum KwaiHttpHost {
    /** The user API: the API host plus "/game", as KwaiGameConstant.getUserHost builds it. */
    USER {
        @Override
        public String getUrl() {
            return (KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_TEST : KwaiGameConstant.HOST_ONLINE) + "/game";
        }
    },
    /** The API host itself. */
    GAME {
        @Override
        public String getUrl() {
            return KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_TEST : KwaiGameConstant.HOST_ONLINE;
        }
    },
    /**
     * Its test host is its own, but online it shares HOST_ONLINE with GAME, so with isUserTest
     * false both give the same URL.
     */
    GAME_NOTICE {
        @Override
        public String getUrl() {
            return KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_GAME_NOTICE_TEST : KwaiGameConstant.HOST_ONLINE;
        }
    },
    /**
     * Follows isPayTest alone, so the pay server can be on test while the user server is online.
     */
    PAY {
        @Override
        public String getUrl() {
            return KwaiGameConstant.isPayTest ? KwaiGameConstant.HOST_PAY_TEST : KwaiGameConstant.HOST_PAY_ONLINE;
        }
    },
    /** The gateway (cashier) pay server, chosen as PayConstant.getPayHost chooses it. */
    PAY_GATEWAY {
        @Override
        public String getUrl() {
            return com.kwai.common.internal.config.CommonConfigManager.isTestEnv() ? KwaiGameConstant.HOST_PAY_GATEWAY_TEST : KwaiGameConstant.HOST_PAY_GATEWAY_ONLINE;
        }
    },
    BLACK_TAG {
        @Override
        public String getUrl() {
            return KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_BLACK_TAG_TEST : KwaiGameConstant.HOST_BLACK_TAG_ONLINE;
        }
    };

    /** Base URL without a trailing slash; the annotation's path (starting with "/") follows it. */
    public abstract String getUrl();
}
