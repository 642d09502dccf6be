/*
 * Looks up the Kanas agent from the CommonConfig singleton on every call; nothing is cached here.
 */
package com.kwai.sdk.allin.log;

import com.kwai.common.internal.config.CommonConfig;

/** The game's role data (user, server, zone) that Kanas records carry. */
class ConfigKanas {

    static CommonConfig.Agent getAgent() {
        return CommonConfig.getInstance().getKanasAgent();
    }
}
