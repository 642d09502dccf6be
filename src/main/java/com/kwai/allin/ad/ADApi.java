/*
 * Keeps the ad channels, the position-to-type table and the per-type screen placements in one
 * singleton, and drives each ad through load, cache and show. load picks the current channel's
 * Param and asks AdNetwork for the placement. On success it wraps the ad in an ADHandler and puts
 * it into ADPreloadManager, and showAD later takes it out by position and shows it with the
 * Position chosen for its type. The maps are guarded by the instance lock, while network calls and
 * listener callbacks run outside it.
 */
package com.kwai.allin.ad;

import android.app.Activity;

import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.standin.ad.AdNetwork;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's ad mediation: the channels the game added (with their app id, key and placement ids),
 * the game's ad positions and their types, where each ad type is placed, and the loaded ads. Ads
 * are loaded and shown through the default channel (the first one added, or the one switched to).
 */
public class ADApi {
    private static final String TAG = "ADApi";

    /**
     * Type codes passed to load and show; Param.placementId and positionOf branch on them, and
     * only reward video loads with the network's reward flag set.
     */
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_INTERACT = 1;
    public static final int AD_TYPE_SPLASH = 2;
    public static final int AD_TYPE_REWARD_VIDEO = 4;
    public static final int AD_TYPE_FEED = 5;

    /** No channel has been added, so nothing can load. */
    public static final int CODE_NO_CHANNEL = -1;
    /** showAD for a position with no loaded ad. */
    public static final int CODE_NOT_LOADED = -2;

    /**
     * Created eagerly; its monitor is the lock shared by getSupportChannel, the synchronized
     * methods and the synchronized blocks in the callbacks.
     */
    private static final ADApi API = new ADApi();

    /**
     * Keyed by channel name; insertion order makes getSupportChannel list channels in the order
     * added, and re-adding a channel keeps its first slot.
     */
    private final Map<String, Param> params = new LinkedHashMap<>();
    /**
     * Position name to ad type, filled by registerPosition or, the first time a position is
     * loaded, by load itself.
     */
    private final Map<String, Integer> positions = new HashMap<>();
    /**
     * Placement per ad type; positionOf falls back to the channel's banner position, then to a
     * default Position.
     */
    private final Map<Integer, Position> adPositions = new HashMap<>();
    /**
     * At most one shown ad per type: a newly shown ad replaces and closes the previous one, and
     * onClosed removes an entry only if it is still the same handler.
     */
    private final Map<Integer, ADHandler> showing = new HashMap<>();
    /**
     * Copy-on-write so onPaid can iterate without locking while listeners are added from other
     * threads.
     */
    private final List<AdValueListener> valueListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first addParams, then the first channel ever added unless setDefault changes
     * it.
     */
    private String defaultChannel;
    private boolean textureView;
    /**
     * Position loaded by the hot-start splash; null means the foreground listener has not been
     * registered yet.
     */
    private String hotStartPosition;
    /**
     * Set on going to the background and cleared when the splash starts, so a splash follows only
     * a real background-to-foreground switch.
     */
    private boolean wentBackground;
    /**
     * Written without the lock by loadAdByType and showAD; showSplash reuses it as the receiver of
     * the splash's events.
     */
    private OnADSceneListener lastListener;

    private ADApi() {
    }

    public static ADApi getApi() {
        return API;
    }

    /** The channels the game added, each with its app id, in the order they were added. */
    public static Map<String, String> getSupportChannel() {
        // The instance lock keeps a concurrent addParams from changing the map mid-iteration, and
        // the fresh copy is what callers get.
        Map<String, String> channels = new LinkedHashMap<>();
        synchronized (API) {
            for (Param param : API.params.values()) {
                channels.put(param.channel, param.appId);
            }
        }
        return channels;
    }

    public void addAdValueListener(AdValueListener listener) {
        valueListeners.add(listener);
    }

    /** Adds (or replaces) each channel's account and registers its app with the network. */
    public synchronized void addParams(List<Param> list) {
        // A channel added twice replaces its earlier Param and registers with AdNetwork again; the
        // default channel stays as it was.
        for (Param param : list) {
            params.put(param.channel, param);
            AdNetwork.register(param.appId, param.appKey);
            if (defaultChannel == null) {
                defaultChannel = param.channel;
            }
        }
    }

    /** Loads and shows through this channel from now on; a channel never added is refused. */
    public synchronized void setDefault(String channel) {
        // Keeps defaultChannel pointing only at a channel in params, so currentParam returns null
        // only before any addParams.
        if (!params.containsKey(channel)) {
            Flog.e(TAG, "setDefault: no such channel: " + channel);
            return;
        }
        defaultChannel = channel;
    }

