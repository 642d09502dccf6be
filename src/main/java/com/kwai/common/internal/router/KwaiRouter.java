/*
 * Turns a catalog entry into a running screen. get returns a fresh operator holding a Bundle of
 * values, and request loads the entry's class by name, then either starts it as an Activity or
 * builds it as a frame view on the last activity. Responses live in one map shared by all
 * operators and keyed by entry, so the operator that delivers a result need not be the one that
 * asked. All access to that map goes through two synchronized methods.
 */
package com.kwai.common.internal.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.Flog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the place a {@link KwaiRouterCatalog} entry names with the values given by
 * {@code with(key, value)}, and keeps the caller's {@link RouterResponse} until the opened page
 * answers through {@code get(catalog).callback(result)}. One response is kept per entry; a new
 * request replaces it.
 * <p>
 * Web activity keys: {@code extra_url} is passed as {@code webview_url} and
 * {@code extra_need_show_title} as {@code web_extra_need_show_title}; the other keys pass as they
 * are. With {@code extra_request_code} the activity is started for a result, and its result code
 * is handed to the response when it comes back.
 */
public class KwaiRouter {
    private static final String TAG = "KwaiRouter";
    private static final KwaiRouter INSTANCE = new KwaiRouter();

    /**
     * Loaded by name when a view is shown; VIEW_ANTI gets the anti-addiction container, every
     * other view the plain one.
     */
    private static final String FRAME_VIEW_CONTAINER = "com.kwai.common.internal.view.FrameViewContainer";
    private static final String ANTI_FRAME_VIEW_CONTAINER = "com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameViewContainer";

    /**
     * One response per entry; putting a new one drops the old one without calling it.
     */
    private final Map<KwaiRouterCatalog, RouterResponse> responses = new HashMap<>();

    public interface RouterResponse {
        void handleResponse(String response);
    }

    private KwaiRouter() {
    }

    public static KwaiRouter getInstance() {
        return INSTANCE;
    }

    /**
     * An operator for the entry, null for a null entry.
     */
    public RouterOperator get(KwaiRouterCatalog catalog) {
        if (catalog == null) {
            return null;
        }
        // Each call makes a new operator with empty values, so values never carry over between
        // requests.
        return new RouterOperator(catalog);
    }

    private synchronized void putResponse(KwaiRouterCatalog catalog, RouterResponse response) {
        responses.put(catalog, response);
    }

    /**
     * With remove true the response is taken out, so it can be delivered at most once.
     */
    private synchronized RouterResponse getResponse(KwaiRouterCatalog catalog, boolean remove) {
        return remove ? responses.remove(catalog) : responses.get(catalog);
    }

    public class RouterOperator {
        private final KwaiRouterCatalog catalog;
        private final Bundle params = new Bundle();

        RouterOperator(KwaiRouterCatalog catalog) {
            this.catalog = catalog;
        }

        /**
         * Values share one Bundle, so putting a key again, even with another type, replaces its
         * value.
         */
        public RouterOperator with(String key, String value) {
            params.putString(key, value);
            return this;
        }

        public RouterOperator with(String key, boolean value) {
            params.putBoolean(key, value);
            return this;
        }

        public RouterOperator with(String key, int value) {
            params.putInt(key, value);
            return this;
        }

        public void request() {
            request(null);
        }

        /**
         * Opens the entry's place; the response is dropped when it cannot be opened.
         */
        public void request(RouterResponse response) {
            // Stored before opening so that a page answering at once already finds it; a null
            // response leaves any earlier kept response for this entry in place.
            if (response != null) {
                putResponse(catalog, response);
            }
            String target = catalog.getTarget();
            try {
                // A null target, as for VIEW_BIND, goes through the same catch as a missing class.
                if (target == null) {
                    throw new ClassNotFoundException("no page for " + catalog);
                }
                Class<?> clazz = Class.forName(target);
                // Any class not assignable to Activity is taken for a frame view; one without the
                // (Activity, Bundle) constructor fails in showFrame.
                if (Activity.class.isAssignableFrom(clazz)) {
                    startActivity(clazz, response);
                } else {
                    showFrame(clazz);
                }
            } catch (Throwable t) {
                Flog.e(TAG, "cannot open " + catalog + ": " + t);
                if (response != null) {
                    getResponse(catalog, true);
                }
            }
        }

