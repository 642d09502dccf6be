/*
 * Lets the game start a QR code scan and answers the original request once the scan finishes. The
 * result is sent with sendAllinResponse rather than as a new event.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.user.AllinScanQRCodeListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanBridge extends BaseBridge {
    private static QRScanBridge INSTANCE = new QRScanBridge();

    public static QRScanBridge getInstance() {
        return INSTANCE;
    }

    private QRScanBridge() {
    }

    /**
     * data is unused. requestJSON is final so the listener can answer later with {"message",
     * "scanResult"} tied to this request.
     */
    public void scanQRCode(JSONObject data, final JSONObject requestJSON) {
        AllInSDKClient.scanQRCode(new AllinScanQRCodeListener() {
            @Override
            public void onResult(int scanResult, String message) {
                JSONObject innerJS = new JSONObject();
                try {
                    innerJS.put("message", message);
                    innerJS.put("scanResult", scanResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(requestJSON, null, innerJS);
            }
        });
    }
}