    public synchronized void registerPosition(String position, int adType) {
        positions.put(position, adType);
    }

    public synchronized void setADPosition(int adType, Position position) {
        adPositions.put(adType, position);
    }

    public synchronized void useTextureView(boolean use) {
        textureView = use;
    }

    /**
     * Synchronized because it reads two fields that addParams and setDefault change.
     */
    private synchronized Param currentParam() {
        return defaultChannel == null ? null : params.get(defaultChannel);
    }

    private String currentChannel() {
        Param param = currentParam();
        // An empty string when no channel is set, so reports and callbacks always get a non-null
        // channel.
        return param == null ? "" : param.channel;
    }

    /** Loads an ad of a type for a position; the result comes through onAdLoad. */
    public void loadAdByType(String position, int adType, Map<String, Object> extra, OnADSceneListener listener) {
        // Stored before loading so the hot-start splash reports to this listener even if this load
        // fails.
        lastListener = listener;
        load(position, adType, listener);
    }

    private void load(final String position, final int adType, final OnADSceneListener listener) {
        // Resolved once; the callbacks below keep using this Param even if the default channel
        // changes while the network loads.
        final Param param = currentParam();
        if (param == null) {
            // Without a channel the listener is told synchronously, with an empty channel name and
            // no handler, and nothing is cached.
            listener.onAdLoad("", position, CODE_NO_CHANNEL, "no ad channel added", null);
            return;
        }
        synchronized (this) {
            // Only the first type seen for a position is recorded, so a later load with another
            // type leaves the earlier entry.
            if (!positions.containsKey(position)) {
                positions.put(position, adType);
            }
        }
        // Banner, interact and reward video use the channel's ids, other types the position
        // string; e.g. a splash load for position "hot" asks for placement "hot".
        AdNetwork.load(param.appId, param.placementId(adType, position), adType == AD_TYPE_REWARD_VIDEO, new AdNetwork.LoadListener() {
            @Override
            public void onLoaded(AdNetwork.Ad ad) {
                ADHandler handler = new ADHandler(param.channel, position, adType, ad);
                // Cached before the listener hears of success, so a showAD made from onAdLoad
                // finds it.
                ADPreloadManager.add(handler);
                listener.onAdLoad(param.channel, position, 0, "success", handler);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onAdLoad(param.channel, position, code, msg, null);
            }
        });
    }

    private synchronized Position positionOf(ADHandler handler) {
        // Lookup order: the type's Position from setADPosition, then for banners the loading
        // channel's bannerPosition, then a new default Position (bottom centre, size 0).
        Position position = adPositions.get(handler.adType);
        if (position == null && handler.adType == AD_TYPE_BANNER) {
            Param param = params.get(handler.channel);
            position = param == null ? null : param.bannerPosition;
        }
        return position == null ? new Position() : position;
    }

    /** Shows the oldest loaded ad of a position on the activity. */
    public void showAD(Activity activity, final String position, final String scene, final OnADSceneListener listener) {
        lastListener = listener;
        // Removed from the cache before showing, so one loaded ad is shown at most once even when
        // the show fails.
        final ADHandler handler = ADPreloadManager.take(position);
        if (handler == null) {
            // With no handler naming a channel, the failure reports the current channel.
            listener.onAdCompletion(currentChannel(), CODE_NOT_LOADED, "no ad loaded for position " + position);
            return;
        }
        Position place = positionOf(handler);
        // Feed ads use the feed size pair, all others the plain pair; e.g. with expertFeedWidth
        // 600 and expertWidth 320 a feed ad is asked for 600 wide.
        boolean feed = handler.adType == AD_TYPE_FEED;
        handler.ad.show(activity, place.gravity, feed ? place.expertFeedWidth : place.expertWidth,
                feed ? place.expertFeedHeight : place.expertHeight, textureView, new AdNetwork.ShowListener() {
                    @Override
                    public void onShown(AdNetwork.Ad ad) {
                        ADHandler replaced;
                        // Swapped under the lock but the replaced ad is closed outside it, so the
                        // network's close never runs while the maps are locked.
                        synchronized (ADApi.this) {
                            replaced = showing.put(handler.adType, handler);
                        }
                        if (replaced != null) {
                            replaced.ad.close();
                        }
                        listener.onAdShow(handler.channel, position);
                    }

                    @Override
                    public void onShowFailed(int code, String msg) {
                        listener.onAdCompletion(handler.channel, code, msg);
                    }

                    @Override
                    public void onPaid(AdNetwork.Ad ad, long valueMicros) {
                        // A fresh map per event, with the position as slotId and the micros value
                        // as an unchanged decimal string.
                        Map<String, String> event = new HashMap<>();
                        event.put("channel", handler.channel);
                        event.put("slotId", position);
                        event.put("adType", String.valueOf(handler.adType));
                        event.put("scene", scene);
                        event.put("valueMicros", String.valueOf(valueMicros));
                        for (AdValueListener valueListener : valueListeners) {
                            valueListener.onPaidEvent(event);
                        }
                    }

                    @Override
                    public void onClosed(AdNetwork.Ad ad, boolean rewarded) {
                        synchronized (ADApi.this) {
                            // Identity check: if a newer ad of this type has already replaced this
                            // one, its entry is kept.
                            if (showing.get(handler.adType) == handler) {
                                showing.remove(handler.adType);
                            }
                        }
                        // A rewarded close reports completion with code 0 and then the reward,
                        // both before onAdClose.
                        if (rewarded) {
                            listener.onAdCompletion(handler.channel, 0, "completed");
                            listener.onAdReward(handler.channel, position, 0, scene);
                        }
                        listener.onAdClose(handler.channel, position);
                    }
                });
    }

