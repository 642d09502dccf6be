/*
 * Receives Huawei HMS callbacks and routes them into the push SDK: new tokens go to TokenManager,
 * token errors go to the internal error log, and data messages go to Processor as either a
 * notification or a command. Each callback runs its work inside requirePushInit, and message
 * handling is moved onto the UI thread before the payload is checked. Unreadable or unrecognized
 * payloads are reported through onParseDataMsgFailed and are not thrown.
 */
package com.velbeno.gifshow.push.huawei

import android.text.TextUtils

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.ext.isCommandDataType
import com.kwai.android.common.ext.isOldDataProtocol
import com.kwai.android.common.ext.isPushDataType
import com.kwai.android.common.ext.runOnUiThread
import com.kwai.android.common.ext.toJson
import com.kwai.android.common.ext.toUndercover
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.common.utils.requirePushInit
import com.kwai.android.pushlog.PushLogger
import com.kwai.android.register.Processor
import com.kwai.android.register.TokenManager

class HuaweiPushMessageService : HmsMessageService() {
    override fun onNewToken(token: String?) {
        requirePushInit {
            PushLogcat.i("KwaiPushSDK", "HuaweiPushMessageService onNewToken call token:${token.toUndercover()}")
            // The current ignoreRestrict value applies to this one upload only, because it is
            // reset right after, so a flag set elsewhere covers just the next token.
            TokenManager.uploadToken(Channel.HUAWEI, token, ignoreRestrict)
            ignoreRestrict = false
        }
    }

    override fun onTokenError(e: Exception) {
        requirePushInit {
            PushLogcat.e("KwaiPushSDK", "HuaweiPushMessageService on token error", e)
            PushLogger.internalEvent.logSdkInternalError(
                "tag_error_token",
                "HuaweiPushMessageService on token error",
                e,
                "channel" to Channel.HUAWEI.name
            )
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        requirePushInit {
            runOnUiThread {
                if (remoteMessage == null) {
                    PushLogcat.e("KwaiPushSDK", "message passthrough remoteMessage is null!")
                    return@runOnUiThread
                }
                // An empty data string is reported as a parse failure with a made-up
                // NullPointerException, and then handling stops.
                if (TextUtils.isEmpty(remoteMessage.data)) {
                    PushLogcat.i("KwaiPushSDK", "message passthrough received message data is empty!")
                    //统计是否存在parse失败的情况
                    PushLogger.actionEvent.onParseDataMsgFailed(
                        null,
                        NullPointerException("message passthrough received message data is empty!"),
                        Channel.HUAWEI
                    )
                    PushLogcat.e("KwaiPushSDK", "message passthrough received remoteMessage.data is null!")
                    return@runOnUiThread
                }
                try {
                    val jsonObject = remoteMessage.data.toJson()
                    // The checks run in this order, so a payload that matches both the push and
                    // command types is shown as a notification and never processed as a command.
                    // Old-protocol payloads are also shown as notifications.
                    if (jsonObject.isPushDataType()) {
                        Processor.showNotification(remoteMessage.data, Channel.HUAWEI)
                    } else if (jsonObject.isCommandDataType()) {
                        Processor.commandProcess(remoteMessage.data, Channel.HUAWEI)
                    } else if (jsonObject.isOldDataProtocol()) {
                        Processor.showNotification(remoteMessage.data, Channel.HUAWEI)
                    } else {
                        // Valid JSON that matches none of the three checks is reported as a parse
                        // failure with this exception.
                        val exception = IllegalStateException("deserialize protocol not recognized!")
                        PushLogger.actionEvent.onParseDataMsgFailed(remoteMessage.data, exception, Channel.HUAWEI)
                        PushLogcat.e("KwaiPushSDK", "deserialize protocol not recognized! channel:${Channel.HUAWEI} json: ${remoteMessage.data}", exception)
                    }
                } catch (e: Exception) {
                    // This catches errors from toJson as well as from the Processor calls, so a
                    // malformed string and a processing failure are both logged as parse failures.
                    PushLogger.actionEvent.onParseDataMsgFailed(remoteMessage.data, e, Channel.HUAWEI)
                    PushLogcat.e("KwaiPushSDK", "deserialize protocol error! channel:${Channel.HUAWEI} json: ${remoteMessage.data}", e)
                }
            }
        }
    }

    companion object {
        /**
         * Public and volatile, so a value set on one thread is seen by onNewToken, which reads it
         * and then clears it.
         */
        @Volatile
        var ignoreRestrict:Boolean = false
    }

}
