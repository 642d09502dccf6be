/*
 * Checks DeviceInfo bridge functions, each asked through AllinBridge.sendRequest with returnType
 * 0, so the answer is the returned string. Device facts are first set on Robolectric shadows:
 * telephony, StatFs, ActivityManager memory, Build ABIs, hardware and tags. Each assert then
 * compares the bridge's text with the value set. Other tests cover reflection lookups on JVM
 * classes, reads from the app's assets and files, the notification switch, and the push token kept
 * in PushBridge.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.kwai.common.GlobalData;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoBridgeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The bridges read the context through GlobalData, so it is set before any request.
        GlobalData.init(app);
    }

    /** A Return-type DeviceInfo request through the game's entry point. */
    static String ask(String router, String function, String data) {
        // data is pasted raw and must be valid JSON text; the sessionId is fixed because each
        // answer comes back as the return value.
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s1\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":0}");
    }

    @Test
    public void deviceFactsComeFromTheDevice() {
        // With READ_PHONE_STATE granted, getImsi and getImei give the values set; in the test
        // without the grant, getImsi returns "".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460011234567890");
        shadowOf(tm).setSimOperator("46001");
        shadowOf(tm).setImei("861234567890123");
        // registerStats takes total, free and available block counts (1000, 400, 300). The asserts
        // expect total disk space of 1000 × BLOCK_SIZE and free space of 300 × BLOCK_SIZE, so free
        // space follows the available blocks, not the free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 8L << 30 is 8589934592 and 3L << 30 is 3221225472; the bridge is expected to report both
        // unchanged, in bytes.
        mi.totalMem = 8L << 30;
        mi.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(mi);
        // The first supported ABI, x86_64, is the reported arch; a non-empty 64-bit list gives
        // is64bitArch "true".
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "x86"});
        ShadowBuild.setSupported64BitAbis(new String[]{"x86_64"});
        // With these hardware and tag values the bridge reports brands "android_sdk", device type
        // "1" and isRoot "false". With the values in the next test it gives "", "0" and "true".
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setTags("release-keys");

        assertEquals("460011234567890", ask("DeviceInfo", "getImsi", "{}"));
        // The operator name is derived by the bridge from the SIM operator code set above.
        assertEquals("中国联通", ask("DeviceInfo", "getMobileOperators", "{}"));
        assertEquals("861234567890123", ask("DeviceInfo", "getImei", "{}"));
        assertEquals(String.valueOf(1000L * ShadowStatFs.BLOCK_SIZE), ask("DeviceInfo", "getTotalDiskSpace", "{}"));
        assertEquals(String.valueOf(300L * ShadowStatFs.BLOCK_SIZE), ask("DeviceInfo", "getFreeDiskSpace", "{}"));
        assertEquals(String.valueOf(8L << 30), ask("DeviceInfo", "getTotalMemory", "{}"));
        assertEquals(String.valueOf(3L << 30), ask("DeviceInfo", "getFreeMemory", "{}"));
        assertEquals("x86_64", ask("DeviceInfo", "getDeviceArch", "{}"));
        assertEquals("true", ask("DeviceInfo", "is64bitArch", "{}"));
        assertEquals("true", ask("DeviceInfo", "isX86Arch", "{}"));
        assertEquals("android_sdk", ask("DeviceInfo", "getEmulatorBrands", "{}"));
        assertEquals("1", ask("DeviceInfo", "getDeviceType", "{}"));
        assertEquals("false", ask("DeviceInfo", "isRoot", "{}"));
        // The usage depends on the run, so only the range 0 to 100 is checked.
        float cpu = Float.parseFloat(ask("DeviceInfo", "getCPUUsage", "{}"));
        assertTrue(cpu >= 0 && cpu <= 100);
    }

    @Test
    public void realDeviceWithoutPermissionAndRooted() {
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        ShadowBuild.setTags("test-keys");
        // Without the permission the answer is an empty string, not an error.
        assertEquals("", ask("DeviceInfo", "getImsi", "{}"));
        assertEquals("", ask("DeviceInfo", "getEmulatorBrands", "{}"));
        assertEquals("0", ask("DeviceInfo", "getDeviceType", "{}"));
        assertEquals("false", ask("DeviceInfo", "isX86Arch", "{}"));
        assertEquals("true", ask("DeviceInfo", "isRoot", "{}"));
    }

    @Test
    public void executeJavaFunctionCallsTheNamedStatic() throws Exception {
        // paramSet lists typed arguments, so this calls the static Math.max(7, 12): code 0 and
        // funcReturn 12. An unknown class gives code -1.
        JSONObject r = new JSONObject(ask("DeviceInfo", "executeJavaFunction", "{\"javaClass\":\"java.lang.Math\","
                + "\"functionName\":\"max\",\"paramSet\":[{\"paramType\":\"int\",\"paramValue\":7},"
                + "{\"paramType\":\"int\",\"paramValue\":12}]}"));
        assertEquals(0, r.getInt("code"));
        assertEquals(12, r.getInt("funcReturn"));
        r = new JSONObject(ask("DeviceInfo", "executeJavaFunction", "{\"javaClass\":\"com.example.Nope\",\"functionName\":\"x\"}"));
        assertEquals(-1, r.getInt("code"));
    }

    @Test
    public void javaClassLookups() {
        assertEquals("true", ask("DeviceInfo", "hasJavaClass", "{\"className\":\"java.lang.Math\"}"));
        assertEquals("false", ask("DeviceInfo", "hasJavaClass", "{\"className\":\"com.example.NoSuchClass\"}"));
        assertEquals("true", ask("DeviceInfo", "hasFunctionInJavaClass", "{\"className\":\"java.lang.Math\",\"functionName\":\"max\"}"));
        assertEquals("false", ask("DeviceInfo", "hasFunctionInJavaClass", "{\"className\":\"java.lang.Math\",\"functionName\":\"nope\"}"));
        // hasPropertyInJavaClass finds the static field PI.
        assertEquals("true", ask("DeviceInfo", "hasPropertyInJavaClass", "{\"className\":\"java.lang.Math\",\"propertyName\":\"PI\"}"));
    }

    @Test
    public void assetsAndFiles() throws Exception {
        // The first entry of src/main/assets, relative to the working directory, is used; it must
        // be a readable file for readAllBytes.
        String name = new File("src/main/assets").list()[0];
        String onDisk = new String(Files.readAllBytes(new File("src/main/assets", name).toPath()), StandardCharsets.UTF_8);
        JSONObject r = new JSONObject(ask("DeviceInfo", "loadStringFileWithAssetManager", "{\"filePath\":\"" + name + "\"}"));
        assertEquals(0, r.getInt("code"));
        assertEquals(onDisk, r.getString("content"));
        // A missing asset gives code -1 and omits the content key entirely.
        r = new JSONObject(ask("DeviceInfo", "loadStringFileWithAssetManager", "{\"filePath\":\"missing.txt\"}"));
        assertEquals(-1, r.getInt("code"));
        assertFalse(r.has("content"));
        // This DeviceInfo check takes the key "filePath", while the AssetsDownloader one takes
        // "path".
        assertEquals("true", ask("DeviceInfo", "isAssetsPathExist", "{\"filePath\":\"" + name + "\"}"));
        assertEquals("false", ask("DeviceInfo", "isAssetsPathExist", "{\"filePath\":\"missing.txt\"}"));

        File f = new File(app.getFilesDir(), "probe.txt");
        Files.write(f.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // fileIsExist checks the real file: true while it exists, false after it is deleted, and
        // false for an empty path.
        assertEquals("true", ask("DeviceInfo", "fileIsExist", "{\"filePath\":\"" + f.getAbsolutePath() + "\"}"));
        assertTrue(f.delete());
        assertEquals("false", ask("DeviceInfo", "fileIsExist", "{\"filePath\":\"" + f.getAbsolutePath() + "\"}"));
        assertEquals("false", ask("DeviceInfo", "fileIsExist", "{\"filePath\":\"\"}"));
    }

    @Test
    public void notificationsAndPushToken() {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The answer follows the NotificationManager setting, so each toggle flips the result.
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("false", ask("DeviceInfo", "isNotificationEnable", "{}"));
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals("true", ask("DeviceInfo", "isNotificationEnable", "{}"));
        // No push channel is in the build to deliver a token, so the one PushBridge keeps is set here.
        PushBridge.pushToken = "token-42";
        // getNotificationRegistDeviceToken returns the static pushToken as it stands.
        assertEquals("token-42", ask("DeviceInfo", "getNotificationRegistDeviceToken", "{}"));
    }
}
