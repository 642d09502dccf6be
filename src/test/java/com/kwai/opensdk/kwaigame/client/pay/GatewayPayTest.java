/*
 * Sends the game's Pay.pay through the full SDK path: bridge request, channel pay plugin, gateway
 * pay SDK and the QR cashier activity. The local GameServer and the static PayRoutes stores hold
 * orders, coupons, products and pay types. setUp resets process-wide SDK state and creates the
 * application and the game activity again, because that state outlives a single test. initAndLogin
 * sends Launcher.init, agrees, logs in as a tourist and keeps the SDK user id in gameId. lastOrder
 * uses gameId to find the order the server stored. Results are read back from
 * UnityPlayer.messages, the strings the SDK sends to the game, through polling in await.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.game.MainActivity;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.AllInSDKClientImpl;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.LauncherInitTest;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayQrPayActivity;
import com.kwai.opensdk.kwaigame.client.pay.gatewaypay.GateWayPayManager;
import com.kwai.standin.GameServer;
import com.kwai.standin.PayRoutes;
import com.unity3d.player.UnityPlayer;
import com.velbeno.gateway.pay.api.PayManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Pay.pay from the game after init and login: the channel's pay plugin, the gateway pay SDK and the QR cashier desk. */
@RunWith(RobolectricTestRunner.class)
public class GatewayPayTest {
    /**
     * The app id that PayRoutes keys pay types and products by; putting "pc" under it sends pay to
     * the QR desk.
     */
    private static final String APP_ID = "ks_allin_demo_app";
    /**
     * The price of 600 shows up in the order as total_amount 600. With the 100 coupon it shows on
     * the desk as ¥5.00 (600 − 100 = 500, shown as 5.00). One test removes coinName from this
     * model to get code 3004.
     */
    private static final String PAY_MODEL = "{\"productNum\":1,\"price\":600,\"productId\":\"gem60\",\"productName\":\"60 gems\","
            + "\"productDesc\":\"d\",\"roleId\":\"r1\",\"roleLevel\":\"3\",\"roleName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\","
            + "\"merchantName\":\"m\",\"vip\":\"0\",\"payNotifyUrl\":\"http://127.0.0.1/n\",\"appID\":\"a\",\"sign\":\"x\",\"channel\":\"ks\","
            + "\"userIp\":\"127.0.0.1\",\"orderId\":\"o1\",\"extension\":\"e\",\"coinName\":\"CNY\"}";

    private GameServer server;
    private ActivityController<MainActivity> main;
    /**
     * The SDK user id from the tourist login. Orders are filtered on it and coupons are keyed by
     * it, so it is set only after initAndLogin.
     */
    private String gameId;

    @Before
    public void setUp() throws Exception {
        LauncherInitTest.freshPrivacyManager();
        // The player allowed the phone state before, so no permission screen comes over the game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears AllInSDKClientImpl's private application field through reflection before
        // onApplicationCreate runs again for this test.
        Field started = AllInSDKClientImpl.class.getDeclaredField("application");
        started.setAccessible(true);
        started.set(AllInSDKClientImpl.getInstance(), null);
        // A static flag, so it is reset here before the application is created.
        AllInSDKClient.isMock = false;
        // Nobody logged in yet (the dispatcher outlives a test).
        KwaiUserDispatcher.getInstance().logoff();
        PluginsManager.getInstance().setDefaultPluginCreator(null);
        AllInSDKClient.onApplicationCreate(RuntimeEnvironment.getApplication());
        // Static stores shared across tests are cleared, so pay types, coupons and game messages
        // start empty; ORDERS is not cleared, which lastOrder accounts for.
        PayRoutes.PAY_TYPES.clear();
        PayRoutes.COUPONS.clear();
        UnityPlayer.messages.clear();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The next test's activity gets its own page container; the player logged in here logs off.
        main.get().finish();
        KwaiAPIFactory.onLogoff();
        server.stop();
    }

