/*
 * Callback that receives the count of unread customer-service messages.
 */
package com.kwai.opensdk.kwaigame.client.listener;

public interface IServiceMessageCountListener {

    /**
     * count 客服消息未读数目
     */
    void onMessageCountArrived(int count);
}
