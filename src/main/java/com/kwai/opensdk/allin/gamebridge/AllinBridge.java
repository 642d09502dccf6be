/*
 * Turns the game's JSON requests into calls on router-specific bridges and sends JSON messages
 * back to the game. sendRequest parses the request, finds a bridge singleton by reflection from
 * the router name, and hands it the whole request plus the return type. An unknown router or
 * unreadable JSON becomes a common error instead of a reply. The three send methods each build
 * their own envelope and all go through deliver. deliver routes to the single shared proxy
 * listener when one is set, and otherwise to UnitySendMessage.
 */
package com.kwai.opensdk.allin.gamebridge;

import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.bridges.BaseBridge;
import com.kwai.opensdk.allin.gamebridge.constants.BridgeConstant;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The game's door into the SDK. A request
 * {"header":{...},"request":{"router":R,"function":F,"data":{...}},"returnType":N} goes to the
 * bridge {@code <R>Bridge}. Replies, events and errors go back to the game object
 * {@link #GAME_OBJECT} (methods {@link #ON_RESPONSE}, {@link #ON_REQUEST}, {@link #ON_ERROR}), or to
 * the proxy listener when the game set one.
 */
public class AllinBridge {
    private static final String TAG = "AllinBridge";
    private static final String BRIDGE_PACKAGE = "com.kwai.opensdk.allin.gamebridge.bridges.";
    public static final String GAME_OBJECT = "AllinSDK";
    public static final String ON_RESPONSE = "onAllinResponse";
    public static final String ON_REQUEST = "onAllinRequest";
    public static final String ON_ERROR = "onCommonError";

    private static final AllinBridge INSTANCE = new AllinBridge();

    /**
     * Shared by every sender on the singleton; deliver reads it again for each message, so setting
     * it affects later messages only.
     */
    private ProxyListener proxyListener;

    /** Set by the game to take every message itself instead of UnitySendMessage. */
    public interface ProxyListener {
        void messageProxy(String type, String msg);
    }

    private AllinBridge() {
    }

    public static AllinBridge getInstance() {
        return INSTANCE;
    }

    public ProxyListener getProxyListener() {
        return proxyListener;
    }

    public void setProxyListener(ProxyListener proxyListener) {
        this.proxyListener = proxyListener;
    }

    /** The bridge singleton for a router, or null when there is none. */
    public Object getTargetBridge(String router) {
        if (TextUtils.isEmpty(router)) {
            return null;
        }
        try {
            // The router name picks the class, for example router "Pay" gives
            // com.kwai.opensdk.allin.gamebridge.bridges.PayBridge, whose static no-argument
            // getInstance is invoked with a null receiver. A missing class, a missing method or an
            // exception inside getInstance all land in the catch and give null.
            return Class.forName(BRIDGE_PACKAGE + router + "Bridge").getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            Flog.e(TAG, "no bridge for router: " + router);
            return null;
        }
    }

    /** Routes one request; returns the synchronous reply ("" for the other return types). */
    public String sendRequest(String json) {
        try {
            JSONObject full = new JSONObject(json);
            JSONObject request = full.optJSONObject("request");
            // Without a "request" object the router is empty, getTargetBridge returns null, and
            // the request ends as a "not support router" error.
            String router = request == null ? "" : request.optString("router");
            String function = request == null ? "" : request.optString("function");
            // A missing returnType defaults to ordinal 0 (kReturnType_Return); 1 means Callback
            // and 2 means Void.
            int returnType = full.optInt("returnType", BridgeConstant.kReturnType.kReturnType_Return.ordinal());
            Object bridge = getTargetBridge(router);
            // Rejects both a null bridge and a class that was found but is not a BaseBridge.
            if (!(bridge instanceof BaseBridge)) {
                sendCommonError(error(-1, "not support router: " + router));
                return "";
            }
            // The full request is handed over with its header, so a callback bridge can later pass
            // it to sendAllinResponse.
            return ((BaseBridge) bridge).receiveCommand(bridge, router, function, full, returnType);
        } catch (Exception e) {
            Flog.e(TAG, "bad request: " + json);
            sendCommonError(error(-1, "bad request: " + e.getMessage()));
            return "";
        }
    }

    /** Answers a Callback-type request: one of error and data is null. */
    public void sendAllinResponse(JSONObject fullRequest, JSONObject error, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            JSONObject request = fullRequest == null ? null : fullRequest.optJSONObject("request");
            // The header goes back exactly as the game sent it, and a null fullRequest gives JSON
            // null.
            message.put("header", fullRequest == null ? JSONObject.NULL : fullRequest.opt("header"));
            JSONObject route = new JSONObject();
            if (request != null) {
                route.put("router", request.optString("router"));
                route.put("function", request.optString("function"));
            }
            message.put("request", route);
            JSONObject response = new JSONObject();
            // JSONObject.NULL keeps both keys present; put with a Java null would remove the key
            // instead.
            response.put("error", error == null ? JSONObject.NULL : error);
            response.put("data", data == null ? JSONObject.NULL : data);
            message.put("response", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deliver(ON_RESPONSE, message);
    }

    /** An event from the SDK to the game. */
    public void sendAllinRequest(String router, String function, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            // Each event gets a new random sessionId and is marked as needing no callback, because
            // nothing answers it.
            header.put("sessionId", UUID.randomUUID().toString());
            header.put("needCallback", false);
            header.put("platForm", "android");
            message.put("header", header);
            JSONObject request = new JSONObject();
            request.put("router", router);
            request.put("function", function);
            // A null data becomes an empty object, so the game always receives an object here.
            request.put("data", data == null ? new JSONObject() : data);
            message.put("request", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deliver(ON_REQUEST, message);
    }

    /** An error that belongs to no request, such as an unknown function: {code, msg}. */
    public void sendCommonError(JSONObject error) {
        JSONObject message = new JSONObject();
        try {
            JSONObject response = new JSONObject();
            response.put("error", error);
            // The envelope has only response.error, with no header or route, because the error
            // belongs to no request.
            message.put("response", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deliver(ON_ERROR, message);
    }

    /**
     * Builds {code, msg}; the routing failures in sendRequest use code -1.
     */
    private static JSONObject error(int code, String msg) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    private void deliver(String method, JSONObject message) {
        // The listener is read once into a local variable, so the null check and the call use the
        // same listener even if setProxyListener runs in between.
        ProxyListener listener = proxyListener;
        if (listener != null) {
            listener.messageProxy(method, message.toString());
        } else {
            // Calls the method of that name on the Unity GameObject "AllinSDK" with the JSON text
            // as its argument.
            UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message.toString());
        }
    }
}
