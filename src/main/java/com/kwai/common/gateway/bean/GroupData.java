/*
 * Typed group of servers with an id, a name and its server list; GatewayServerListData gives it
 * the raw JSON of its node minus the server list.
 */
package com.kwai.common.gateway.bean;

import com.kwai.common.internal.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分组
 *
 */
public class GroupData extends ExtData {
    /**
     * One key drives both the Gson field mapping below and the node left out of the group's raw
     * text.
     */
    public static final String FILTER_NAME = "serverList";

    private int groupId;
    private String groupName;
    @SerializedName(FILTER_NAME)
    private List<ServerData> serverDatas;

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<ServerData> getServerDatas() {
        return serverDatas;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
