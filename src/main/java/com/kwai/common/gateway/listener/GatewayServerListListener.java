package com.kwai.common.gateway.listener;

import com.kwai.common.gateway.bean.GatewayServerListData;

/**
 * <p>
 * 获取服务器列表监听
 */

public interface GatewayServerListListener {

    /**
     * 获取服务器列表成功
     *
     * @param data
     */
    void onSuccess(GatewayServerListData data);

    /**
     * 获取服务器列表失败
     *
     * @param code
     * @param msg
     * @param data
     */
    void onFail(int code, String msg, GatewayServerListData data);
}
