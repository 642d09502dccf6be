/*
 * Turns every result or event into one UnitySendMessage call to the same game object, where the
 * method is the message name. Each public method passes its arguments to send as alternating key
 * and value. send builds a JSONObject from them, adding the ErrorCode name first when one is
 * given. Nothing is returned; the game only learns the outcome through these messages.
 */
package com.velvenia.sdo.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the game: each message goes to the game object {@link #GAME_OBJECT}, the method named
 * after the message, with a JSON payload {"code": ErrorCode name, ...arguments}.
 */
public class Unity3DCallback {
    public static final String GAME_OBJECT = "Unity3DCallback";

    /**
     * keyValues alternates names and values, and each name is cast to String. The loop stops at
     * the last full pair, so an odd trailing name is dropped. A null value is stored as
     * JSONObject.NULL, so the key still shows as null in the text instead of being left out.
     */
    private static void send(String method, ErrorCode code, Object... keyValues) {
        JSONObject payload = new JSONObject();
        try {
            // Plain events such as notifyBatteryChanged and notifyIPChanged pass null here, so
            // their payload has no "code" key.
            if (code != null) {
                payload.put("code", code.name());
            }
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                payload.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSON error the message is still sent, holding whatever keys were put before the
            // failure.
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, payload.toString());
    }

    /** A named event: "data" holds the JSON object or text the caller gave. */
    public static void callback(String name, ErrorCode code, Object data) {
        // data is stored as given: a JSONObject nests as an object, while a String is quoted as
        // text.
        send(name, code, "data", data);
    }

    /**
     * For example, cropPhoto(SUCCESS, "a.png", null) sends
     * {"code":"SUCCESS","fileName":"a.png","extraData":null}.
     */
    public static void cropPhoto(ErrorCode code, String fileName, String extraData) {
        send("cropPhoto", code, "fileName", fileName, "extraData", extraData);
    }

    /** 0: the battery is low, 1: it is okay again. */
    public static void notifyBatteryChanged(int state) {
        // state goes in as a JSON number with no code, e.g. {"state":0}.
        send("notifyBatteryChanged", null, "state", state);
    }

    public static void notifyIPChanged(String oldIp, String newIp) {
        send("notifyIPChanged", null, "oldIp", oldIp, "newIp", newIp);
    }

    public static void uploadFile(ErrorCode code, String fileId, String url, String extraData) {
        send("uploadFile", code, "fileId", fileId, "url", url, "extraData", extraData);
    }

    public static void uploadPhoto(ErrorCode code, String fileId, String url, String extraData) {
        send("uploadPhoto", code, "fileId", fileId, "url", url, "extraData", extraData);
    }

    public static void downloadFile(ErrorCode code, String fileId, String path, String extraData) {
        send("downloadFile", code, "fileId", fileId, "path", path, "extraData", extraData);
    }

    public static void downloadPhoto(ErrorCode code, String fileId, String path, String extraData) {
        send("downloadPhoto", code, "fileId", fileId, "path", path, "extraData", extraData);
    }

    public static void queryFile(ErrorCode code, String fileId, String json, String extraData) {
        // The query result arrives as JSON text and is stored under "info" as a string, so it is
        // escaped inside the payload rather than nested.
        send("queryFile", code, "fileId", fileId, "info", json, "extraData", extraData);
    }

    public static void queryPhoto(ErrorCode code, String fileId, String json, String extraData) {
        send("queryPhoto", code, "fileId", fileId, "info", json, "extraData", extraData);
    }

    public static void deleteFile(ErrorCode code, String fileId, String extraData) {
        send("deleteFile", code, "fileId", fileId, "extraData", extraData);
    }

    public static void deletePhoto(ErrorCode code, String fileId, String extraData) {
        send("deletePhoto", code, "fileId", fileId, "extraData", extraData);
    }
}