    /** Launcher.init agreed, then the game's login: the login screen's tourist login. */
    private void initAndLogin() throws Exception {
        send("Launcher", "init", "{\"config\":\"{}\"}", 1);
        click("同意");
        // await treats null as "not yet", so the condition yields true or null instead of a
        // boolean.
        await(() -> UnityPlayer.messages.toString().contains("launchData") ? true : null);
        // No session kept from an earlier test: the login screen shows.
        KwaiAPIFactory.onLogoff();
        // Receives the SDK user id; the wait after the tourist tap returns its first entry as
        // gameId.
        final List<String> answers = new ArrayList<>();
        KwaiUserDispatcher.getInstance().login(new AllInUserListener() {
            @Override
            public void onSuccess(AccountModel account) {
                answers.add(account.getSdkUserId());
            }

            @Override
            public void onError(int code, String msg) {
                // A login error fails the test straight from inside the callback.
                throw new AssertionError("login failed: " + code + " " + msg);
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onLogoffAccount() {
            }

            @Override
            public void onSwitchAccount(AccountModel account) {
            }

            @Override
            public void onBindResult(int code, BindResult bindResult) {
            }

            @Override
            public void onUnBindResult(int code, BindResult bindResult) {
            }

            @Override
            public void onCertificationCompletion(int code, String msg) {
            }

            @Override
            public void onQueryResult(String result) {
            }
        }, false);
        click("同意协议");
        click("游客登录");
        // The result comes back through the handler activity the login starts.
        gameId = await(() -> {
            UnityHostExample.startStartedActivities(main.get());
            return answers.isEmpty() ? null : answers.get(0);
        });
        // Tapped only after gameId is known; click keeps retrying until "我知道了" is showing.
        click("我知道了");
    }

    /**
     * Taps the visible view showing the text in the latest dialog or the activity's window, the
     * activities the SDK started (login's permission request) being launched meanwhile.
     */
    private void click(String text) throws Exception {
        // Each round launches pending activities and then looks in the latest showing dialog
        // before the activity window, so a dialog over the game gets the tap. It returns the view,
        // so await retries until one was found and clicked.
        await(() -> {
            UnityHostExample.startStartedActivities(main.get());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? UnityHostExample.find(dialog.getWindow().getDecorView(), text) : null;
            view = view != null ? view : UnityHostExample.find(main.get().getWindow().getDecorView(), text);
            if (view != null) {
                view.performClick();
            }
            return view;
        });
    }

    /**
     * Builds the bridge request JSON by string concatenation. data is inserted raw and must
     * already be valid JSON. The session id is "s-" plus the function name, for example "s-pay".
     */
    private static String send(String router, String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    /**
     * Up to 400 rounds, each idling the main looper and sleeping 20 ms, about 8 s in all. The
     * first non-null value from condition ends the wait. A timeout throws an AssertionError that
     * lists every message the game received.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            T t = condition.call();
            if (t != null) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; game got " + UnityPlayer.messages);
    }

    /** The data of the game's Pay event of that name, waiting for it. */
    private static JSONObject payEvent(String function) throws Exception {
        return await(() -> {
            // Scans an array copy of the messages, so messages the SDK appends during the scan do
            // not disturb the loop.
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                if (m.startsWith("AllinSDK onAllinRequest ") && m.contains("\"function\":\"" + function + "\"")) {
                    // Strips the "AllinSDK onAllinRequest " prefix and returns request.data of the
                    // JSON that follows, for example the object holding "error" for onPayFailed.
                    return new JSONObject(m.substring("AllinSDK onAllinRequest ".length())).getJSONObject("request").getJSONObject("data");
                }
            }
            return null;
        });
    }

    private static View byId(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private JsonObject lastOrder() {
        // ORDERS keeps orders from earlier tests. Filtering on this test's gameId and taking the
        // largest timestamp picks the newest order of this player, or null if there is none.
        return PayRoutes.ORDERS.values().stream().filter(o -> gameId.equals(o.get("game_id").getAsString()))
                .max((a, b) -> Long.compare(a.get("timestamp").getAsLong(), b.get("timestamp").getAsLong())).orElse(null);
    }

    @Test
    public void payIsAnsweredUnpaidByTheGatewaySdk() throws Exception {
        initAndLogin();
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL + "}", 2);
        // With no answer queued on PayManager, the pay ends as 1006 CANCEL while the server's
        // order stays UNPAID.
        JSONObject error = payEvent("onPayFailed").getJSONObject("error");
        assertEquals(1006, error.getInt("code"));
        assertEquals("CANCEL", error.getString("msg"));
        JsonObject order = lastOrder();
        assertEquals("UNPAID", order.get("status").getAsString());
        // The order body carries the model's price of 600 unchanged as total_amount.
        assertTrue(order.get("biz_content").getAsString().contains("\"total_amount\":600"));
        assertFalse(UnityPlayer.messages.toString().contains("onPaySuccess"));

        UnityPlayer.messages.clear();
        // Replacing coinName with an unrelated key leaves the model without coinName, which is
        // answered through onPayCallback with code 3004.
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL.replace("\"coinName\":\"CNY\"", "\"x\":1") + "}", 2);
        assertEquals("3004", payEvent("onPayCallback").getString("code"));
    }

