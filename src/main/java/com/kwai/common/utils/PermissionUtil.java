/*
 * Serializes runtime permission requests per Activity and tracks custom permission requests by
 * request code. A request for an activity runs at once when none is in flight for it. Otherwise it
 * is queued in sWaitCheckPermissions, and the lifecycle listener registered in the static block
 * starts the next one when the matching onRequestPermissionsResult arrives. Custom requests wait
 * in sCustomPermissions until their result code comes back. Custom requests that need no prompt
 * are answered at once with all-granted results through AllInSDKClient and the stored callback.
 * Simple self-permission checks report granted below API 23.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.AllInImeiPermissionRequestActivity;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionLimitManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionUtil {
    public interface CustomPermissionCallBack {
        void onRequestCustomPermissionsResult(Activity activity, int requestCode, String[] permissionstrs, int[] grantResults);
    }

    /**
     * Per-activity FIFO of waiting request runnables; the activity's entry is removed when a
     * dequeued runnable finds the activity finishing.
     */
    private static Map<Activity, List<Runnable>> sWaitCheckPermissions = new HashMap<>();
    /**
     * The request awaiting a result for each activity, as request code plus permission array;
     * while an entry exists, new requests for that activity are queued.
     */
    private static Map<Activity, Pair<Integer, String[]>> sIsCheckPermissions = new HashMap<>();


    /**
     * Custom requests awaiting a result, keyed by request code; an entry blocks further requests
     * with the same code until its result arrives.
     */
    private static ConcurrentHashMap<Integer, Runnable> sCustomPermissions = new ConcurrentHashMap();

    /**
     * Only one callback is kept; each requestCustomPermissions call that passes validation
     * replaces it.
     */
    public static CustomPermissionCallBack customPermissionCallBack = null;

    /**
     * Forced variant: it always shows the system prompt rather than deferring to the permission
     * proxy or skipping already-limited permissions.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final PermissionType type) {
        PermissionUtil.requestPermissions(activity, permissions, type, true);
    }

    /**
     * Does nothing below API 23 or for a finishing activity; the request itself is posted through
     * ThreadUtil.executeUI.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final PermissionType type, final boolean isForceRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.isFinishing()) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable runs, since a queued request may execute well
                // after it was enqueued; a finishing activity discards both its queue and its
                // in-flight record.
                if (activity.isFinishing()) {
                    sWaitCheckPermissions.remove(activity);
                    sIsCheckPermissions.remove(activity);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    //动态权限接入功能
                    if (!isForceRequest && PermissionLimitManager.getInstance().isPermissionProxy()) {
                        //权限代理处理
                        PermissionLimitManager.getInstance().permissionProxy(type.getRequestCode(), permissions);
                        // The proxy path records no in-flight request, so the next queued request
                        // runs immediately.
                        checkNextPermission(activity);
                    } else {
                        // Only the length of the returned array is used; the prompt below still
                        // asks for the full permissions array.
                        String[] requestPermissions = PermissionLimitManager.getInstance().getRequestPermission(permissions);
                        //动态权限接入功能
                        if (isForceRequest || requestPermissions.length > 0) {
                            //记录当前正在请求的权限
                            sIsCheckPermissions.put(activity, Pair.create(type.getRequestCode(), permissions));
                            // The in-flight record stored just before this call is what the result
                            // listener matches by request code to release the queue.
                            activity.requestPermissions(permissions, type.getRequestCode());
                            PermissionRemindManager.getInstance().requestPermissions(activity, permissions, type);
                        } else {
                            // Nothing is left to ask for, so the next queued request runs straight
                            // away.
                            checkNextPermission(activity);
                        }
                    }
                }
            }
        };

        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // With a request already in flight for this activity, an identical request is
                // dropped and any other request waits in the queue.
                if (sIsCheckPermissions.get(activity) != null) {
                    Pair<Integer, String[]> existRequest = sIsCheckPermissions.get(activity);
                    // Identical means the same request code and array length, with each entry
                    // being the same String reference.
                    boolean isRepeat = existRequest.first == type.getRequestCode()
                            && existRequest.second.length == permissions.length;
                    for (int i = 0; isRepeat && i < existRequest.second.length; ++i) {
                        if (existRequest.second[i] != permissions[i]) {
                            isRepeat = false;
                            break;
                        }
                    }
                    if (isRepeat) {
                        return;
                    }
                    //记录当前正在等待的权限
                    List<Runnable> runnables = sWaitCheckPermissions.get(activity);
                    // The list is created on first use and stored back, which also covers the
                    // first queued request for this activity.
                    if (runnables == null) {
                        runnables = new ArrayList<Runnable>();
                    }
                    runnables.add(runnable);
                    sWaitCheckPermissions.put(activity, runnables);
                } else {
                    // No request is in flight, so this one runs now.
                    runnable.run();
                }
            }
        });
    }

    /**
     * Request codes used to match system results back to requests; LOCATION_REQUEST uses 100123,
     * while the rest run from 10002 to 10006.
     */
    public enum PermissionType {
        READ_WRITE_EXTERNAL_STORAGE(10002),
        READ_PHONE_STATE(10003),
        INIT_PERMISSION(10004),
        RECORD_AUDIO(10005),
        CAMERA_PERMISSION(10006),
        LOCATION_REQUEST(100123), //定位权限
        ;

        private int requestCode;

        private PermissionType(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    static {
        // Registered once when the class is initialized. On each result it releases the activity's
        // in-flight record if the request code matches, then starts the next queued request.
        // Custom requests are released by code in the same way, and every result is forwarded to
        // PermissionRemindManager.
        KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] perimissionstrs, int[] grantResults) {
                if (sIsCheckPermissions.get(activity) != null
                        && sIsCheckPermissions.get(activity).first == requestCode) {
                    sIsCheckPermissions.remove(activity);
                    checkNextPermission(activity);
                }

                if (sCustomPermissions.get(requestCode) != null) {
                    sCustomPermissions.remove(requestCode);
                    checkNextCustomPermission();
                }
                PermissionRemindManager.getInstance().onRequestPermissionsResult(activity, requestCode, perimissionstrs, grantResults);
            }
        });
    }

    /**
     * Removes and runs the head of the activity's queue; with an empty or absent queue the
     * activity stays idle, so its next request runs immediately.
     */
    private static void checkNextPermission(Activity activity) {
        if (sWaitCheckPermissions.get(activity) != null) {
            List<Runnable> runnables = sWaitCheckPermissions.get(activity);
            if (runnables.size() > 0) {
                Runnable runnable = runnables.get(0);
                runnables.remove(0);
                runnable.run();
            }
        }
    }

    /**
     * Runs whichever pending custom request the map's iteration yields first, which for a
     * ConcurrentHashMap is not necessarily the oldest; the runnable stays in the map until its own
     * result arrives.
     */
    private static void checkNextCustomPermission() {
        if (!sCustomPermissions.isEmpty()) {
            Flog.d("requestCustomPermissions", "checkNextCustomPermission check next request");
            //取第一个
            Runnable runnable = sCustomPermissions.values().toArray(new Runnable[]{})[0];
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * 检查权限
     *
     * @param context    上下文
     * @param permission 检查的权限
     * @return 是否满足权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so this reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查权限
     */
    public static boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (KwaiGameSDK.getApplicationContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Exception e) {
                // Any exception from the context lookup or the check is treated as granted.
                return true;
            }
        }
        return true;
    }

    /**
     * Returns after only a log line, with no callback, unless both arrays are non-null and of
     * equal length, code is non-negative and callBack is non-null.
     */
    public static void requestCustomPermissions(final String[] permissions, final String[] permissionstrs, final int code,
                                                CustomPermissionCallBack callBack) {
        if (permissions == null || permissionstrs == null || permissionstrs.length != permissions.length || code < 0 || callBack == null) {
            Flog.d("PermissionUtil", "requestCustomPermissions permissions permissionStrs info  error!");
            return;
        }

        final int requestCode = code;
        customPermissionCallBack = callBack;
        // Below API 23 the callback is answered immediately with every permission granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            retunBackPermissionRequest(permissions, requestCode);
            return;
        }

        // When a request with this code is still pending, the call only logs, although the stored
        // callback has already been replaced above.
        if (sCustomPermissions.get(requestCode) == null) { //同一个请求码只会请求一次权限
            boolean hasPermissions = true;
            //申请的权限均已经有了，则不需要再申请
            for (String permission : permissions) {
                // A single missing permission is enough to require the prompt.
                if (!checkPermission(permission)) {
                    hasPermissions = false;
                }
            }

            if (hasPermissions) {
                Flog.d("PermissionUtil", "requestCustomPermissions permissions already have!");
                retunBackPermissionRequest(permissions, requestCode);
                return;
            }

            Runnable permissionRunnable = new Runnable() {
                @Override
                public void run() {
                    // While that activity is showing, the prompt is skipped, and the entry stays
                    // in sCustomPermissions until a result with this code arrives.
                    if (!AllInImeiPermissionRequestActivity.isStartActivity) {
                        //没有启动AllInpermission页面时，可以申请权限
                        PermissionRemindManager.getInstance().requestCustomPermissions(permissions, permissionstrs, requestCode);
                    }
                }
            };

            // Stored before posting, so the UI task runs whatever is registered for this code when
            // it executes.
            sCustomPermissions.put(requestCode, permissionRunnable);
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    Runnable runnable = sCustomPermissions.get(requestCode);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        } else {
            Flog.d("requestCustomPermissions", "requestCode already exit! requestCode = " + requestCode);
        }
    }

    /**
     * 返回权限请求状态
     *
     * @param permissions 请求权限集合
     * @param requestCode 请求编号
     */
    private static void retunBackPermissionRequest(final String[] permissions, final int requestCode) {
        //同一个请求码只会请求一次权限,没有请求权限时，直接返回权限应用成功
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Every entry is 0, which equals PackageManager.PERMISSION_GRANTED; for example,
                // three permissions give {0, 0, 0}.
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    grantResults[i] = 0;
                }
                // Reported against GlobalData's main activity, both to the SDK client and to the
                // stored callback.
                AllInSDKClient.onRequestPermissionsResult(GlobalData.getMainActivity(),
                        requestCode, permissions, grantResults);
                if (customPermissionCallBack != null) {
                    customPermissionCallBack.onRequestCustomPermissionsResult(GlobalData.getMainActivity(), requestCode, permissions, grantResults);
                }
                Flog.i("PermissionUtil", "requestpermission is already exit! " + permissions + " requestCode " + requestCode);
            }
        });
    }
}
