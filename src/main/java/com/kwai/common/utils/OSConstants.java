/*
 * Constants PendingIntentHelper uses to add mutability flags from API 31.
 */
package com.kwai.common.utils;

public class OSConstants {

    public static int PENDINGINTENT_FLAG_MUTABLE =  1 << 25; //33554432
    public static int SDK_VERSION_S = 31;
}