        /** Hands the result to the kept response and forgets it. */
        public void callback(String result) {
            deliver(getResponse(catalog, true), result);
        }

        /** Hands the result to the kept response and keeps it for further results. */
        public void callbackUnRemove(String result) {
            deliver(getResponse(catalog, false), result);
        }

        public void removeCallBack() {
            getResponse(catalog, true);
        }

        private void deliver(RouterResponse response, String result) {
            Flog.d(TAG, "callback " + catalog + " " + (response != null));
            if (response != null) {
                response.handleResponse(result);
            }
        }

        private void startActivity(Class<?> clazz, RouterResponse response) {
            // Copied so that the web renames below add keys without touching params; the original
            // extra_url and extra_need_show_title keys stay in the extras as well.
            Bundle extras = new Bundle(params);
            if (catalog == KwaiRouterCatalog.ACTIVITY_WEB) {
                if (params.containsKey("extra_url")) {
                    extras.putString("webview_url", params.getString("extra_url"));
                }
                if (params.containsKey("extra_need_show_title")) {
                    extras.putBoolean("web_extra_need_show_title", params.getBoolean("extra_need_show_title"));
                }
            }
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            Context context = activity != null ? activity : GlobalData.getContext();
            Intent intent = new Intent(context, clazz);
            intent.putExtras(extras);
            // Example: with("extra_request_code", 5) and a last activity give
            // startActivityForResult(intent, 5), and a RESULT_OK return calls callback("-1"). The
            // default -1, any other negative code, or having no activity starts the activity
            // plainly.
            final int requestCode = params.getInt("extra_request_code", -1);
            if (activity != null && requestCode >= 0) {
                if (response != null) {
                    // The listener is added only when a response waits. It ignores other request
                    // codes and removes itself on the first match before callback, so a second
                    // result with the same code is not delivered.
                    KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
                        @Override
                        public void onActivityResult(Activity a, int code, int resultCode, Intent data) {
                            if (code == requestCode) {
                                KwaiGameSDK.removeActivityLifeCycleListener(this);
                                callback(String.valueOf(resultCode));
                            }
                        }
                    });
                }
                activity.startActivityForResult(intent, requestCode);
            } else {
                if (activity == null) {
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }

        /**
         * Builds the view with (Activity, Bundle) and adds it to the last activity's frame
         * container, made when the activity has none; the view then shows and closes itself.
         */
        private void showFrame(Class<?> clazz) throws Exception {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity == null) {
                throw new IllegalStateException("no activity");
            }
            Constructor<?> constructor = clazz.getConstructor(Activity.class, Bundle.class);
            // The view gets its own copy of the values, so later with calls on this operator don't
            // change it.
            Object view = constructor.newInstance(activity, new Bundle(params));
            boolean anti = catalog == KwaiRouterCatalog.VIEW_ANTI;
            Class<?> containerClass = Class.forName(anti ? ANTI_FRAME_VIEW_CONTAINER : FRAME_VIEW_CONTAINER);
            // The anti-addiction container is looked up per activity; the plain one through a
            // no-argument getCurrent.
            Object container = anti
                    ? containerClass.getMethod("getCurrent", Activity.class).invoke(null, activity)
                    : containerClass.getMethod("getCurrent").invoke(null);
            if (container == null) {
                container = containerClass.getMethod("newInstance", Activity.class).invoke(null, activity);
            }
            // Picks the first public addFrame that takes one parameter the view is an instance of,
            // so the container's overloads decide which view types it accepts.
            for (Method method : containerClass.getMethods()) {
                if ("addFrame".equals(method.getName()) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(view)) {
                    method.invoke(container, view);
                    return;
                }
            }
            // Caught in request, which logs it and drops the kept response.
            throw new NoSuchMethodException(containerClass.getName() + ".addFrame");
        }
    }
}
