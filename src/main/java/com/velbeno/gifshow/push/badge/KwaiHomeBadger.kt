/*
 * A stateless singleton: removeAppBadge just applies a count of 0, and applyBadgeCount reports the
 * outcome to BadgerLogger instead of throwing.
 */
package com.velbeno.gifshow.push.badge

import android.content.Context

import com.velbeno.gifshow.push.badge.util.BadgerLogger

/**
 * Applies a launcher icon badge count through the given badger; without one the launcher is not
 * supported. The first success and the first failure are reported through BadgerLogger.
 */
object KwaiHomeBadger {

    fun removeAppBadge(context: Context, badger: Badger?) {
        applyBadgeCount(context, 0, badger)
    }

    private fun applyBadgeCount(context: Context, count: Int, badger: Badger?) {
        if (badger == null) {
            // The failure is reported with a null badger alongside the exception.
            BadgerLogger.onApplyFailed(context, null, UnsupportedOperationException("no badger for this launcher"))
            return
        }
        try {
            badger.executeBadge(context, count)
            // Reached only when executeBadge returned normally; any Exception goes to the failure
            // report instead.
            BadgerLogger.onApplySuccess(context, badger)
        } catch (e: Exception) {
            BadgerLogger.onApplyFailed(context, badger, e)
        }
    }
}
