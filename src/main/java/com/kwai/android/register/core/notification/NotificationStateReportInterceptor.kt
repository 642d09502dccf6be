/*
 * Reports whether a shown push actually reached the user. A disabled app-wide notification switch
 * is reported as failure code 3, and a disabled or missing channel as code 4. Otherwise the status
 * bar is searched for the chain's notificationId, giving success or code 7. The checks run in that
 * order, and only the first one that fails is reported. chain.proceed() is called in every case,
 * so reporting never stops the chain.
 */
package com.kwai.android.register.core.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import com.kwai.android.common.intercept.Interceptor
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.pushlog.PushLogger

/**
 * 通知状态机上报
 */
class NotificationStateReportInterceptor: Interceptor<NotificationChain> {
  override fun intercept(chain: NotificationChain) {
    PushLogcat.i("KwaiPushSDK", "push process notification report state interceptor run...channel:${chain.channel} id:${chain.pushData.pushId}")

    // 通知总开关检测
    if (isNotificationSwitchOff(chain.context)){
      PushLogcat.e("KwaiPushSDK", "notification switcher is off, channel:${chain.channel} id:${chain.pushData.pushId}")
      PushLogger.getActionEvent().onShowNotifyFailed(chain.channel, chain.pushData, "notification switch off", 3)
    } else if (isChannelSwitchOff(chain)){
      // Channel开关检测
      PushLogcat.e("KwaiPushSDK", "notification channel switcher is off, channel:${chain.channel} id:${chain.pushData.pushId}")
      PushLogger.getActionEvent().onShowNotifyFailed(chain.channel, chain.pushData, "channel switch off", 4)
    } else {
      // 状态栏监测
      detectNotificationOnStatusBar(chain)
    }

    chain.proceed()
  }

  /**
   * On API M and later, only the id is compared against active notifications, not the tag. Before
   * M, success is reported without any check. An exception is logged as an internal error, and no
   * show result is reported.
   */
  private fun detectNotificationOnStatusBar(chain: NotificationChain) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val manager = chain.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The first match reports success and returns, so at most one result is sent.
        for (sbn in manager.activeNotifications) {
          if (sbn.id == chain.notificationId) {
            PushLogger.getActionEvent().onShowNotifySuccess(chain.channel, chain.pushData)
            return
          }
        }

        PushLogcat.e("KwaiPushSDK", "undetected on status bar channel:${chain.channel} id:${chain.pushData.pushId}")
        PushLogger.getActionEvent().onShowNotifyFailed(chain.channel, chain.pushData, "undetected on status bar", 7)

      } else {
        PushLogger.getActionEvent().onShowNotifySuccess(chain.channel, chain.pushData)
      }

    } catch (e: Exception){
      PushLogcat.e("KwaiPushSDK", "detectNotificationOnStatusBar has error", e)
      PushLogger.getInternalEvent().logSdkInternalError("tag_error_system_manager", "detectNotificationOnStatusBar has error", e)
    }
  }

  /******** 开关状态 ********/
  private fun isNotificationSwitchOff(context: Context): Boolean{
    // If the query throws, notifications are treated as enabled, so the error is logged internally
    // instead of being reported as code 3.
    val notificationSwitchEnable:Boolean
    try {
      val compat = NotificationManagerCompat.from(context)
      notificationSwitchEnable = compat.areNotificationsEnabled()
    } catch (e: Exception) {
      PushLogcat.e("KwaiPushSDK", "isNotificationSwitchOff has error", e)
      PushLogger.getInternalEvent().logSdkInternalError("tag_error_system_manager", "isNotificationSwitchOff has error", e)
      // default enable
      return false
    }
    return !notificationSwitchEnable
  }

  /**
   * Builds the notification to read the channel id actually set on it, which includes the
   * default-channel fallback from the show step. A missing channel, IMPORTANCE_NONE or
   * IMPORTANCE_UNSPECIFIED counts as off. Below API O, or on any exception such as a null builder,
   * it returns false.
   */
  private fun isChannelSwitchOff(chain: NotificationChain): Boolean{
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val nb = chain.notificationBuilder!!
        val notification = nb.build()
        val nmc = NotificationManagerCompat.from(chain.context)
        val channel = nmc.getNotificationChannel(notification.channelId)
        return if (channel == null) {
          true
        } else {
          channel.importance == NotificationManager.IMPORTANCE_NONE || channel.importance == NotificationManager.IMPORTANCE_UNSPECIFIED
        }
      }
    } catch (e: Exception){
      PushLogcat.e("KwaiPushSDK", "isChannelSwitchOff has error", e)
      PushLogger.getInternalEvent().logSdkInternalError("tag_error_system_manager", "isChannelSwitchOff has error", e)
    }
    return false

  }
}
