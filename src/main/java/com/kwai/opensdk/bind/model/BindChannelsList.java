/*
 * Map-backed registry keyed by platform name, which keeps insertion order. addAll and remove
 * update the map, then notify the single optional listener, which sees the previous account rather
 * than the new one.
 */
package com.kwai.opensdk.bind.model;

import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts bound to the game account, one per platform ("ks", "wechat", "qq", "taptap",
 * "passport"). Each change is told to the listener with the account that was replaced or removed.
 */
public class BindChannelsList {
    public static final int MODIFY_ADD = 1;
    public static final int MODIFY_REMOVE = 2;

    /**
     * A LinkedHashMap keeps first-insertion order; replacing the account under a platform that is
     * already bound keeps its place.
     */
    private final Map<String, PlatformAccountBean> accounts = new LinkedHashMap<>();
    /**
     * Only one listener; setting another replaces it, and null turns notifications off.
     */
    private ListModifiedListener listener;

    public interface ListModifiedListener {
        void modified(PlatformAccountBean oldAccount, int modifyType);
    }

    public void setListModifiedListener(ListModifiedListener listener) {
        this.listener = listener;
    }

    public boolean contains(String platform) {
        return accounts.containsKey(platform);
    }

    public PlatformAccountBean get(String platform) {
        return accounts.get(platform);
    }

    public int size() {
        return accounts.size();
    }

    /** Adds each account under its platform, replacing the one bound there before; a null list adds nothing. */
    public void addAll(List<PlatformAccountBean> list) {
        if (list == null) {
            return;
        }
        for (PlatformAccountBean account : list) {
            // Null entries and accounts without a platform are skipped silently and not reported.
            if (account != null && account.getPlatform() != null) {
                // put returns the replaced account or null, so the first "qq" account reports
                // (null, MODIFY_ADD) and a rebind reports the old account.
                PlatformAccountBean old = accounts.put(account.getPlatform(), account);
                if (listener != null) {
                    listener.modified(old, MODIFY_ADD);
                }
            }
        }
    }

    public void remove(String platform) {
        PlatformAccountBean old = accounts.remove(platform);
        // Removing a platform that is not bound changes nothing and notifies no one, whereas
        // addAll reports even a first add.
        if (old != null && listener != null) {
            listener.modified(old, MODIFY_REMOVE);
        }
    }
}
