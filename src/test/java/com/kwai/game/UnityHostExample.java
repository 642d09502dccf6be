package com.kwai.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays Unity's part. Starts the stand-in game server, launches MainActivity, sends each
 * line of the file named by -Drequests to the SDK and prints each synchronous reply; a line
 * "click TEXT" taps the visible view showing TEXT (or described by it) in the latest dialog or
 * else in the activity's own window (e.g. "click 同意" on the privacy dialog), "type TEXT" types
 * into the focused or first visible text field, "login" ("logoff") makes the game's login
 * (logoff) call with a listener that prints what it gets, "accountCenter" opens the account
 * centre the game's way, and "install PACKAGE" puts that app (WeChat, QQ, TapTap...) on the
 * device. The Unity stand-in prints what the SDK sends the game. Android's part is played too:
 * toasts are printed as "toast TEXT", the account SDK's result receiver and the third parties' and
 * share platforms' activities are launched when started, and a web view's page on the stand-in
 * server is fetched and its redirect handed to the view's client.
 * Run: mvn -q test -Dtest=UnityHostExample -Drequests=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        try {
            GameServer.pointSdkAt(server.baseUrl());
            bindDownloadService();
            // The device's storage has room (about 400 MB free).
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String file = System.getProperty("requests");
            if (file != null) {
                for (String line : Files.readAllLines(Paths.get(file))) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    if (line.trim().equals("login")) {
                        System.out.println("login");
                        KwaiUserDispatcher.getInstance().login(new PrintingUserListener(), false);
                        settle();
                        continue;
                    }
                    if (line.startsWith("install ")) {
                        String pkg = line.substring("install ".length()).trim();
                        install(pkg, "9.0.0", 0x28000000);
                        System.out.println("install " + pkg);
                        continue;
                    }
                    if (line.trim().equals("accountCenter")) {
                        System.out.println("accountCenter");
                        KwaiUserDispatcher.getInstance().showAccountCenter(activity);
                        settle();
                        continue;
                    }
                    if (line.trim().equals("logoff")) {
                        System.out.println("logoff");
                        KwaiUserDispatcher.getInstance().logoff(new PrintingUserListener());
                        settle();
                        continue;
                    }
                    if (line.startsWith("type ")) {
                        String text = line.substring("type ".length()).trim();
                        EditText field = findTextField();
                        System.out.println("type " + text + (field == null ? ": no visible text field" : ""));
                        if (field != null) {
                            field.setText(text);
                        }
                        settle();
                        continue;
                    }
                    if (line.startsWith("click ")) {
                        // Unity's player taps the button with that text in the dialog on top, or
                        // on the activity's own window (the login screen is not a dialog).
                        String text = line.substring("click ".length()).trim();
                        View button = findInLatestDialog(text);
                        System.out.println("click " + text + (button == null ? ": no such button on the screen" : ""));
                        // As a touch does, the tap reaches the first clickable view from there up.
                        View target = button;
                        while (target != null && !target.isClickable()) {
                            target = target.getParent() instanceof View ? (View) target.getParent() : null;
                        }
                        if (button != null) {
                            (target != null ? target : button).performClick();
                        }
                        settle();
                        continue;
                    }
                    System.out.println("request " + line);
                    String reply = AllinBridge.getInstance().sendRequest(line);
                    System.out.println("reply " + reply);
                    settle();
                }
            }
            settle();
        } finally {
            server.stop();
        }
    }

    private static Activity activity;
    private static android.widget.Toast lastToast;

    /** The game's login listener: prints each answer. */
    private static class PrintingUserListener implements AllInUserListener {
        @Override
        public void onSuccess(AccountModel account) {
            System.out.println("login onSuccess gameId=" + account.getSdkUserId() + " token=" + account.getSdkToken()
                   );
        }

        @Override
        public void onError(int code, String msg) {
            System.out.println("login onError " + code + " " + msg);
        }

        @Override
        public void onLogout() {
            System.out.println("login onLogout");
        }

        @Override
        public void onLogoffAccount() {
            System.out.println("login onLogoffAccount");
        }

        @Override
        public void onSwitchAccount(AccountModel account) {
            System.out.println("login onSwitchAccount gameId=" + account.getSdkUserId() + " token=" + account.getSdkToken());
        }

        @Override
        public void onBindResult(int code, BindResult bindResult) {
            System.out.println("login onBindResult " + code);
        }

        @Override
        public void onUnBindResult(int code, BindResult bindResult) {
            System.out.println("login onUnBindResult " + code);
        }

        @Override
        public void onCertificationCompletion(int code, String msg) {
            System.out.println("login onCertificationCompletion " + code + " " + msg);
        }

        @Override
        public void onQueryResult(String result) {
            System.out.println("login onQueryResult " + result);
        }
    }

    /**
     * The visible view showing (or described by) that text in the latest dialog, else in the
     * activity's window, waiting up to 5 s for it to show.
     */
    private static View findInLatestDialog(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (found == null && activity != null) {
                found = find(activity.getWindow().getDecorView(), text);
            }
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The focused text field of the activity's window, else its first visible one. */
    private static EditText findTextField() {
        View focused = activity.getWindow().getDecorView().findFocus();
        if (focused instanceof EditText && focused.isShown()) {
            return (EditText) focused;
        }
        return firstTextField(activity.getWindow().getDecorView());
    }

    private static EditText firstTextField(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstTextField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible view under view showing text, described by it, or showing the icon of that name. */
    public static View find(View view, String text) {
        if (view.isShown() && (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.contentEquals(String.valueOf(view.getContentDescription())) || text.equals(iconName(view)))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Android's part: that app (WeChat, QQ, TapTap...) in that version is on the device. */
    public static void install(String pkg, String versionName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Android's part for FileDownloader's download service, declared in a process of its own that
     * Robolectric does not run: the service is created here and its binder handed to the app's bind.
     */
    public static void bindDownloadService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));
    }

    /** The drawable resource an icon shows (e.g. kwai_sdk_third_wechat), null for other views. */
    private static String iconName(View view) {
        if (!(view instanceof ImageView) || ((ImageView) view).getDrawable() == null) {
            return null;
        }
        int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return id > 0 ? view.getResources().getResourceEntryName(id) : null;
    }

    /** Lets the main looper and the SDK's worker threads finish what the requests started. */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            // The main looper's clock moves on with the time slept (FileDownloader's UI posts wait 10 ms).
            ShadowLooper.idleMainLooper(i == 0 ? 0 : 50, TimeUnit.MILLISECONDS);
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            if (activity != null) {
                startStartedActivities(activity);
                followWebViewRedirects(activity.getWindow().getDecorView());
            }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Launches the account SDK's result receiver ({@code <package>.kwai.KwaiHandlerActivity}), the
     * third parties' sign-in and entry activities and the share platforms' activities (letting their
     * waits pass) when they were started, and prints the others as {@code startActivity <class>}.
     */
    public static void startStartedActivities(Activity from) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null
                || (intent = shadowOf(from.getApplication()).getNextStartedActivity()) != null; ) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (!name.equals(from.getPackageName() + ".kwai.KwaiHandlerActivity")
                    && !name.endsWith("SSOActivity") && !name.endsWith("WXEntryActivity")
                    && !name.startsWith("com.kwai.sdk.share.platform.")) {
                System.out.println("startActivity " + (name.isEmpty() ? intent.getAction() + " " + intent.getDataString() : name));
                continue;
            }
            try {
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            } catch (ClassNotFoundException e) {
                System.out.println("no activity " + name);
            }
        }
    }

    private static final Map<WebView, String> FOLLOWED = new IdentityHashMap<>();

    /**
     * The browser's part for each web view under root: a page it loaded from the stand-in server
     * is fetched with the view's cookies, and a redirect to another scheme (the app's own) is
     * handed to the view's client, as a browser does.
     */
    public static void followWebViewRedirects(View root) throws Exception {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                followWebViewRedirects(((ViewGroup) root).getChildAt(i));
            }
        }
        if (!(root instanceof WebView)) {
            return;
        }
        WebView webView = (WebView) root;
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url == null || !url.startsWith("http://127.0.0.1") || url.equals(FOLLOWED.get(webView))) {
            return;
        }
        FOLLOWED.put(webView, url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
        connection.disconnect();
        if (location != null && !location.startsWith("http")) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        }
    }
}
