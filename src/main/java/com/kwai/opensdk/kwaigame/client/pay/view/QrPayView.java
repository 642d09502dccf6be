/*
 * The constructor reads the bundle, and attachActivity builds the view, starts loading the QR
 * image on a worker thread and schedules the first status check. Each check runs its request on a
 * worker thread and posts the result to a main-looper handler. The handler either answers or
 * schedules the next check, so polling stops once the view has answered or its activity is gone or
 * finishing. answer is the one exit, and mAnswered makes it run only once.
 */
package com.kwai.opensdk.kwaigame.client.pay.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.client.pay.manager.PayManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The QR code of an order (router VIEW_QR_PAY: pay_qr_url, order_id, subject). It shows the code's
 * image and asks the pay server for the order's status every two seconds: once the order is paid
 * it answers "2" (paid); going back answers "0" and leaves the cashier desk open.
 */
public class QrPayView extends FrameView {

    private static final String TAG = "QrPayView";
    /**
     * A check starts 2 s after attach and then 2 s after the previous one returned, so the real
     * period is 2 s plus the request time.
     */
    private static final long STATUS_INTERVAL_MS = 2000;

    /**
     * All scheduling, and every read or write of mAnswered, happens on the main thread through
     * this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mView;
    private String mQrUrl;
    private String mOrderId;
    private String mSubject;
    private boolean mAnswered;

    public QrPayView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        processParams(bundle);
    }

    @Override
    public void processParams(Bundle bundle) {
        mQrUrl = bundle.getString("pay_qr_url");
        mOrderId = bundle.getString("order_id");
        mSubject = bundle.getString("subject");
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "allin_qr_pay_view"), null);
        ((TextView) ResourceManager.findViewByName(activity, mView, "qr_pay_subject")).setText(mSubject);
        ResourceManager.findViewByName(activity, mView, "qr_pay_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                answer("0");
            }
        });
        // The image load and the polling run independently, so polling starts even if the image
        // never arrives.
        loadQrImage((ImageView) ResourceManager.findViewByName(activity, mView, "qr_pay_image"));
        mHandler.postDelayed(mCheckStatus, STATUS_INTERVAL_MS);
    }

    private void loadQrImage(final ImageView imageView) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response whether decoding succeeds or throws.
                try (Response response = OkHttpManager.getOkHttpClient(null)
                        .newCall(new Request.Builder().url(mQrUrl).build()).execute()) {
                    byte[] bytes = response.body().bytes();
                    // Bytes that are not an image decode to null, and setImageBitmap(null) leaves
                    // the view empty; a failed request is only logged.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The ImageView is touched only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Flog.e(TAG, "qr image " + mQrUrl + ": " + e.getMessage());
                }
            }
        });
    }

    private final Runnable mCheckStatus = new Runnable() {
        @Override
        public void run() {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // The status request blocks, so it runs on the worker thread.
                    final boolean paid = isPaid(PayManager.getQrPayStatus(getActivity(), mOrderId));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // While the request ran, the view may have answered or its activity
                            // closed; returning here ends the loop without scheduling another
                            // check.
                            if (mAnswered || getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            if (paid) {
                                answer("2");
                            } else {
                                // The next check is scheduled only after this one has returned, so
                                // checks never overlap.
                                mHandler.postDelayed(mCheckStatus, STATUS_INTERVAL_MS);
                            }
                        }
                    });
                }
            });
        }
    };

    private static boolean isPaid(String status) {
        try {
            // {"status":"PAID"} counts as paid. {"status":"WAIT"}, a missing status (optString
            // gives ""), null or non-JSON text do not.
            return status != null && "PAID".equals(new JSONObject(status).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    private void answer(String result) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        // Removing the pending check stops the loop; a check already running still posts later but
        // finds mAnswered set.
        mHandler.removeCallbacks(mCheckStatus);
        finish();
        // "2" means paid and "0" means closed by the player, which both the close button and back
        // send.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_QR_PAY).callback(result);
    }

    @Override
    public void onBackPressed() {
        answer("0");
    }

    @Override
    public View getView() {
        return mView;
    }
}
