/*
 * Reports badge-count results to the Azeroth stat logger, at most one success event and one
 * failure event per process, since each public method clears its own first-time flag before
 * logging. Both events carry a JSON string from createLoggerData with the device maker, model,
 * Android release, home-launcher package and badger class name, plus a stack trace for failures.
 * The launcher package is looked up through PackageManager and kept in a field, so later events
 * reuse it.
 */
package com.velbeno.gifshow.push.badge.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import com.google.gson.JsonObject
import com.kwai.middleware.azeroth.Azeroth
import com.kwai.middleware.azeroth.logger.CommonParams
import com.kwai.middleware.azeroth.logger.CustomStatEvent
import com.velbeno.gifshow.push.badge.Badger

internal object BadgerLogger {

    private const val SDK_NAME = "push_badge"

    /**
     * Empty means not resolved yet, so getLauncherName repeats the lookup on each call until a
     * package name is found.
     */
    private var sLauncherName: String = ""

    /**
     * Stays true until the first failure is logged; after that onApplyFailed does nothing, so a
     * second failure with a different throwable is not reported.
     */
    private var sFirstAppliedFailed = true

    private var sFirstAppliedSuccess = true


    fun onApplySuccess(context: Context, badge: Badger?) {
        if (sFirstAppliedSuccess) {
            // The flag is cleared before the event is built, so no second attempt is made even if
            // building or logging the event throws.
            sFirstAppliedSuccess = false
            Azeroth.get().logger.addCustomStatEvent(
                CustomStatEvent.builder()
                    .commonParams(
                        CommonParams.builder()
                            .sdkName(SDK_NAME)
                            .sampleRatio(1f)
                            .build()
                    )
                    .key("badge_count_apply_success")
                    .value(createLoggerData(context, badge))
                    .build()
            )
        }
    }

    fun onApplyFailed(context: Context, badge: Badger?, throwable: Throwable?) {
        if (sFirstAppliedFailed) {
            sFirstAppliedFailed = false
            Azeroth.get().logger.addCustomStatEvent(
                CustomStatEvent.builder()
                    .commonParams(
                        CommonParams.builder()
                            .sdkName(SDK_NAME)
                            .sampleRatio(1f)
                            .build()
                    )
                    .key("badge_count_apply_fail")
                    .value(createLoggerData(context, badge, throwable))
                    .build()
            )
        }
    }

    private fun createLoggerData(
        context: Context,
        badger: Badger?,
        throwable: Throwable? = null,
    ): String {
        val json = JsonObject()
        json.addProperty("MANUFACTURER", Build.MANUFACTURER)
        json.addProperty("SystemMode", Build.MODEL)
        json.addProperty("LauncherName", getLauncherName(context))
        // Only the simple class name of the badger is recorded, or an empty string when it is
        // null.
        json.addProperty("Badger", badger?.javaClass?.simpleName ?: "")
        json.addProperty("RELEASE", "Android_${Build.VERSION.RELEASE}")
        throwable?.let {
            json.addProperty("exception", Log.getStackTraceString(it))
        }
        return json.toString()
    }

    private fun getLauncherName(context: Context): String {
        if (sLauncherName.isEmpty()) {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
            }
            val resolveInfo = try {
                context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            } catch (e: Exception) {
                // Any lookup error gives null and leaves the cached name empty, so the next event
                // tries the lookup again.
                null
            }
            resolveInfo?.activityInfo?.let {
                sLauncherName = it.packageName
            }
        }
        return sLauncherName
    }

}
