/*
 * Declares the two gateway endpoints as annotated interface methods, which KwaiHttp.create turns
 * into calls to the USER host. Each @Param value is sent under its given name, and Gateway
 * subscribes to the describer that is returned.
 */
package com.kwai.common.gateway.request;

import com.kwai.common.gateway.bean.KwaiGatewayServerListInfo;
import com.kwai.common.gateway.bean.KwaiGatewayZoneInfo;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;

/** The game gateway: the player's zone, and a zone's server list. Answers are {code (0 = ok), msg, data}. */
public interface GatewayRequest {

    @GET(host = KwaiHttpHost.USER, path = "/gateway/zone")
    KwaiHttp.KwaiHttpDescriber<KwaiGatewayZoneInfo> getGameZone(
            @Param("app_id") String appId,
            @Param("device_id") String deviceId,
            @Param("app_version") String appVersion
    );

    /**
     * zone_id is sent as a number, typically the id that a zone lookup returned.
     */
    @GET(host = KwaiHttpHost.USER, path = "/gateway/server_list")
    KwaiHttp.KwaiHttpDescriber<KwaiGatewayServerListInfo> getServerList(
            @Param("app_id") String appId,
            @Param("device_id") String deviceId,
            @Param("zone_id") long zoneId
    );
}
