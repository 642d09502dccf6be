/*
 * After a result, CropHelper.handleResult reads getCropParams and calls exactly one of the result
 * methods. It calls none for unknown request codes or unexpected result codes.
 */
package com.velvenia.sdo.photocropper;

import android.content.Intent;
import android.net.Uri;

/** What takes the results of the camera, gallery and crop screens that CropHelper starts. */
public interface CropHandler {
    /** The parameters the intents were built with; their uri/uriCrop are where images land. */
    CropParams getCropParams();

    /** Starts the intent for a result with the request code. */
    void handleIntent(Intent intent, int requestCode);

    /** The (cropped) image is at uri. */
    void onPhotoCropped(Uri uri);

    /** The image was compressed into uri. */
    void onCompressed(Uri uri);

    /** The image at cropParams.uri is to be compressed. */
    void onCompressed(CropParams cropParams);

    /**
     * Called when a CropHelper request returns RESULT_CANCELED.
     */
    void onCancel();

    void onFailed(String message);
}
