package com.kwai.common.gateway.listener;

import com.kwai.common.gateway.bean.KwaiGatewayZoneInfo;

/**
 * <p>
 * 获取区服监听
 */
public interface KwaiGatewayZoneListener {

    /**
     * @param code     the gateway's code, 0 when the zone was found
     * @param zoneId   the player's zone, 0 when none
     * @param zoneName the zone's name, "" when none
     * @param info     the whole answer (its raw JSON in getOriginJSON)
     */
    void onResult(int code, long zoneId, String zoneName, KwaiGatewayZoneInfo info);
}