    /** Closes the shown ad of a type, if one is shown. */
    public void hideAD(int adType) {
        ADHandler handler;
        synchronized (this) {
            // Read under the lock and closed outside it; the entry is removed later by the ad's
            // onClosed callback.
            handler = showing.get(adType);
        }
        if (handler != null) {
            handler.ad.close();
        }
    }

    public void reportADButtonShow(int adType, String scene, String position) {
        // The local map shadows the params field; the channel is the current one, or "" when none
        // is set.
        Map<String, String> params = new HashMap<>();
        params.put("channel", currentChannel());
        params.put("adType", String.valueOf(adType));
        params.put("scene", scene);
        params.put("position", position);
        SDKReport.report("allin_sdk_ad_button_show", params);
    }

    public void reportAdRewardComplete() {
        Map<String, String> params = new HashMap<>();
        params.put("channel", currentChannel());
        SDKReport.report("allin_sdk_ad_reward_complete", params);
    }

    /**
     * Shows a splash ad of this position each time the app comes back from the background,
     * reporting to the listener last given to a load or show.
     */
    public synchronized void enableHotStartSplash(String position) {
        // The foreground listener is registered only on the first call; later calls just change
        // the position it loads.
        if (hotStartPosition == null) {
            AppForegroundStatusManager.getInstance().registerForegroundChangeListener(new AppForegroundStatusManager.AppForegroundChangeListener() {
                @Override
                public void onForegroundChanged(boolean foreground, int appNum, long durationMs, Activity currentActivity) {
                    // A splash is tried only after a background switch and only once some load or
                    // show has supplied a listener.
                    if (!foreground) {
                        wentBackground = true;
                    } else if (wentBackground && lastListener != null) {
                        wentBackground = false;
                        showSplash(currentActivity);
                    }
                }
            });
        }
        hotStartPosition = position;
    }

    private void showSplash(final Activity activity) {
        // Both are read once, so the whole load-and-show uses the same position and listener even
        // if they change meanwhile.
        final String position = hotStartPosition;
        final OnADSceneListener listener = lastListener;
        load(position, AD_TYPE_SPLASH, new OnADSceneListener() {
            @Override
            public void onAdLoad(String channel, String slotId, int code, String msg, ADHandler adHandler) {
                // Only the load result is forwarded; on success showAD runs with scene
                // "hot_start", on the main activity when the callback gave none, and the show
                // events then reach the listener directly.
                listener.onAdLoad(channel, slotId, code, msg, adHandler);
                if (code == 0) {
                    showAD(activity != null ? activity : GlobalData.getMainActivity(), position, "hot_start", listener);
                }
            }

            // load only ever calls onAdLoad on this wrapper, so these stay empty.
            @Override
            public void onAdReward(String channel, String slotId, int code, String msg) {
            }

            @Override
            public void onAdCompletion(String channel, int code, String msg) {
            }

            @Override
            public void onAdShow(String channel, String slotId) {
            }

            @Override
            public void onAdClick(String channel, String slotId) {
            }

            @Override
            public void onAdClose(String channel, String slotId) {
            }
        });
    }
}
