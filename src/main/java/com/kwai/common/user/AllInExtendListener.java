package com.kwai.common.user;

/** Receives the answer of a channel-specific extend call (IUserV2.gameExtend). */
public interface AllInExtendListener {
}
