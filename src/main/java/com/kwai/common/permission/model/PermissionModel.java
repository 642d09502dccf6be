/*
 * Holds one shared instance with the permission hint entries and the protocol text fetched from
 * the server. requestPermissionsInfo replaces the cached hint list when a response succeeds, and
 * findPermissionHint then searches that list by code. requestProtocolContent fetches URL-encoded
 * protocol HTML, using the manager's cookie map as query parameters, and records the language it
 * was fetched for; needRefreshProtocol compares that language with the current one. Both requests
 * notify their listener whether they succeed or fail. getDefaultProtocolContent supplies fixed
 * HTML in English or Chinese.
 */
package com.kwai.common.permission.model;

import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiOKHttpManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.permission.request.PermissionRequest;
import com.kwai.common.utils.ThreadUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PermissionModel {

    /**
     * Stays null until the first access through getPermissions, which creates an empty list.
     */
    private List<PermissionBean.PermissionsBean> mPermissions;

    /**
     * Decoded protocol HTML from the last successful response with a non-empty body; null until
     * then.
     */
    private String protocolContent;

    /**
     * Value of the "language" cookie that was sent with the request that produced protocolContent.
     */
    private String cLanguage;

    /**
     * The instance is created when MockPermissionHolder is first loaded, which happens on the
     * first getInstance call.
     */
    public static PermissionModel getInstance() {
        return MockPermissionHolder.INSTANCE;
    }

    private List<PermissionBean.PermissionsBean> getPermissions() {
        if (mPermissions == null) {
            mPermissions = new ArrayList<>();
        }
        return mPermissions;
    }

    /**
     * Scans the list in order and returns the first entry whose code equals permission, or null
     * when nothing matches or the list is empty. Each entry's code must be non-null, because
     * equals is called on getCode().
     */
    public PermissionBean.PermissionsBean findPermissionHint(String permission) {
        for (PermissionBean.PermissionsBean permissionsBean : getPermissions()) {
            if (permissionsBean.getCode().equals(permission)) {
                return permissionsBean;
            }
        }
        return null;
    }

    public String getProtocolContent() {
        return protocolContent;
    }

    /**
     * True when nothing has been loaded yet or the language has changed since the load. For
     * example, content loaded with cLanguage "en" while the manager now reports "zh" gives true.
     * The manager's language must be non-null, because equals is called on it.
     */
    public boolean needRefreshProtocol() {
        return TextUtils.isEmpty(protocolContent) || !(PermissionRemindManager.getInstance().getLanguage().equals(cLanguage));
    }


    /**
     * The listener receives no data and is called on both failure and response. Callers read the
     * result afterwards through findPermissionHint.
     */
    public void requestPermissionsInfo(final String googleAdId, final PermissionInfoListener listener) {
        PermissionRequest permissionRequest = KwaiHttp.ins().create(PermissionRequest.class);
        permissionRequest.requestPermissionInfo(googleAdId).subscribe(new KwaiHttp.KwaiHttpSubscriber<PermissionBean>() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.permissionInfoCallback();
                }
            }

            @Override
            public void onResponse(PermissionBean response) {
                if (response.isSuccess()) {
                    // Clearing and then adding replaces the whole list; an unsuccessful response
                    // leaves the previous list as it was.
                    getPermissions().clear();
                    getPermissions().addAll(response.getPermissions());
                }
                if (listener != null) {
                    listener.permissionInfoCallback();
                }
            }
        });
    }

    public void requestProtocolContent(final ProtocolListener listener) {

        OkHttpClient okHttpClient = KwaiOKHttpManager.ins().getDefaultOKHttpClient();
        // The URL ends in "?" so that the joined cookie pairs form the query string; with no
        // cookies the URL ends in a bare "?".
        String url = KwaiGameConstant.getProtocolHost() + "/game-sdk-tips?";

        StringBuilder stringBuilder = new StringBuilder();

        final HashMap<String, String> protocolCookies = PermissionRemindManager.getInstance().getProtocolCookies();

        if (protocolCookies != null) {
            Iterator<Map.Entry<String, String>> iterator = protocolCookies.entrySet().iterator();

            // Builds key=value pairs joined with "&", with values appended as they are. For
            // example, {language=en, os=android} gives "language=en&os=android", in HashMap
            // iteration order.
            while (iterator.hasNext()) {
                //把key和value取出来
                Map.Entry<String, String> next = iterator.next();
                stringBuilder.append(next.getKey());
                stringBuilder.append("=");
                stringBuilder.append(next.getValue());
                if (iterator.hasNext()) {
                    stringBuilder.append("&");
                }
            }
        }

        url = url + stringBuilder.toString();

        // enqueue runs the call asynchronously, and OkHttp delivers its callbacks off the main
        // thread. That is why each listener call is handed to ThreadUtil.executeUI.
        okHttpClient.newCall(new Request.Builder()
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.callback();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Flog.d("requestProtocolContent", "onResponse:" + response.code());

                if (response.isSuccessful()) {
                    // string() reads the entire body into memory and can only be read once per
                    // response.
                    String body = response.body().string();
                    if (!TextUtils.isEmpty(body)) {
                        // URLDecoder turns escapes and "+" back into characters, so "%3Cbr%3E+x"
                        // becomes "<br> x".
                        protocolContent = URLDecoder.decode(body, "utf-8");

                        // Storing the language used for this request lets needRefreshProtocol
                        // notice a later language switch. An empty body keeps both the previous
                        // content and the previous language.
                        cLanguage = protocolCookies.get("language");

                    }
                    Flog.d("requestProtocolContent", "body:" + body);
                }

                // Runs whether or not the response succeeded, so callers must check
                // getProtocolContent themselves.
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.callback();
                        }
                    }
                });

            }
        });

    }

    private PermissionModel() {
    }


    /**
     * isEn true selects the English text and false selects the Chinese text. Both are HTML
     * fragments that use font tags for colour, repeated non-breaking spaces for indentation and br
     * tags for line breaks, so they must be rendered by an HTML-aware text view.
     */
    public static String getDefaultProtocolContent(boolean isEn) {

        if (isEn) {
            return "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;Welcome to the Pinegrove game world! In order to provide you with fun game services and constantly improve and optimize yourself, we need to obtain the following permissions from your device:</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;1.Access to network permissions [for the normal operation of games connected to the Internet, content updates, in-game props, reward acquisition and other functions]</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;Note: this permission is the basic permission to ensure that you connect to the Internet and enjoy our game services.</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;2. Read and write storage permissions [for game content reading, save your game progress and other game data function normal operation]</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;Note: this permission is the basic permission for the game program to run normally on your device and ensure that you enjoy our game service normally.</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;3.Get device identification code [for your normal operation of identification, data statistics and other functions]</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;Note: This permission is to protect your account information security, optimize your game experience of the basic authority.</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;We attach great importance to your privacy security, so we will not take advantage of the above permissions beyond the scope of use disclosed to you.</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;But with the game play, the function increase or based on the technology upgrade to protect your information security and other reasons, we may add new access requirements, please pay attention to our relevant announcements.</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;For specific information, please read our user agreement and privacy agreement .</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;Special note: due to the game's play characteristics and content requirements and basic technical restrictions, if you do not agree to the above rights, will lead to the game can not run normally, we can not provide you with normal game services.</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;If you no longer want to continue to play and enjoy our game service in [APP name], you can go to the relevant settings page of your local device to close the relevant permissions switch of this game, or uninstall this game directly.</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;Thank you for your understanding and support! If you have any questions or suggestions, please contact our customer service:</font><br>" +
                    "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;E-mail：privacy@pinegrove.example</font><br>" +
                    "<br><font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;I have read the above information as well as </font> <font color=#5181FB><a href=https://www.pinegrove.example/terms>the user agreement </a></font>and <font color=#5181FB><a href=https://www.pinegrove.example/privacy>the privacy agreement</a></font>, and agree to the relevant content.<br><br>";
        }

        return "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎您使用我们的服务！为了更好地保护您的权益，请您在使用服务前充分阅读并理解 </font> <font color=\"#5181FB\" ><a href=\"https://www.maplefield.example/policy\">《用户协议》</a></font> <font color=\"#5181FB\" ><a href=\"https://www.maplefield.example/privacy\">《隐私政策》</a></font> <font color=\"#5181FB\" ><a href=\"https://www.maplefield.example/privacy_child\">《儿童隐私保护政策》</a></font> <font color=\"#5181FB\" ><a href=\"https://www.maplefield.example/third_part\">《第三方SDK清单》</a></font>，特别提醒您注意前述协议中免除我们责任、限制您权利的相关条款、争议解决及司法管辖条款等内容。</font><br><br>" +
                "<font color=#666666 >&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击【同意】表示您已经阅读、理解并接受上述协议。</font><br><br>";
    }

    public interface PermissionInfoListener {
        void permissionInfoCallback();
    }

    public interface ProtocolListener {
        void callback();
    }

    /**
     * Holds the single instance behind getInstance.
     */
    private static class MockPermissionHolder {
        private static PermissionModel INSTANCE = new PermissionModel();
    }

}
