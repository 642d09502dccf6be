/*
 * Passes game-side ad requests, each given as a JSONObject, to the ADApi singleton. Every public
 * method reads its fields with opt defaults (0, empty string or false), so missing keys never
 * throw and are forwarded as those defaults. Load and show requests share one GameAdListener built
 * in the constructor. The constructor also registers an ad-value listener that wraps each paid
 * event under "adValue" and sends it to AllinBridge as Ad/onPaidEvent. initAdConfig does position
 * registration and banner and feed layout in one pass, while the other methods each change one
 * setting.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.text.TextUtils;
import android.view.Gravity;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.AdValueListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBridge extends BaseBridge {
    /**
     * Built when the class loads, so the constructor, and with it the listener registration, runs
     * only once per class loader.
     */
    private static AdBridge INSTANCE = new AdBridge();
    public static final String TAG = AdBridge.class.getSimpleName();
    /**
     * Static but assigned in the constructor, which runs once; loadADByType and showAd both pass
     * this same instance.
     */
    private static GameAdListener gameadListener;


    private AdBridge() {
        super();
        Flog.d(TAG, "AdBridge construct>>>>>>>>>>>>>>>>>>>>>>>>>>");
        gameadListener = new GameAdListener();

        // Registered only here, so exactly one value listener is added to ADApi for the life of
        // the singleton.
        ADApi.getApi().addAdValueListener(new AdValueListener() {


            @Override
            public void onPaidEvent(Map<String, String> eventParams) {
                Flog.d(TAG, "当前广告价值：" + eventParams.toString());
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject innerobj = new JSONObject();
                    // Every entry is copied as a string value. If building the JSON throws, the
                    // event is still sent, with whatever the object holds at that point.
                    for (String key : eventParams.keySet()) {
                        innerobj.put(key, eventParams.get(key));
                    }
                    jsonObject.put("adValue", innerobj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AllinBridge.getInstance().sendAllinRequest("Ad", "onPaidEvent",
                        jsonObject);
            }
        });
    }

    /**
     * Maps 0 to bottom, 1 to center and 2 to top, all horizontally centred; any other value, such
     * as -1 or 3, falls back to bottom.
     */
    private int getAdPosition(int position) {
        if (position == 0) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (position == 1) {
            return Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        } else if (position == 2) {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public static AdBridge getInstance() {
        return INSTANCE;
    }


    /**
     * Returns without changes when "adsConfig" is absent. A JSONException, for example an "ads"
     * element that is not an object, is caught and stops the rest of the method, so later entries
     * and the banner and feed layout are skipped.
     */
    public void initAdConfig(JSONObject data) {
        try {
            JSONObject adsConfig = data.optJSONObject("adsConfig");
            if (adsConfig == null) {
                return;
            }

            JSONArray ads = adsConfig.optJSONArray("ads");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                int adType = ad.optInt("adType");
                String position = ad.optString("position");
                // Entries with an empty or missing "position" are skipped rather than registered.
                if (!TextUtils.isEmpty(position)) {
                    ADApi.getApi().registerPosition(position, adType);
                }
            }

            //横幅广告位置
            Position bannerAdPos = new Position();
            // Without "bannerAdSize" the Position keeps its default size; a missing
            // "bannerPosition" reads as 0 and becomes bottom.
            JSONObject bannerAdSize = adsConfig.optJSONObject("bannerAdSize");
            if (null != bannerAdSize) {
                int bannerAdSizeWidth = bannerAdSize.optInt("width");
                int bannerAdSizeHeight = bannerAdSize.optInt("height");
                bannerAdPos.setExpertWidth(bannerAdSizeWidth);
                bannerAdPos.setExpertHeight(bannerAdSizeHeight);
            }
            int bannerAdPosition = adsConfig.optInt("bannerPosition");
            bannerAdPos.gravity = getAdPosition(bannerAdPosition);
            // The banner layout goes in under ad type 0 and the feed layout below under 5, the
            // same key that setADPosition takes as adType.
            ADApi.getApi().setADPosition(0, bannerAdPos);

            //信息流广告位置
            Position feedPos = new Position();
            JSONObject feedAdSize = adsConfig.optJSONObject("feedAdSize");
            if (null != feedAdSize) {
                int feedAdSizeWidth = feedAdSize.optInt("width");
                int feedAdSizeHeight = feedAdSize.optInt("height");
                feedPos.setExpertFeedWidth(feedAdSizeWidth);
                feedPos.setExpertFeedHeight(feedAdSizeHeight);
            }
            int feedAdPosition = adsConfig.optInt("feedPosition");
            feedPos.gravity = getAdPosition(feedAdPosition);
            ADApi.getApi().setADPosition(5, feedPos);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * "id" becomes the position string and "type" the ad type, defaulting to "" and 0.
     */
    public void loadADByType(JSONObject data) {
        String position = data.optString("id");
        int adType = data.optInt("type");
        Map<String, Object> jsonStrToObjectMap = null;
        try {
            JSONObject jsonObject = data.optJSONObject("params");
            // Without "params" the map stays null and null is what loadAdByType receives; nested
            // values are kept as their JSON types.
            if (jsonObject != null) {
                jsonStrToObjectMap = new HashMap<>();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.opt(key);
                    jsonStrToObjectMap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ADApi.getApi().loadAdByType(position, adType, jsonStrToObjectMap, gameadListener);

    }

    /**
     * Builds a single Param from the credentials and the three placement ids and adds it as a
     * one-element list.
     */
    public void addParam(JSONObject data) {
        Flog.d(TAG, "AdBridge addParam");
        String appid = data.optString("appId");
        String appKey = data.optString("appKey");
        String channelId = data.optString("channel");
        //各类广告的 placeId
        String bannerId = data.optString("bannerId");
        int bannerPosition = data.optInt("bannerPosition");
        String interactId = data.optString("interactId");
        String rewardVideoId = data.optString("rewardVideoId");

        List<Param> params = new ArrayList<>();

        Param param = new Param(appid, appKey, channelId);
        param.setBannerId(bannerId);
        // The raw "bannerPosition" integer goes straight into Position, without the 0/1/2 mapping
        // that getAdPosition applies.
        param.setBannerPosition(new Position(bannerPosition));
        param.setInteractId(interactId);
        param.setRewardVideoId(rewardVideoId);

        params.add(param);
        ADApi.getApi().addParams(params);
    }

    /**
     * 功能描述: 上报广告按钮展示
     * scene - 场景
     * position - 广告位
     */
    public void reportADButtonShow(JSONObject data) {
        int adType = data.optInt("adType");
        String id = data.optString("scene");
        String position = data.optString("position");
        ADApi.getApi().reportADButtonShow(adType, id, position);
        Flog.d(TAG, "AdBridge reportADButtonShow adType:" + adType + " scene:" + id + " position:" + position);

    }

    /**
     * 功能描述: 注册广告位
     * adType  - 广告类型
     * position - 广告位
     */
    public void registerPosition(JSONObject data) {
        int adType = data.optInt("adType");
        String id = data.optString("position");
        Flog.d(TAG, "AdBridge registerPosition adType:" + adType + " position:" + id);
        ADApi.getApi().registerPosition(id, adType);

    }

    /**
     * 功能描述: 展示广告
     * scene 场景
     * position 广告位
     */
    public void showAd(JSONObject data) {
        String scene = data.optString("scene");
        String position = data.optString("position");
        Flog.d(TAG, "AdBridge showAD scene:" + scene + " position:" + position);
        // Shown on the main activity from GlobalData. Note the ADApi argument order is position
        // before scene, the reverse of the reads above.
        ADApi.getApi().showAD(GlobalData.getMainActivity(), position, scene, gameadListener);

    }

    /**
     * 功能描述: 修改广告位置
     * adType 广告类型
     * position 位置  0底部1中间2顶部
     */
    public void setADPosition(JSONObject data) {
        // Unlike getAdPosition, any value other than 0 or 1 means top here: 3 gives top, while a
        // missing key reads as 0 and gives bottom.
        int adType = data.optInt("adType");
        int position = data.optInt("position");
        Flog.d(TAG, "AdBridge setADPosition adType:" + adType + " position:" + position);
        int gravity;
        if (position == 0) {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (position == 1) {
            gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        } else {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        ADApi.getApi().setADPosition(adType, new Position(gravity));
    }

    /**
     * 功能描述: 隐藏广告
     * adType - 广告类型
     */
    public void hideAd(JSONObject data) {
        Flog.d(TAG, "AdBridge hideAD");
        // A missing "adType" reads as 0.
        int adType = data.optInt("adType");
        ADApi.getApi().hideAD(adType);

    }

    /**
     * 功能描述: 返回 已成功缓存的广告数量
     */
    public int getCacheSuccessVideoSize(JSONObject data) {
        Flog.d(TAG, "AdBridge getCacheSuccessVideoSize");
        // Ignores data and always asks for the count under the fixed argument 4.
        return ADPreloadManager.getCacheSuccessVideoSize(4);
    }

    /**
     * 功能描述: 启用热启动开屏
     */
    public void enableHotStartSplash(JSONObject data) {
        Flog.d(TAG, "AdBridge enableHotStartSplash 融合广告位id - 闪屏");
        // Ignores data and passes the same literal string that is logged above.
        ADApi.getApi().enableHotStartSplash("融合广告位id - 闪屏");
    }

    /**
     * 功能描述: 初始化信息流广告位置
     * adType 广告类型
     * gravity 位置
     */
    public void initFeedAd(JSONObject data) {
        Flog.d(TAG, "AdBridge initFeedAd");
        int adType = data.optInt("adType");
        // "gravity" is passed as a raw Gravity value with no 0/1/2 mapping, and the size goes
        // through the feed-specific setters.
        int gravity = data.optInt("gravity");
        int width = data.optInt("width");
        int height = data.optInt("height");
        Position position = new Position();
        position.setGravity(gravity);
        position.setExpertFeedWidth(width);
        position.setExpertFeedHeight(height);
        ADApi.getApi().setADPosition(adType, position);
    }

    /**
     * 功能描述: 横幅或插页使用TextureView
     *
     * @param data 是否使用 TextureView
     */
    public void useTextureView(JSONObject data) {
        // A missing "isChecked" reads as false.
        boolean isChecked = data.optBoolean("isChecked");
        ADApi.getApi().useTextureView(isChecked);
        Flog.d(TAG, "AdBridge useTextureView: " + isChecked);


    }

    public void reportAdRewardComplete(JSONObject data) {
        Flog.d(TAG, "AdBridge reportAdRewardComplete");
        // data is not read; the call takes no arguments.
        ADApi.getApi().reportAdRewardComplete();

    }

    public void useMediationTestSuite(JSONObject data) {
        Flog.d(TAG, "AdBridge useMediationTestSuite");
        try {

            // The class is loaded by name and made with its no-argument constructor. "launch" is
            // looked up with the main activity's runtime class as the parameter type. Any failure,
            // including a missing class or a null activity, is logged as an error and the method
            // returns.
            Class<?> adslotOptions = Class.forName("com.google.android.ads.mediationtestsuite.MediationTestSuite");
            Object obj = adslotOptions.newInstance();
            Method method = adslotOptions.getMethod("launch", GlobalData.getMainActivity().getClass());
            method.invoke(obj, GlobalData.getMainActivity());
            Flog.d(TAG, "AdBridge useMediationTestSuite invoke success");
        } catch (Exception e) {
            Flog.e(TAG, "reflect invoke class com.google.android.ads.mediationtestsuite.MediationTestSuite error:" + e.toString());
            return;
        }
    }

    public String getSupportChannel(JSONObject data) {

        // Only the map's keys are returned, as a JSON array in the map's iteration order; for keys
        // a and b the result is ["a","b"], and the values are dropped.
        Map<String, String> channels = ADApi.getSupportChannel();
        Set<String> keys = channels.keySet();
        ArrayList<String> keysArr = new ArrayList<>(keys);
        String result = new Gson().toJson((keysArr));
        Flog.d(TAG, "AdBridge getSupportChannel:" + result);

        return result;
    }

    public void switchChannel(JSONObject data) {
        // A missing "channel" passes the empty string to setDefault.
        String channel = data.optString("channel");
        Flog.d(TAG, "AdBridge SwitchChannel:" + channel);
        ADApi.getApi().setDefault(channel);

    }
}
