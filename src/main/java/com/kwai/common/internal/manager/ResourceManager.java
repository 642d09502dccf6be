/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier, and builds string and view lookups on that id.
 */
package com.kwai.common.internal.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Finds the app's resources by name (in the app's package); 0, "" or null when there is none.
 */
public class ResourceManager {

    /**
     * A null context or name gives 0, as does an unknown name; for example, find(ctx, "main",
     * "layout") resolves the layout named main in the app's package.
     */
    private static int find(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int findLayoutByName(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int findIdByName(Context context, String name) {
        return find(context, name, "id");
    }

    public static int findDrawableByName(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int findStyleId(Context context, String name) {
        return find(context, name, "style");
    }

    public static int findAnimByName(Context context, String name) {
        return find(context, name, "anim");
    }

    public static String getString(Context context, String name) {
        int id = find(context, name, "string");
        // 0 means not found, and is answered with an empty string instead of a lookup.
        return id == 0 ? "" : context.getString(id);
    }

    public static View findViewByName(Activity activity, String name) {
        int id = findIdByName(activity, name);
        return id == 0 ? null : activity.findViewById(id);
    }

    /**
     * The id is resolved through the activity but searched under root, so a view outside root is
     * not found; a null root gives null.
     */
    public static View findViewByName(Activity activity, View root, String name) {
        int id = findIdByName(activity, name);
        return id == 0 || root == null ? null : root.findViewById(id);
    }
}
