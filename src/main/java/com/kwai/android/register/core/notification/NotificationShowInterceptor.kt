/*
 * Builds and posts a push notification as one step of a NotificationChain. It derives a
 * notification id from the push's show id and wraps a tap intent for
 * PassThroughFallToGroundActivity in a PendingIntent. It creates a builder when the chain has none
 * and drops the push when the builder's title or body is blank. Before posting, it registers a
 * channel for the builder's channel id and switches to "default_push_sdk_notify_channel" if that
 * channel still cannot be found. The chain's notificationId and notificationBuilder are written
 * here for later steps, and chain.proceed() is reached only after the notification is posted.
 */
package com.kwai.android.register.core.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.kwai.android.common.bean.PushData
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.pushlog.PushLogger
import com.kwai.android.register.core.notification.fall_ground.PassThroughFallToGroundActivity
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

/**
 * 通知展示
 */
class NotificationShowInterceptor: NotificationBuilderInterceptor() {
  override fun intercept(chain: NotificationChain) {
    PushLogcat.i("KwaiPushSDK", "push process notification show interceptor run...channel:${chain.channel} id:${chain.pushData.pushId}")

    val pushData = chain.pushData
    // The hash of showId is both the notification id and the PendingIntent request code. A
    // repeated showId therefore replaces the earlier notification, and with FLAG_UPDATE_CURRENT it
    // refreshes that intent's extras instead of adding a second entry.
    val notificationId = pushData.showId.hashCode()


    var intent = PassThroughFallToGroundActivity.createIntent(chain.context, pushData, chain.channel)
    PushAutoTrackHelper.hookIntentGetActivity(chain.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    val pendingIntent: PendingIntent = PendingIntent.getActivity(chain.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, chain.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    // Stored on the chain so a later step can find this notification on the status bar by the same
    // id.
    chain.notificationId = notificationId
    if (chain.notificationBuilder == null) {
      chain.notificationBuilder = createNotificationBuilder(chain)
    }

    // Returning here skips chain.proceed(), so the chain is not continued for a push with a blank
    // title or body.
    if (!checkTitleBodyLegally(chain, pushData)){
      return
    }

    val nb = chain.notificationBuilder!!
    nb.setContentIntent(pendingIntent)
    // Runs on every show, so the channel named by the builder is registered before its existence
    // is checked.
    createChannel(chain.context, nb)

    // Below API O, isChannelExist returns false, so the builder is always pointed at the default
    // channel id there.
    if (!isChannelExist(chain.context, nb)){
      PushLogcat.i("KwaiPushSDK", "push process notification show interceptor >> target channel not exist! channel id:${getChannelID(nb)}, we already try to create this channel, but it still not found for unknown reason!, we decided run downgrade procedure in channel id:default_push_sdk_notify_channel")
      nb.setChannelId("default_push_sdk_notify_channel")
    }

    val notification = nb.build()
    showNotification(chain.context, notification, notificationId)

    chain.proceed()
  }

  /******** 通知校验 ********/
  private fun checkTitleBodyLegally(chain: NotificationChain, pushData: PushData): Boolean {
    // Reads the builder's private mContentTitle and mContentText by reflection, so the check sees
    // the text that will actually be shown, including text set by earlier steps. If reflection
    // fails, it falls back to the raw push title and body. Both paths report cancel reason code 8.
    try {
      val builderClass = chain.notificationBuilder!!.javaClass
      val titleField = builderClass.getDeclaredField("mContentTitle")
      titleField.isAccessible = true
      val bodyField = builderClass.getDeclaredField("mContentText")
      bodyField.isAccessible = true

      val title:String? = titleField[chain.notificationBuilder!!]?.toString()
      val body:String? = bodyField[chain.notificationBuilder!!]?.toString()

      // A null field and a whitespace-only string both count as blank.
      if (title.isNullOrBlank() || body.isNullOrBlank()) {
        PushLogcat.i("KwaiPushSDK", "Notification object title or body is empty, notification will be not show")
        PushLogger.getActionEvent().onShowNotifyCancel(chain.channel, pushData, "notification object empty title or body", 8)
        return false
      }
      return true
    } catch (e: Exception){
      // 反射失败的兜底处理，这里只能判断提供的title和body，无法判断最终title和body
      if (pushData.title.isNullOrBlank() || pushData.body.isNullOrBlank()) {
        PushLogcat.i("KwaiPushSDK", "Notification data title or body is empty, notification will be not show")
        PushLogger.getActionEvent().onShowNotifyCancel(chain.channel, pushData, "notification data empty title or body", 8)
        return false
      }
      return true
    }
  }

  /******** Channel ********/
  private fun createChannel(context: Context, nb: NotificationCompat.Builder) {
    // Acts only on API O and later. The channel gets high importance, lights, vibration, badges,
    // public lockscreen visibility and a DND bypass request, plus bubbles on Q and later. Any
    // throwable, including a reflection failure in getChannelID, is printed and swallowed so the
    // show continues.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channelID = getChannelID(nb)
        val group = NotificationChannel(channelID, "推送通知", NotificationManager.IMPORTANCE_HIGH)
        group.enableLights(true)
        group.enableVibration(true)
        group.setShowBadge(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          group.setAllowBubbles(true)
        }
        group.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
        group.setBypassDnd(true)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.createNotificationChannel(group)
      }
    } catch (t: Throwable) {
      t.printStackTrace()
    }
  }

  private fun getChannelID(nb: NotificationCompat.Builder): String {
    // The channel id is read from the builder's private mChannelId field by reflection.
    val id = nb.javaClass.getDeclaredField("mChannelId")
    id.isAccessible = true
    return id.get(nb) as String
  }

  private fun isChannelExist(context: Context, nb: NotificationCompat.Builder): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channelID = getChannelID(nb)
      val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
      return mgr?.getNotificationChannel(channelID) != null
    }

    return false
  }

  /******** Showing ********/
  private fun showNotification(context: Context, notification: Notification, id: Int) {
    // notify posts or replaces the entry with this id, and the same id and notification are then
    // passed to the tracking hook.
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.notify(id, notification)
    // Sensors Data Plugin Code
    PushAutoTrackHelper.onNotify(notificationManager, id, notification)
  }
}
