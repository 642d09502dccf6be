/*
 * Throttles runtime permission requests. For each permission in a limit list that the user denied,
 * the denial time is saved in shared preferences. While filtering is on, getRequestPermission
 * drops such permissions until the limit time has passed. Filtering stays off until
 * setPermissionLimitTime gets a positive value. The overseas setting uses a one-day limit and also
 * makes checkLoginPermission succeed without checks. The singleton also holds an optional proxy
 * listener, and permissionProxy hands requests to it after a delay on the UI thread.
 */
package com.kwai.common.permission;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionLimitManager {
    private static final String TAG = PermissionLimitManager.class.getSimpleName();
    private final String SP_PERMISSION_REQUEST = "ks_permission_request";
    /**
     * One day in milliseconds, applied by setOverseaPermissionLimitTime.
     */
    private final long OVERSEA_PERMISSION_LIMIT_TIME = 24 * 60 * 60 * 1000L;
    private SharedPreferences permissionSP;
    /**
     * Defaults to two days, but filtering stays off until a setter turns the switch on.
     */
    private long limitTime = 2 * 24 * 60 * 60 * 1000L; //单位毫秒
    private boolean permissionLimitSwitch;
    private static class PermissionRemindManagerHolder {
        private static PermissionLimitManager INSTANCE = new PermissionLimitManager();
    }
    /**
     * Permissions subject to the limit. addLimitPermissions may add duplicates, and when the list
     * is empty no permission is limited.
     */
    private final ArrayList<String> permissionList = new ArrayList<>();
    private PermissionProxyListener proxyListener;
    private boolean isOverseaEnv = false;

    public static PermissionLimitManager getInstance() {
        return PermissionLimitManager.PermissionRemindManagerHolder.INSTANCE;
    }

    private SharedPreferences getPermissionSP() {
        // Opened on first use, so the context is read only then and not when the singleton is
        // built.
        if (null == permissionSP) {
            permissionSP = GlobalData.getContext().getSharedPreferences(SP_PERMISSION_REQUEST, Context.MODE_PRIVATE);
        }
        return permissionSP;
    }

    private PermissionLimitManager() {
        permissionList.add("android.permission.READ_PHONE_STATE");
        permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
    }

    private boolean isRequestPermission(String permission) {

        // Empty or null names are dropped from the request entirely.
        if (TextUtils.isEmpty(permission)) {
            Flog.d(TAG, "isRequestPermission: permission is null");
            return false;
        }

        if (!permissionList.contains(permission)) {
            Flog.d(TAG, "isRequestPermission: not limit permission: " + permission);
            return true;
        }

        boolean isRequest;
        // A permission never denied reads 0, so the interval is the full epoch time and far
        // exceeds any limit. Example: if it was denied 30 hours ago under a 48-hour limit, 30 <
        // 48, so it is filtered out.
        long savePermissionRequestTime = getPermissionSP().getLong(permission, 0);
        long requestInterval = System.currentTimeMillis() - savePermissionRequestTime;
        isRequest = requestInterval > limitTime;

        Flog.d(TAG, "permission: " + permission + " isRequest: " + isRequest);
        return isRequest;
    }

    public void addLimitPermissions(List<String> listPermission) {
        if (listPermission != null) {
            // Duplicates are kept, and contains checks behave the same with them.
            permissionList.addAll(listPermission);
        }
    }

    /**
     * 检查登录需要的权限
     */
    public boolean checkLoginPermission() {
        //如果是国外环境，则当做已经有登录权限
        if (isOverseaEnv) {
            return true;
        }

        // Both write-storage and phone-state must already be granted for login to pass.
        if (!PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        if (!PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }

        return true;
    }

    public void clearPermissions(){
        // With the list empty, every non-empty permission passes the filter and no denial time is
        // saved.
        permissionList.clear();
    }

    public PermissionProxyListener getPermissionProxyListener() {
        return proxyListener;
    }

    /**
     * 过滤权限列表
     */
    public String[] getRequestPermission(String[] permissions) {
        if (!permissionLimitSwitch) {
            Flog.d(TAG, "permissionLimitSwitch: " + permissionLimitSwitch);
            // With filtering off, the caller's array is returned as is, even when it is null.
            return permissions;
        }

        ArrayList<String> listRequestPermission = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (isRequestPermission(permission)) {
                    listRequestPermission.add(permission);
                }
            }
        }
        // With filtering on, a null input yields an empty array, and the result is also empty when
        // every permission is throttled.
        String[] requestArray = new String[listRequestPermission.size()];
        requestArray = listRequestPermission.toArray(requestArray);
        return requestArray;
    }

    public boolean isPermissionOverseaEnv() {
        return isOverseaEnv;
    }

    public boolean isPermissionProxy() {
        return proxyListener != null;
    }

    /**
     * 权限代理
     */
    public void permissionProxy(int requestCode, String[] permission) {
        try {
            if (null == permission || permission.length <= 0) {
                Flog.d(TAG, "isPermissionProxy: permission is empty");
                return;
            }

            //延时200ms后交给代理申请权限
            ThreadUtil.executeUIDelay(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the task runs, so clearing it within the 200 ms
                    // delay drops the request.
                    if (proxyListener != null) {
                        Flog.d(TAG, "isPermissionProxy: requestCode: " + requestCode + "permission: " + Arrays.toString(permission));
                        proxyListener.proxyPermission(requestCode, permission);
                    }
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储权限的请求时间
     */
    public void savePermissionRequestTime(String[] permissions, int[] grantResults) {
        if (permissions == null) {
            return;
        }
        try {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (!permissionList.contains(permission)) {
                    Flog.d(TAG, "savePermissionRequestTime: not limit permission: " + permission);
                    continue;
                }
                // grantResults is indexed in step with permissions, and granted ones are not
                // throttled. If grantResults is shorter, the exception ends the loop through the
                // catch and later denials go unrecorded.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }

                Flog.d(TAG, "savePermissionRequestTime: " + permission);
                // commit writes synchronously, so the time is stored before this method returns.
                getPermissionSP().edit().putLong(permission, System.currentTimeMillis()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOverseaPermissionLimitTime() {
        isOverseaEnv = true;
        setPermissionLimitTime(OVERSEA_PERMISSION_LIMIT_TIME);
    }

    public void setPermissionLimitSwitch(boolean permissionLimitSwitch) {
        Flog.d(TAG, "setPermissionLimitSwitch: " + permissionLimitSwitch);
        this.permissionLimitSwitch = permissionLimitSwitch;
    }

    /**
     * 设置权限限制时间
     */
    public void setPermissionLimitTime(long permissionLimitTime) {
        Flog.d(TAG, "setPermissionLimitTime: " + permissionLimitTime);
        limitTime = permissionLimitTime;
        // A zero or negative limit therefore disables filtering.
        setPermissionLimitSwitch(limitTime > 0);

        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_PERMISSION_TIME_LIMIT,
                Pair.create("millisecond", permissionLimitTime));

    }

    public void setPermissionProxyListener(PermissionProxyListener proxyListener) {
        this.proxyListener = proxyListener;
        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_PERMISSION_LISTENER,
                Pair.create("proxyListener", MockDynamicIntercept.isObjectNulll(proxyListener)));
    }


    public interface PermissionProxyListener {
        void proxyPermission(int requestCode, String[] permission);
    }
}
