/*
 * Checks the three carrier one-click login classes against a SIM prepared in setUp: phone-state
 * permission granted, line number +86 133 1234 5678 and mobile data on. carrier sets the SIM
 * operator code and calls init. number and tokenNumber then call getPhoneInfo or getToken with
 * listeners that write a single line into a StringBuffer, which await polls while running the main
 * looper. A token is checked by redeeming its access code through Carriers.redeem, so a good token
 * maps back to the full number. The last test feeds PhoneStateRequestActivity both permission
 * answers.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;
import com.kwai.standin.Carriers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Carrier one-click login: each carrier gives this SIM's masked number and a token for it. */
@RunWith(RobolectricTestRunner.class)
public class CarrierPWFreeTest {

    private Activity activity;
    /**
     * The shadow of the device's TelephonyManager; one test may change its operator or data state
     * several times.
     */
    private ShadowTelephonyManager sim;

    @Before
    public void setUp() {
        // GlobalData is initialised before any carrier's init runs.
        GlobalData.init(RuntimeEnvironment.getApplication());
        // Granted up front; the permission request screen is exercised on its own in the last
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sim = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // The expected results show that the +86 prefix and the spaces are dropped: masked as
        // 133****5678, and 13312345678 in full.
        sim.setLine1Number("+86 133 1234 5678");
        sim.setDataEnabled(true);
    }

    /**
     * Up to 100 rounds of looper idling plus 50 ms, about 5 s. On timeout it returns the empty
     * string, so the failing assertion shows an empty result rather than hanging.
     */
    private static String await(StringBuffer result) throws InterruptedException {
        for (int i = 0; i < 100 && result.length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return result.toString();
    }

    private static String number(BasePWFree carrier) throws InterruptedException {
        // A StringBuffer, which is synchronized, because the listener may append from a thread
        // other than the one polling.
        final StringBuffer result = new StringBuffer();
        carrier.getPhoneInfo(new GetPhoneListener() {
            @Override
            public void onSuccess(PWFreeType type, String phone) {
                // A success line is the type then the masked number, e.g. "CTCC 133****5678".
                result.append(type).append(' ').append(phone);
            }

            @Override
            public void onError(PWFreeType type, int errorStep, int errorCode, String errorMsg) {
                // An error line reads type, "error", step, code and message, in that order.
                result.append(type).append(" error ").append(errorStep).append(' ').append(errorCode).append(' ').append(errorMsg);
            }
        });
        return await(result);
    }

    /** The number the carrier's token stands for at the carrier, or the error. */
    private static String tokenNumber(BasePWFree carrier) throws InterruptedException {
        final StringBuffer result = new StringBuffer();
        carrier.getToken(new GetTokenListener() {
            @Override
            public void onSuccess(PWFreeType type, PWAuthInfo info) {
                // The access code is turned back into the number it stands for, so a token issued
                // for the wrong number would fail the comparison.
                result.append(type).append(" token of ").append(Carriers.redeem(info.getAccessCode()));
            }

            @Override
            public void onError(PWFreeType type, int code, String message) {
                result.append(type).append(" error ").append(code).append(' ').append(message);
            }
        });
        return await(result);
    }

    private BasePWFree carrier(BasePWFree carrier, String simOperator) {
        // This sets the operator on the shared SIM shadow, so every later carrier call in the same
        // test sees the new code.
        sim.setSimOperator(simOperator);
        // The app id is built from the operator, e.g. "app-46003". The last check in the error
        // test shows an empty key being rejected.
        carrier.init(activity, new PWFreeParam("app-" + simOperator, "key", "passport-app"));
        return carrier;
    }

    @Test
    public void eachCarrierGivesTheMaskedNumberAndATokenForIt() throws Exception {
        // Each carrier is paired with its own operator code here; the error test swaps the codes
        // between carriers.
        BasePWFree telecom = carrier(new CTCCPWFree(), "46003");
        assertEquals("CTCC 133****5678", number(telecom));
        assertEquals("CTCC token of 13312345678", tokenNumber(telecom));

        BasePWFree unicom = carrier(new CUCCPWFree(), "46001");
        assertEquals("CUCC 133****5678", number(unicom));
        assertEquals("CUCC token of 13312345678", tokenNumber(unicom));

        BasePWFree mobile = carrier(new CMCCPWFree(), "46000");
        assertEquals("CMCC 133****5678", number(mobile));
        assertEquals("CMCC token of 13312345678", tokenNumber(mobile));
    }

    @Test
    public void carrierErrorsAndLocalChecks() throws Exception {
        // Another carrier's SIM: the carrier answers with its error (step 1).
        assertTrue(number(carrier(new CUCCPWFree(), "46003")).startsWith("CUCC error 1 2 SIM operator 46003"));
        // Unicom's code under the CMCC class; only the leading error code is checked.
        assertTrue(tokenNumber(carrier(new CMCCPWFree(), "46001")).startsWith("CMCC error 200072"));

        sim.setDataEnabled(false);
        // Turning data off makes CTCC fail at step 1 with -10017. The next test's setUp turns it
        // back on.
        assertEquals("CTCC error 1 -10017 移动流量未开启", number(carrier(new CTCCPWFree(), "46003")));

        BasePWFree noKey = new CTCCPWFree();
        noKey.init(activity, new PWFreeParam("app", "", "passport-app"));
        // The empty key is reported at step 0, unlike the step 1 carrier errors above.
        assertEquals("CTCC error 0 -10010 一键登录参数无效", number(noKey));
    }

    @Test
    public void phoneStatePermissionAnswerReachesTheListener() {
        final StringBuilder answer = new StringBuilder();
        PhoneStateRequestActivity.PhoneStateRequestListener listener = new PhoneStateRequestActivity.PhoneStateRequestListener() {
            @Override
            public void onGrant() {
                answer.append("grant ");
            }

            @Override
            public void onReject() {
                answer.append("reject ");
            }
        };
        // The request code of the READ_PHONE_STATE permission type, which the activity's result
        // handler is called with.
        int code = PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode();
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            PhoneStateRequestActivity.startActivity(activity, listener);
            // The activity is built from the Intent that startActivity left on the caller's
            // shadow, as Android would start it.
            PhoneStateRequestActivity request = Robolectric.buildActivity(PhoneStateRequestActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // Granted on the first pass, denied on the second; the request activity finishes
            // either way.
            request.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{result});
            assertTrue(request.isFinishing());
        }
        // Both answers reached the listener, in the loop's order.
        assertEquals("grant reject ", answer.toString());
    }
}
