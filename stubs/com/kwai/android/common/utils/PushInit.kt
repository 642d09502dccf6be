// Stand-in for the Kwai push SDK (ZT push): work that needs the SDK waits until KwaiPush.initialize
// has run, then runs in the order it came.
@file:JvmName("PushInit")

package com.kwai.android.common.utils

private val pending = ArrayList<() -> Unit>()
private var ready = false

fun requirePushInit(block: () -> Unit) {
    synchronized(pending) {
        if (!ready) {
            pending.add(block)
            return
        }
    }
    block()
}

/** Called by KwaiPush.initialize: runs what waited for it. */
fun markPushInit() {
    val waiting: List<() -> Unit>
    synchronized(pending) {
        ready = true
        waiting = ArrayList(pending)
        pending.clear()
    }
    waiting.forEach { it() }
}
