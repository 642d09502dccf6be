/*
 * Configures third-party share apps and runs share requests for the game. init registers the
 * credentials of each channel with PlatformConfig. share builds a ShareModel from the game's
 * "model" object and passes it to Share.share with a translated platform value, then answers the
 * pending request from the listener. canShare uses the same platform translation, so it checks the
 * same target that share would use.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.internal.PlatformConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.share.AllInShareListener;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.kwaigame.client.Share;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareBridge extends BaseBridge {
    private static final String TAG = ShareBridge.class.getSimpleName();

    private static ShareBridge INSTANCE = new ShareBridge();

    public static ShareBridge getInstance() {
        return INSTANCE;
    }

    private ShareBridge() {
    }


    /**
     * Each entry's "Channel" decides which PlatformConfig adder runs, and unknown channels are
     * ignored. A non-object entry makes getJSONObject throw, which stops the loop. Entries before
     * it stay registered and later ones are skipped.
     */
    public void init(JSONObject params) {
        try {
            Flog.d(TAG, "init:" + params);
            JSONArray paramArr = params.optJSONArray("paramList");
            if (paramArr != null) {
                for (int i = 0; i < paramArr.length(); i++) {
                    JSONObject param = paramArr.getJSONObject(i);
                    String channel = param.optString("Channel");
                    String appKey = param.optString("Key", "");
                    String appId = param.optString("Id", "");
                    String redirect = param.optString("Direct", "");
                    String scope = param.optString("Scope", "");

                    if ("WX".equals(channel)) {
                        // The WX channel uses only "Key"; any "Id", "Direct" or "Scope" values are
                        // ignored for it.
                        PlatformConfig.getInstance().addWinXinParam(appKey);
                    } else if ("QQ".equals(channel)) {
                        PlatformConfig.getInstance().addQQParam(appId, appKey);
                    } else if ("WB".equals(channel)) {
                        PlatformConfig.getInstance().addSinaParam(appKey, redirect, scope);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void share(JSONObject params, final JSONObject requestJSONObject) {
        Flog.d(TAG, "share:" + params);
        // A missing "sharePlatform" becomes 0, which getSharePlatform also maps to 0.
        int sharePlatform = getSharePlatform(params.optInt("sharePlatform", 0));
        JSONObject model = params.optJSONObject("model");
        if (model == null) {
            model = new JSONObject();
        }
        // shareType 2 builds an image share and 1, also the default, builds a link share. Any
        // other value leaves shareContent null, and null is what reaches Share.share.
        int imgCardType = model.optInt("shareType", 1);
        // optString without a default yields "" for missing fields, so a link share can carry
        // empty title, summary, url or image.
        String title = model.optString("title");
        String webUrl = model.optString("url");
        String summary = model.optString("content");
        String imgUrl = model.optString("image");
        ShareModel shareContent = null;
        if (imgCardType == 2) {// 图片分享
            shareContent = ShareModel.createImage(imgUrl);
        } else if (imgCardType == 1) {// 链接分享
            shareContent = ShareModel.createWeb(title, summary, webUrl, imgUrl);
        }

        Share.share(shareContent, new AllInShareListener() {
            @Override
            public void onResult(int i, String s) {
                // Code 0 is answered as success with an empty object. Any other code goes in the
                // error slot as {"msg","code"}.
                if (i == 0) {
                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, null, new JSONObject());
                } else {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("msg", s);
                        response.put("code", i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, response, null);
                }
            }
        }, sharePlatform);
    }

    public boolean canShare(JSONObject params) {
        int sharePlatform = getSharePlatform(params.optInt("sharePlatform", 0));
        return Share.checkSharePlatformEnable(sharePlatform);
    }

    // maps the game's platform index to the SDK's share platform value
    private int getSharePlatform(int platform) {
        // Worked mapping: game value 5 becomes 1, 1 becomes 2, 2 becomes 3, 3 becomes 4, and 4
        // becomes 5. Any other input, including 0 or a negative number, gives 0.
        int sharePlatform = 0;
        if (platform == 1) {
            sharePlatform = 2;
        } else if (platform == 2) {
            sharePlatform = 3;
        } else if (platform == 3) {
            sharePlatform = 4;
        } else if (platform == 4) {
            sharePlatform = 5;
        } else if (platform == 5) {
            sharePlatform = 1;
        }
        return sharePlatform;
    }
}
