/*
 * Typed fields for one server: its numeric id, its display name, and its status kept as the
 * gateway's string.
 */
package com.kwai.common.gateway.bean;

/**
 * 服务器: one entry of a group's serverList. Keys without a field stay readable through getExtObj
 * on the raw slice GatewayServerListData gives it.
 */
public class ServerData extends ExtData {
    private long serverId;
    private String serverName;
    private String status;
}
