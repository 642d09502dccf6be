/*
 * A callback that delivers a status code together with the gifts it found; implementations must
 * cope with a null list.
 */
package com.kwai.common.user.gift;

import java.util.List;

/** Hears a gift activity's gifts (the list may be null). */
public interface KwaiGiftFetchListener {
    void giftResult(int code, List<KwaiGameGiftItem> gifts);
}
