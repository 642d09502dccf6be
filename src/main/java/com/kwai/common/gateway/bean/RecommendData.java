/*
 * Typed fields for the recommended server: its id and name, plus the group id that ties it to a
 * group of the list.
 */
package com.kwai.common.gateway.bean;

/**
 * 推荐服务器: the server the gateway recommends in the list's "recommend". Keys without a field stay
 * readable through getExtObj on the raw slice GatewayServerListData gives it.
 */
public class RecommendData extends ExtData {
    private long serverId;
    private String serverName;
    private int groupId;
}