    @Test
    public void payIsPaidWhenTheTestSaysSo() throws Exception {
        initAndLogin();
        // Queues the gateway SDK's answer for the next pay; "1" makes this pay succeed.
        PayManager.getInstance().answerNext("1");
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL + "}", 2);
        JSONObject extension = new JSONObject(payEvent("onPaySuccess").getJSONObject("payResult").getString("extension"));
        assertEquals("kspay", extension.getString("provider"));
        // The success extension carries the same merchant id as the server's newest order for this
        // player.
        assertEquals(lastOrder().get("merchant_id").getAsString(), extension.getString("merchant_id"));
    }

    @Test
    public void payWithoutLoginIsRefusedByTheServer() throws Exception {
        // Init and agree only, with no login, so the pay request reaches the server without a game
        // id or token.
        send("Launcher", "init", "{\"config\":\"{}\"}", 1);
        click("同意");
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL + "}", 2);
        JSONObject error = payEvent("onPayFailed").getJSONObject("error");
        assertEquals(-1, error.getInt("code"));
        assertEquals("app_id, game_id and game_token are required", error.getString("msg"));
    }

    /** The gateway SDK's result codes: 0 unknown, others failures by code; an order that is not JSON 3013. */
    @Test
    public void gatewayResultCodes() throws Exception {
        initAndLogin();
        // "0" is reported as a failure with the message UNKNOWN.
        PayManager.getInstance().answerNext("0");
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL + "}", 2);
        assertEquals("UNKNOWN", payEvent("onPayFailed").getJSONObject("error").getString("msg"));

        UnityPlayer.messages.clear();
        // Any other code, here "7", is reported as code -1 with the gateway's code as the message.
        PayManager.getInstance().answerNext("7");
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL + "}", 2);
        JSONObject error = payEvent("onPayFailed").getJSONObject("error");
        assertEquals(-1, error.getInt("code"));
        assertEquals("7", error.getString("msg"));

        UnityPlayer.messages.clear();
        PayModel notJson = new PayModel();
        // Order data that is not JSON; the error message repeats it after the "orderInfo:" prefix.
        notJson.setData("merchantId=m1");
        GateWayPayManager.getInstance().pay(main.get(), notJson);
        error = payEvent("onPayFailed").getJSONObject("error");
        assertEquals(3013, error.getInt("code"));
        assertEquals("orderInfo:merchantId=m1", error.getString("msg"));
    }

    private ActivityController<GatewayQrPayActivity> openQrPay() throws Exception {
        // Pay type "pc" for this app routes the pay to GatewayQrPayActivity.
        PayRoutes.PAY_TYPES.put(APP_ID, "pc");
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL + "}", 2);
        // Robolectric only records started activities, so the desk's intent is taken from the
        // recorded starts and the desk is built from it by hand.
        Intent intent = await(() -> {
            Intent next = Shadows.shadowOf(main.get()).getNextStartedActivity();
            return next != null && GatewayQrPayActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        // Returns the controller rather than the activity, so callers can also destroy the desk.
        return Robolectric.buildActivity(GatewayQrPayActivity.class, intent).setup();
    }

    private GatewayQrPayActivity startQrPay() throws Exception {
        return openQrPay().get();
    }

    private static ImageView showQr(GatewayQrPayActivity desk) throws Exception {
        // After tapping pay, waits until qr_pay_image holds a BitmapDrawable, which means the QR
        // code has been drawn.
        byId(desk, "pay_btn").performClick();
        return await(() -> {
            View image = byId(desk, "qr_pay_image");
            return image != null && ((ImageView) image).getDrawable() instanceof BitmapDrawable ? (ImageView) image : null;
        });
    }

    @Test
    public void qrPayShowsTheOrderAndItsQrAndCancelReleasesTheCoupon() throws Exception {
        // Turns on coupons on the server, so the desk can offer this player's coupon.
        server.options.put("coupon_switch", true);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("coupon_id", "c1");
        coupon.addProperty("name", "新人券");
        coupon.addProperty("amount", 100);
        // Expires one hour ahead. By the time the desk shows it, less than an hour is left, so the
        // time-left text starts with "还剩 0".
        coupon.addProperty("expire_time", System.currentTimeMillis() + 3_600_000L);
        coupon.addProperty("show_time_left", true);
        initAndLogin();
        // Coupons are keyed by gameId, so the coupon is added only after login has set it.
        PayRoutes.COUPONS.put(gameId, new CopyOnWriteArrayList<>(Arrays.asList(coupon)));
        GatewayQrPayActivity desk = startQrPay();
        assertEquals("60 gems", ((TextView) byId(desk, "subject")).getText().toString());
        assertEquals("¥5.00", ((TextView) byId(desk, "money")).getText().toString());
        // The coupon object in COUPONS gains an order_id once the desk's order uses it. The cancel
        // removes it again, which the later wait checks.
        String orderId = coupon.get("order_id").getAsString();

        ImageView qr = showQr(desk);
        assertEquals("60 gems", ((TextView) byId(desk, "qr_pay_subject")).getText().toString());
        // The QR bitmap is 200 px wide.
        assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // Back from the QR code: the desk stays open and nothing is answered yet.
        UnityHostExample.find(desk.getWindow().getDecorView(), "返回").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(desk.isFinishing());
        assertFalse(UnityPlayer.messages.toString().contains("onPayFailed"));

        // Closing asks for confirmation and shows the coupon's countdown; only "狠心离开" ends the
        // pay.
        byId(desk, "close").performClick();
        View leave = await(() -> UnityHostExample.find(desk.getWindow().getDecorView(), "狠心离开"));
        assertTrue(((TextView) byId(desk, "coupon_timeleft_text")).getText().toString().startsWith("优惠券「新人券」（减¥1.00）还剩 0"));
        leave.performClick();
        JSONObject error = payEvent("onPayFailed").getJSONObject("error");
        assertEquals(1006, error.getInt("code"));
        assertEquals("CANCEL", error.getString("msg"));
        assertTrue(desk.isFinishing());
        // Waits until the coupon no longer carries order_id, meaning the server released it from
        // the order.
        await(() -> coupon.has("order_id") ? null : true);
        assertEquals("UNPAID", PayRoutes.ORDERS.get(orderId).get("status").getAsString());
    }

    @Test
    public void qrPayIsPaidWhenThePlayerPays() throws Exception {
        initAndLogin();
        GatewayQrPayActivity desk = startQrPay();
        showQr(desk);
        // Pulls out_trade_no from the order's biz_content JSON with a regex and marks that order
        // paid on the server.
        PayRoutes.markPaid(lastOrder().get("biz_content").getAsString().replaceAll(".*\"out_trade_no\":\"([^\"]+)\".*", "$1"));
        await(() -> {
            // Each round moves the looper 2 s ahead, so the desk's delayed result checks get to
            // run.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            return UnityPlayer.messages.toString().contains("onPaySuccess") ? true : null;
        });
        JSONObject extension = new JSONObject(payEvent("onPaySuccess").getJSONObject("payResult").getString("extension"));
        assertEquals("qr_pay", extension.getString("provider"));
        assertTrue(desk.isFinishing());
    }

    /** The QR view answered "2" (paid), but the desk is destroyed before the success it posted runs: still paid. */
    @Test
    public void qrPaidDeskDestroyedBeforeItsSuccessRunsIsStillPaid() throws Exception {
        initAndLogin();
        ActivityController<GatewayQrPayActivity> desk = openQrPay();
        // Sets the private qrPayResponse to "2" and destroys the desk before the looper runs, so
        // the success it posted never executes. Destroying it must still report onPaySuccess.
        ReflectionHelpers.setField(desk.get(), "qrPayResponse", "2");
        desk.destroy();
        JSONObject extension = new JSONObject(payEvent("onPaySuccess").getJSONObject("payResult").getString("extension"));
        assertEquals("qr_pay", extension.getString("provider"));
    }

    /**
     * QR pay codes: leaving after the reconfirm is a cancel (3), the server's refusal (-1) and a
     * failed request (4) end the pay; a desk closed unanswered is unknown (5).
     */
    @Test
    public void qrPayCodes() throws Exception {
        server.options.put("coupon_switch", true);
        initAndLogin();
        GatewayQrPayActivity desk = startQrPay();
        byId(desk, "close").performClick();
        UnityHostExample.find(desk.getWindow().getDecorView(), "狠心离开").performClick();
        // Leaving after the confirmation is reported as 1006, the same code as the gateway's
        // cancel.
        assertEquals(1006, payEvent("onPayFailed").getJSONObject("error").getInt("code"));
        assertTrue(desk.isFinishing());

        UnityPlayer.messages.clear();
        desk = startQrPay();
        // The order is marked paid before pay is tapped, so the server refuses it with ORDER_PAID.
        PayRoutes.markPaid(lastOrder().get("biz_content").getAsString().replaceAll(".*\"out_trade_no\":\"([^\"]+)\".*", "$1"));
        byId(desk, "pay_btn").performClick();
        assertEquals("ORDER_PAID: order already paid", payEvent("onPayFailed").getJSONObject("error").getString("msg"));
        assertTrue(desk.isFinishing());

        UnityPlayer.messages.clear();
        desk = startQrPay();
        // With the server stopped, the desk's request fails, and the message starts with "FAILURE:
        // ".
        server.stop();
        byId(desk, "pay_btn").performClick();
        assertTrue(payEvent("onPayFailed").getJSONObject("error").getString("msg").startsWith("FAILURE: "));

        // A restarted server has a new base URL, so the SDK is pointed at it again; tearDown then
        // stops this one.
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        UnityPlayer.messages.clear();
        // A desk built from an empty intent and destroyed without any answer reports UNKNOWN with
        // its own message.
        ActivityController<GatewayQrPayActivity> closed = Robolectric.buildActivity(GatewayQrPayActivity.class, new Intent()).setup();
        closed.destroy();
        assertEquals("UNKNOWN: 支付异常结束", payEvent("onPayFailed").getJSONObject("error").getString("msg"));
    }

    /** Channel ks has no auto-renewal plugin and its account plugin no product service: the dispatchers' own answers. */
    @Test
    public void renewalIsUnsupportedAndProductsComeFromThePayServer() throws Exception {
        JsonObject product = new JsonObject();
        product.addProperty("productId", "gem60");
        product.addProperty("productName", "60 gems");
        // The server's money of 6 comes back as the product's price "6".
        product.addProperty("money", 6);
        product.addProperty("currency", "CNY");
        PayRoutes.PRODUCTS.put(APP_ID, new CopyOnWriteArrayList<>(Arrays.asList(product)));
        initAndLogin();
        send("Pay", "queryProductDetails", "{\"queryConfig\":{\"productIds\":[\"gem60\"],\"isSubscribe\":false}}", 1);
        // Product queries are answered as an onAllinResponse message, not an onAllinRequest event,
        // so payEvent cannot be used here.
        JSONObject products = await(() -> {
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                if (m.startsWith("AllinSDK onAllinResponse ") && m.contains("queryProductDetails")) {
                    return new JSONObject(m.substring("AllinSDK onAllinResponse ".length())).getJSONObject("response");
                }
            }
            return null;
        });
        // productList is a JSON string inside data, so it is parsed a second time.
        JSONObject first = new JSONArray(products.getJSONObject("data").getString("productList")).getJSONObject(0);
        assertEquals("gem60", first.getString("productId"));
        assertEquals("6", first.getString("price"));

        String model = "{\"price\":300,\"productId\":\"vip30\",\"productName\":\"VIP\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\","
                + "\"serverName\":\"S1\",\"appID\":\"a\",\"sign\":\"x\",\"channel\":\"ks\",\"userIp\":\"127.0.0.1\",\"extension\":\"e\","
                + "\"firstPrice\":100,\"days\":30,\"gameId\":\"g\",\"provider\":2,\"notifyUrl\":\"http://127.0.0.1/n\"}";
        UnityPlayer.messages.clear();
        send("Pay", "renewal", "{\"model\":" + model + "}", 2);
        // Answered through the SDK's global listener (the game's init listener).
        JSONObject error = await(() -> UnityPlayer.messages.isEmpty() ? null
                : new JSONObject(UnityPlayer.messages.get(0).substring("AllinSDK onAllinResponse ".length()))).getJSONObject("response").getJSONObject("error");
        // The messages were cleared before the renewal send, so the first message is its response:
        // code 1004 with the dispatcher's "not supported" text.
        assertEquals(1004, error.getInt("code"));
        assertEquals("This method does not support", error.getString("msg"));
    }
}
