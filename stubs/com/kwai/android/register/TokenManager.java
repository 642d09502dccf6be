// Stand-in for the Kwai push SDK (ZT push): keeps each channel's token and hands a new one to the
// app's token listener. A token equal to the one kept is not handed on again unless the upload
// ignores that restriction; reset() forgets the kept tokens.
package com.kwai.android.register;

import android.text.TextUtils;

import com.kwai.android.common.bean.Channel;
import com.kwai.android.common.utils.PushLogcat;

import java.util.EnumMap;
import java.util.Map;

public final class TokenManager {
    public interface TokenListener {
        void onToken(Channel channel, String token);
    }

    private static final Map<Channel, String> TOKENS = new EnumMap<>(Channel.class);
    private static volatile TokenListener sListener;

    private TokenManager() {
    }

    public static void setTokenListener(TokenListener listener) {
        sListener = listener;
    }

    public static synchronized void reset() {
        TOKENS.clear();
    }

    public static void uploadToken(Channel channel, String token, boolean ignoreRestrict) {
        if (TextUtils.isEmpty(token)) {
            PushLogcat.e("KwaiPushSDK", "empty token from " + channel);
            return;
        }
        synchronized (TokenManager.class) {
            if (!ignoreRestrict && token.equals(TOKENS.get(channel))) {
                return;
            }
            TOKENS.put(channel, token);
        }
        TokenListener listener = sListener;
        if (listener != null) {
            listener.onToken(channel, token);
        }
    }
}
