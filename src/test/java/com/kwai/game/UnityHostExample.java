/*
 * Runs the app from a script under Robolectric. run prepares the device and builds MainActivity,
 * then calls play and settle in turn for each non-blank line of the requests file. All state is
 * static and shared by the helpers. stack mirrors the activities on screen, with MainActivity at
 * index 0, and systemScreens holds outside screens waiting for an answer. The identity maps
 * ANSWERED, NOTIFIED and FOLLOWED remember which permission requests, notifications and web-view
 * URLs were already handled, so each is acted on once. Only startStartedActivities and
 * closeFinished change stack; windows() reads it, together with the latest pop-up and dialog, to
 * choose what "click", "type" and "screen" act on.
 */
package com.kwai.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays Unity's part, and Android's. Starts the stand-in game server, launches
 * MainActivity, sends each line of the file named by -Drequests to the SDK and prints each
 * synchronous reply. Other lines play the player and the game's Java side (README, "Start"):
 * "click TEXT" and "type TEXT" on the window on top (a pop-up window, else the latest dialog, else
 * the activity on top, else MainActivity), "screen" prints what that window shows, the game's
 * account calls ("login", "logoff", "switchLogin", "realName", "antiAddiction", "userInfo",
 * "bind TYPE", "accountCenter") with listeners that print what they get, "install PACKAGE" puts
 * an app on the device, "permission grant|deny" answers Android's permission dialog, "answer ok
 * [FILE]|cancel" the system screen the app last started for a result, and "tap notification
 * TITLE" taps a notification. Android's part: each activity of this app that is started is
 * launched (and its result handed back), toasts and notifications are printed, the storage shows
 * this machine's free space, and a web view's page on the stand-in server is fetched and its
 * redirect handed to the view's client. The Unity stand-in prints what the SDK sends the game.
 * Run: mvn -q test -Dtest=UnityHostExample -Drequests=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // The server is started before anything else and stopped in finally, even when a line
        // throws.
        GameServer server = GameServer.start();
        try {
            // The SDK is pointed at this server before MainActivity is built, so every SDK call
            // from launch on goes there.
            GameServer.pointSdkAt(server.baseUrl());
            // Registers the download service's binder before any app code can bind to it.
            bindDownloadService();
            // The device's storage is this machine's.
            for (File dir : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
                dir.mkdirs();
                // Sizes are given in ShadowStatFs blocks; blocks() converts the byte counts.
                ShadowStatFs.registerStats(dir, blocks(dir.getTotalSpace()), blocks(dir.getFreeSpace()), blocks(dir.getUsableSpace()));
            }
            // Kept in the static field so play, findOnScreen and settle can pass the same activity
            // to startStartedActivities as the bottom of stack.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Picks up activities MainActivity started during setup before the first line runs.
            startStartedActivities(activity);
            String file = System.getProperty("requests");
            // Without -Drequests, the run only launches MainActivity and settles once.
            if (file != null) {
                for (String line : Files.readAllLines(Paths.get(file))) {
                    // Lines are trimmed and blank ones skipped. settle after each line prints the
                    // toasts, notifications and new activities it caused before the next line is
                    // played.
                    if (!line.trim().isEmpty()) {
                        play(line.trim());
                        settle();
                    }
                }
            }
            // One last settle catches output from work the final line started.
            settle();
        } finally {
            server.stop();
        }
    }

    /** One line of the requests file: a command of the player or the game, else a bridge request. */
    private static void play(String line) throws Exception {
        // The first word picks the command and rest is everything after it, trimmed. For example,
        // "bind X" gives word "bind" and rest "X", while "login" gives rest "". A JSON line
        // matches no case and falls through to default.
        String word = line.split(" ", 2)[0];
        String rest = line.substring(word.length()).trim();
        KwaiUserDispatcher user = KwaiUserDispatcher.getInstance();
        switch (word) {
            case "login":
                System.out.println(line);
                user.login(new PrintingUserListener(), false);
                return;
            case "logoff":
                System.out.println(line);
                user.logoff(new PrintingUserListener());
                return;
            case "switchLogin":
                System.out.println(line);
                user.switchLogin();
                return;
            case "realName":
                System.out.println(line);
                user.realNameRegister((code, msg) -> System.out.println("realName onError " + code + " " + msg));
                return;
            case "antiAddiction":
                System.out.println(line);
                user.queryAntiAddiction((code, msg) -> System.out.println("antiAddiction onError " + code + " " + msg));
                return;
            case "userInfo":
                System.out.println(line);
                user.queryUserInfo(info -> System.out.println("userInfo " + new Gson().toJson(info)));
                return;
            case "bind":
                System.out.println(line);
                // valueOf throws IllegalArgumentException for a name that is not a UserType.Login
                // constant, which ends the run.
                user.bind(UserType.Login.valueOf(rest));
                return;
            case "accountCenter":
                System.out.println(line);
                user.showAccountCenter(activity);
                return;
            case "install":
                // Every package installed this way gets the same version name and version code;
                // only the package name varies.
                install(rest, "9.0.0", 0x28000000);
                System.out.println(line);
                return;
            case "type": {
                EditText field = findTextField();
                // When no text field is visible, the line is printed with a note and nothing is
                // typed.
                System.out.println(line + (field == null ? ": no visible text field" : ""));
                if (field != null) {
                    field.setText(rest);
                }
                return;
            }
            case "click": {
                View button = findOnScreen(rest);
                System.out.println(line + (button == null ? ": no such button on the screen" : ""));
                // As a touch does, the tap reaches the first clickable view from there up.
                View target = button;
                while (target != null && !target.isClickable()) {
                    target = target.getParent() instanceof View ? (View) target.getParent() : null;
                }
                // With no matching view, nothing is clicked. A match with no clickable ancestor is
                // clicked itself.
                if (button != null) {
                    (target != null ? target : button).performClick();
                }
                return;
            }
            case "screen":
                printScreen();
                return;
            case "permission":
                // Any word other than "grant" denies.
                answerPermission(line, rest.equals("grant"));
                return;
            case "answer":
                // "ok" alone means ok with no file, and "ok pic.jpg" gives the path after the
                // three characters "ok ". Anything not starting with "ok" cancels.
                answerSystemScreen(line, rest.startsWith("ok"), rest.startsWith("ok ") ? rest.substring(3).trim() : null);
                return;
            case "tap":
                // The word "notification" is cut from rest, so "tap notification Done" looks for
                // the title "Done".
                tapNotification(line, rest.substring("notification".length()).trim());
                return;
            default:
                // Any other line goes whole to AllinBridge.sendRequest as the request JSON, and
                // its synchronous return is printed.
                System.out.println("request " + line);
                System.out.println("reply " + AllinBridge.getInstance().sendRequest(line));
        }
    }

    private static int blocks(long bytes) {
        // Integer division drops a partial block. The count is capped at Integer.MAX_VALUE before
        // the cast, so a large disk cannot wrap to a negative int.
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /**
     * The MainActivity built by run, always passed to startStartedActivities as the bottom of
     * stack.
     */
    private static Activity activity;
    /**
     * The toast settle printed last, compared by identity so the same toast is not printed again.
     */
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
     * The windows the player sees, the one on top first: a pop-up window, the latest dialog (each
     * unless an activity launched over its own covers it), then the activities, top down.
     */
    private static List<View> windows() {
        List<View> roots = new ArrayList<>();
        // stack is never empty here once run has called startStartedActivities. top is the only
        // activity whose pop-up or dialog can never count as covered.
        Activity top = stack.get(stack.size() - 1).activity;
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the latest pop-up and the latest dialog are considered. One whose context belongs
        // to a lower activity in stack is left out.
        if (popup != null && popup.isShowing() && !covered(popup.getContentView().getContext(), top)) {
            roots.add(popup.getContentView().getRootView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !covered(dialog.getContext(), top)) {
            roots.add(dialog.getWindow().getDecorView());
        }
        // Activities are added from the top of stack down, so callers searching in list order find
        // the topmost window first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            roots.add(stack.get(i).activity.getWindow().getDecorView());
        }
        return roots;
    }

    /** Whether the activity of a window's context has an activity launched over it. */
    private static boolean covered(Context context, Activity top) {
        Activity owner = owner(context);
        // A context with no activity, or whose activity is not in stack, counts as uncovered. For
        // example, a dialog of MainActivity while another activity is on top is covered.
        return owner != null && owner != top && stack.stream().anyMatch(l -> l.activity == owner);
    }

    /** The activity a context wraps, null for none. */
    private static Activity owner(Context context) {
        // Unwraps ContextWrapper layers, such as a ContextThemeWrapper around the activity, until
        // it reaches an Activity or a context that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The visible view showing (or described by) that text on the screen, the window on top first, waiting up to 5 s. */
    private static View findOnScreen(String text) throws Exception {
        // Up to 100 tries, 50 ms apart. Each try runs the main looper and launches newly started
        // activities first, so a view that appears after an asynchronous step can still be found.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            startStartedActivities(activity);
            // Searching windows() in order returns the match in the top window, even when a lower
            // window shows the same text.
            for (View root : windows()) {
                View found = find(root, text);
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The focused text field of the topmost window that has one, else its first visible one. */
    private static EditText findTextField() {
        for (View root : windows()) {
            View focused = root.findFocus();
            // The focused view counts only if it is a shown EditText. Otherwise the first shown
            // EditText in tree order is used.
            EditText field = focused instanceof EditText && focused.isShown() ? (EditText) focused : firstTextField(root);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    private static EditText firstTextField(View view) {
        // Depth-first in child index order; a hidden EditText is never returned.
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

    /** "screen": the window on top, then each text it shows (a field's hint in brackets) and each web view's address. */
    private static void printScreen() {
        // Only the top window is printed.
        View root = windows().get(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The name defaults to "dialog" unless the root is the latest pop-up's root. It is
        // replaced by the activity's simple name when the root is an activity's decor view.
        String name = popup != null && popup.getContentView().getRootView() == root ? "popup" : "dialog";
        for (Launched launched : stack) {
            if (launched.activity.getWindow().getDecorView() == root) {
                name = launched.activity.getClass().getSimpleName();
            }
        }
        System.out.println("screen " + name);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  web " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            // Text is trimmed and newlines become spaces, so each view prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().trim().replace("\n", " "));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The visible view under view showing text, described by it, or showing the icon of that name. */
    public static View find(View view, String text) {
        // Matches exact text, content description, or the drawable's resource entry name. The view
        // itself is checked before its children, depth-first in child order.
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
        // The package is added to Robolectric's package manager, so the app's later queries for it
        // find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Android's part for FileDownloader's download service, declared in a process of its own that
     * Robolectric does not run: the service is created here and its binder handed to the app's bind.
     */
    public static void bindDownloadService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        // The service is built and created once here. Its onBind binder is what the app receives
        // when it binds with an intent for this component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));
    }

    /** The drawable resource an icon shows (e.g. kwai_sdk_third_wechat), null for other views. */
    private static String iconName(View view) {
        if (!(view instanceof ImageView) || ((ImageView) view).getDrawable() == null) {
            return null;
        }
        int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        // A non-positive id means the drawable did not come from a resource, which gives null so
        // find cannot match it by name.
        return id > 0 ? view.getResources().getResourceEntryName(id) : null;
    }

    /** Lets the main looper and the SDK's worker threads finish what the requests started. */
    private static void settle() throws Exception {
        // Twenty rounds, each moving the main looper clock 50 ms and sleeping 50 ms, so about 1 s
        // of device time passes per call.
        for (int i = 0; i < 20; i++) {
            // The device's clock moves on as this machine's does, so the app's timers fire.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Compared by identity with the last printed toast, because getLatestToast keeps
            // returning the same toast until a new one appears.
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            for (Notification posted : notifications()) {
                // put returns null only the first time a notification object is seen, so each one
                // is printed once across all settle calls.
                if (NOTIFIED.put(posted, true) == null) {
                    System.out.println("notification " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " | " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            // Activities started by what just ran are launched here, so later rounds run their
            // looper tasks too.
            startStartedActivities(activity);
            for (Launched launched : new ArrayList<>(stack)) {
                followWebViewRedirects(launched.activity.getWindow().getDecorView());
            }
            Thread.sleep(50);
        }
        // A last idle without moving the clock runs whatever is already due.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keyed by identity, so a notification posted again as a new object is printed again.
     */
    private static final Map<Notification, Boolean> NOTIFIED = new IdentityHashMap<>();

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The status bar's part: a tap on the notification with that title sends its content intent. */
    private static void tapNotification(String line, String title) throws Exception {
        for (Notification posted : notifications()) {
            // String.valueOf turns the title CharSequence into plain text before comparing. The
            // first match in getAllNotifications order is tapped, and whatever activity its intent
            // starts is picked up by the next settle.
            if (title.contentEquals(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                System.out.println(line);
                posted.contentIntent.send();
                return;
            }
        }
        System.out.println(line + ": no such notification");
    }

    /** An activity on the screen, with the intent and request code it was started with and by whom. */
    private static class Launched {
        /**
         * requestCode is negative for a plain start. controller is null only for MainActivity at
         * index 0. activity and controller are null for entries in systemScreens.
         */
        final Activity activity;
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final Intent intent;
        final int requestCode;

        Launched(Activity activity, ActivityController<? extends Activity> controller, Activity requester, Intent intent, int requestCode) {
            this.activity = activity;
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The activities on the screen, the first one (MainActivity) at the bottom. */
    private static final List<Launched> stack = new ArrayList<>();
    /** The screens outside this app (camera, gallery, crop, screen-capture consent) started for a result and not answered yet. */
    private static final List<Launched> systemScreens = new ArrayList<>();
    /**
     * Permission requests already answered, by identity. "permission" answers each request once,
     * then looks further down stack.
     */
    private static final Map<ShadowActivity.PermissionsRequest, Boolean> ANSWERED = new IdentityHashMap<>();

    /**
     * Android's part for the activities started since the last call: each one of this app is
     * launched over the one on top (MainActivity, being singleTask, gets the intent instead and
     * what was over it closes), one outside it is printed as "started ACTION DATA" and, started for
     * a result, waits for "answer"; an activity that finished is closed and its result handed to
     * the one that started it, as Android does.
     */
    public static void startStartedActivities(Activity from) {
        // Re-seeds stack and drops pending system screens whenever from is not stack's bottom, as
        // on the first call.
        if (stack.isEmpty() || stack.get(0).activity != from) {
            stack.clear();
            systemScreens.clear();
            stack.add(new Launched(from, null, null, null, -1));
        }
        // Activities that finished since the last call are closed first, so their results reach
        // the requesters before new starts are handled.
        closeFinished(false);
        // Takes starts recorded on from's shadow one at a time until none remain. Only from's own
        // queue is read.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            // Each start is recorded twice, with and without its request code.
            shadowOf(from.getApplication()).getNextStartedActivity();
            Intent intent = started.intent;
            // The requester is whatever is on top of stack now, including activities launched
            // earlier in this same loop.
            Activity requester = stack.get(stack.size() - 1).activity;
            // A null result means no installed activity handles the intent; it is treated like
            // another app's screen.
            ActivityInfo info = intent.resolveActivityInfo(from.getPackageManager(), 0);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue; // Android's permission dialog, answered by "permission"
            }
            if (info == null || !info.packageName.equals(from.getPackageName())) {
                System.out.println("started " + (intent.getAction() != null ? intent.getAction() : intent.getComponent().flattenToShortString())
                        + (intent.getData() == null ? "" : " " + intent.getData()));
                // A plain start of an outside screen is only printed. A start for a result is
                // queued for "answer".
                if (started.requestCode >= 0) {
                    systemScreens.add(new Launched(null, null, requester, intent, started.requestCode));
                }
                continue;
            }
            // A set targetActivity means an alias, so the real class named there is launched.
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            // An intent resolving to from's own class first closes everything above MainActivity,
            // then delivers onNewIntent to it.
            if (name.equals(from.getClass().getName())) {
                closeFinished(true);
                System.out.println("activity " + from.getClass().getSimpleName() + " (new intent)");
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(from, intent);
                continue;
            }
            // For example, a class named com.x.FooActivity prints "activity FooActivity".
            System.out.println("activity " + name.substring(name.lastIndexOf('.') + 1));
            try {
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
                stack.add(new Launched(controller.get(), controller, requester, intent, started.requestCode));
                // Lets the waits it posted pass.
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            } catch (ClassNotFoundException e) {
                // An activity that resolves but whose class cannot be loaded is reported and
                // skipped.
                System.out.println("no activity " + name);
            }
        }
    }

    /**
     * Closes the activities above MainActivity that finished (all of them when MainActivity is
     * brought forward): each is paused, its result goes to the activity that started it for one,
     * and it is destroyed.
     */
    private static void closeFinished(boolean all) {
        // Walks from the top down to index 1, so MainActivity at index 0 is never closed here.
        for (int i = stack.size() - 1; i >= 1; i--) {
            Launched launched = stack.get(i);
            if (!all && !launched.activity.isFinishing()) {
                continue;
            }
            stack.remove(i);
            // Pause, then the result, then stop and destroy, following the order Android uses
            // around onActivityResult.
            launched.controller.pause();
            // A result is delivered only for starts with a non-negative request code, and only to
            // a requester not yet destroyed.
            if (launched.requestCode >= 0 && !launched.requester.isDestroyed()) {
                shadowOf(launched.requester).receiveResult(launched.intent,
                        shadowOf(launched.activity).getResultCode(), shadowOf(launched.activity).getResultIntent());
            }
            launched.controller.stop().destroy();
        }
    }

    /** "permission grant|deny": Android's dialog answers the last permission request of an activity on the screen. */
    private static void answerPermission(String line, boolean grant) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity asking = stack.get(i).activity;
            ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            // A request already in ANSWERED is skipped, so once an activity's last request is
            // answered, a pending request further down stack can be answered.
            if (request == null || ANSWERED.put(request, true) != null) {
                continue;
            }
            System.out.println(line + " " + String.join(",", request.requestedPermissions));
            if (grant) {
                // The application's permission state changes before the callback, so checks made
                // inside onRequestPermissionsResult see the new state.
                shadowOf(asking.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(asking.getApplication()).denyPermissions(request.requestedPermissions);
            }
            // Every permission in the request gets the same result. For example, two permissions
            // with grant give two PERMISSION_GRANTED entries.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        System.out.println(line + ": no permission was asked");
    }

    /**
     * "answer ok [FILE]|cancel": the system screen last started for a result answers. With ok, a
     * screen given an output (camera, crop) writes the picked file, or the crop screen its input,
     * there; the answer carries the picked file, and the screen-capture consent its projection.
     */
    private static void answerSystemScreen(String line, boolean ok, String file) throws Exception {
        if (systemScreens.isEmpty()) {
            System.out.println(line + ": no system screen is open");
            return;
        }
        System.out.println(line);
        // The most recently started screen answers first: last in, first out.
        Launched screen = systemScreens.remove(systemScreens.size() - 1);
        Intent data = null;
        if (ok) {
            Application app = RuntimeEnvironment.getApplication();
            // A relative FILE is resolved against the working directory.
            File picked = file == null ? null : new File(file).getAbsoluteFile();
            Uri input = screen.intent.getData();
            // Without FILE, a file-scheme data URI on the request (a crop screen's input) is used
            // as the source. Any other scheme leaves no source.
            File source = picked != null ? picked : input != null && "file".equals(input.getScheme()) ? new File(input.getPath()) : null;
            Uri output = screen.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The source is copied only when the request named EXTRA_OUTPUT. A screen without one
            // only gets the URI in its reply.
            if (output != null && source != null) {
                // Through the content resolver, as the screen writes it (Robolectric cannot close
                // the descriptor itself on this JDK, so only the stream over it is closed).
                try (OutputStream out = new FileOutputStream(app.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
                    Files.copy(source.toPath(), out);
                }
            }
            // filterEquals compares action, data, type, component, package and categories but not
            // extras, which is enough to recognise the screen-capture request. That request gets
            // the projection binder; others get an empty Intent.
            data = screen.intent.filterEquals(((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                    .createScreenCaptureIntent()) ? screenCaptureConsent() : new Intent();
            // The picked file's URI is added to either kind of reply.
            if (picked != null) {
                data.setData(Uri.fromFile(picked));
            }
        }
        // Cancel sends RESULT_CANCELED with null data.
        shadowOf(screen.requester).receiveResult(screen.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** What the system's screen-capture consent returns on "Start now": the projection token. */
    public static Intent screenCaptureConsent() {
        Bundle extras = new Bundle();
        // An anonymous IMediaProjection.Stub with do-nothing methods, so the extra holds a live
        // binder. Java requires every abstract method of the interface to be implemented here.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new IMediaProjection.Stub() {
            public void start(IMediaProjectionCallback c) { }
            public void stop() { }
            public boolean canProjectAudio() { return true; }
            public boolean canProjectVideo() { return true; }
            public boolean canProjectSecureVideo() { return false; }
            public int applyVirtualDisplayFlags(int flags) { return flags; }
            public void registerCallback(IMediaProjectionCallback c) { }
            public void unregisterCallback(IMediaProjectionCallback c) { }
            public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            public int getTaskId() { return -1; }
            public void setLaunchCookie(ActivityOptions.LaunchCookie c) { }
            public void setTaskId(int id) { }
            public boolean isValid() { return true; }
            public void notifyVirtualDisplayCreated(int id) { }
        });
        return new Intent().putExtras(extras);
    }

    /**
     * The last URL followed for each web view, by identity, so each loaded page is fetched once
     * even though settle calls this every round.
     */
    private static final Map<WebView, String> FOLLOWED = new IdentityHashMap<>();

    /**
     * The browser's part for each web view under root: a page it loaded from the stand-in server
     * is fetched with the view's cookies, and a redirect to another scheme (the app's own) is
     * handed to the view's client, as a browser does.
     */
    public static void followWebViewRedirects(View root) throws Exception {
        // Children are visited first, so web views nested anywhere under root are reached.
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
        // Redirects are not followed, so the Location header can be read and handed on.
        connection.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // Any 3xx status yields the Location header; 302 / 100 is 3, for example. Other statuses
        // leave location null.
        String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
        connection.disconnect();
        if (location != null && !location.startsWith("http")) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        }
    }
}
