/*
 * Thin wrappers over Resources.getIdentifier that fix the resource type and search the context's
 * own package. The name is the bare resource name, such as "app_name".
 */
package com.kwai.common.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name; each method gives the resource id, 0 when there is none.
 */
public class ResUtil {

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // A null context throws here, and an unknown name gives 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
