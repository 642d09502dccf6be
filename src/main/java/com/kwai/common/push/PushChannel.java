/*
 * Fixed list of push channels with numeric type codes; parsePushChannel turns a channel name
 * string back into a constant.
 */
package com.kwai.common.push;

/**
 * The push channels a token can come from. mType is the number the push server files the
 * channel's token under when tokens are reported.
 */
public enum PushChannel {
    UNKNOWN(0),
    XIAOMI(1),
    HUAWEI(2),
    OPPO(3),
    VIVO(4),
    MEIZU(5),
    GETUI(6),
    FIREBASE(7),
    KWAI(8);

    public final int mType;

    PushChannel(int type) {
        mType = type;
    }

    /**
     * The channel of the given name, ignoring case; a name no channel has gives UNKNOWN.
     */
    public static PushChannel parsePushChannel(String name) {
        if (name != null) {
            for (PushChannel channel : values()) {
                // The input is trimmed and compared case-insensitively, so " huawei " gives HUAWEI
                // (mType 2); null, empty or unknown names fall through to UNKNOWN (0).
                if (channel.name().equalsIgnoreCase(name.trim())) {
                    return channel;
                }
            }
        }
        return UNKNOWN;
    }
}
