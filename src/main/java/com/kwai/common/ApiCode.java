/*
 * A constant's name must stay equal to its plugin's simple class name, so renaming either side
 * breaks the match.
 */
package com.kwai.common;

/** Names the SDK's optional APIs by the simple class name of the plugin that provides them. */
public class ApiCode {
    public enum plugin {
        AutoRenewal, KBox, SystemVideoRecordPlugin, GameVideoRecordPlugin, LiveRoomImpl, GameLiveApi, ShareImpl,
        ShareManager, AdImpl, PushImpl
    }
}
