/*
 * Activity with no UI of its own that reads the push payload from its launching intent, passes it
 * to Processor.clickNotification under the HUAWEI channel, and then finishes itself. The work runs
 * inside requirePushInit, and errors are logged through PushLogger rather than rethrown.
 */
package com.velbeno.gifshow.push.huawei

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.kwai.android.common.bean.ActivityChannelProvider
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.common.utils.requirePushInit
import com.kwai.android.pushlog.PushLogger
import com.kwai.android.register.Processor
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

class HuaweiPushActivity : Activity(), ActivityChannelProvider {
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // The extra is set before super.onCreate runs, and any failure here is ignored so the
            // activity still starts.
            intent?.putExtra("kwai_add_stack_list", false)
        } catch (ignored: Throwable) {
        }
        try {
            super.onCreate(savedInstanceState)
            requirePushInit {
                try {
                    doJump(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Only exceptions that escape doJump reach here, because doJump already
                    // reports failures from clickNotification as parse failures.
                    PushLogger.internalEvent.logSdkInternalError(
                        "tag_error_intent_data",
                        "intent extra add",
                        e,
                        "channel" to Channel.HUAWEI.name
                    )
                } finally {
                    try {
                        //直接关闭页面
                        finish()
                    } catch (ignored: Exception) {
                    }
                }
            }
        } catch (ignored: Exception) {
            // If super.onCreate or requirePushInit throws, the activity closes without handling
            // the payload.
            finish()
        }
    }

    private fun doJump(intent: Intent?) {
        if (intent == null) {
            PushLogcat.e("KwaiPushSDK", "Intent is null.")
            return
        }
        val json = intent.getStringExtra(KEY_PUSH_CONTENT)
        // A missing or empty push_content extra is only logged, and no click is processed.
        if (json.isNullOrEmpty()) {
            PushLogcat.e("KwaiPushSDK", "Can not get huawei push data.")
            return
        }
        try {
            Processor.clickNotification(json, Channel.HUAWEI)
        } catch (error: Throwable) {
            PushLogger.actionEvent.onParseDataMsgFailed(json, error, Channel.HUAWEI)
        }
    }

    override val channel: Channel
        get() = Channel.HUAWEI

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        PushAutoTrackHelper.onNewIntent(this, intent)
    }

    companion object {
        private const val KEY_PUSH_CONTENT = "push_content"
    }
}
