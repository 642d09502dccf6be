// Stand-in for the Kwai push SDK (ZT push): helpers on payloads. A payload names its kind in
// "type": "push" (a notification), "command" (an instruction to the SDK); a payload without
// "type" but with "title" is the old notification protocol.
@file:JvmName("PushExt")

package com.kwai.android.common.ext

import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/** Hides all but the first and last four characters of a token in log lines. */
fun String?.toUndercover(): String {
    if (this == null) return "null"
    if (length <= 8) return "*".repeat(length)
    return take(4) + "*".repeat(length - 8) + takeLast(4)
}

fun String.toJson(): JSONObject = JSONObject(this)

fun JSONObject.isPushDataType(): Boolean = optString("type") == "push"

fun JSONObject.isCommandDataType(): Boolean = optString("type") == "command"

fun JSONObject.isOldDataProtocol(): Boolean = !has("type") && has("title")

fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post(block)
    }
}
