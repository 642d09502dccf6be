/*
 * One implementation per launcher kind; KwaiHomeBadger treats any exception from executeBadge as a
 * failed apply.
 */
package com.velbeno.gifshow.push.badge

import android.content.Context

/**
 * Sets the number shown on the app's launcher icon, for one kind of launcher.
 */
interface Badger {
    fun executeBadge(context: Context, badgeCount: Int)
}
