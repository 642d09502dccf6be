package com.kwai.opensdk.kwaigame.client.listener;

import android.app.Activity;

/**
 * 客服回调
 */
public interface ICustomerServiceListener {

    /**
     * 事件
     */
    Object event(String command, Object... params);

    /**
     * 游戏是否支持内嵌的客服功能
     *
     * @return true 打开内嵌的h5 客服界面
     * False  客服功能拉起快手APP或者其他
     */
    boolean isSupportCustomServicePage();

    /**
     * 显示内嵌h5的客服页面
     */
    boolean showCustomServicePage(Activity act);
}
