/*
 * Maps the permission hint reply. Success is result 1, and each entry pairs a permission name with
 * its text.
 */
package com.kwai.common.permission.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's hint texts for permissions: {result, permissions:[{code, desc}]}.
 */
public class PermissionBean {
    private int result;
    private List<PermissionsBean> permissions;

    public boolean isSuccess() {
        return result == 1;
    }

    public List<PermissionsBean> getPermissions() {
        // Never returns null. When the reply has no list, a new empty list is returned, so
        // anything added to it is not kept.
        return permissions == null ? new ArrayList<PermissionsBean>() : permissions;
    }

    public static class PermissionsBean {
        /** The permission's name, e.g. android.permission.CAMERA. */
        private String code;
        private String desc;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
