/*
 * Sends game log records to the Kanas SDK as element, page, custom-stat or task events, and
 * uncaught exceptions as exception events. init stores the application, parameter config and role
 * agent, and every later send first passes ready(), which starts Kanas lazily once the privacy
 * listener reports consent. Record params are flattened from a Bundle into one JSON string with
 * the role ids added. The config's logger listener hears of each event handed to Kanas without an
 * exception, and of every exception caught while sending.
 */
package com.kwai.sdk.allin.base.kanas;

import android.app.Application;
import android.os.Bundle;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.CustomStatEvent;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.ExceptionEvent;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.Task;

import org.json.JSONObject;

/**
 * The SDK's wrapper of the Kanas log SDK. Kanas is started on the first record sent after the
 * privacy agreement; records before it are dropped. Each record carries the game's role
 * (user, server, zone); a failure of the log SDK goes to the config's logger listener.
 */
public class KanasManager {
    private static final String TAG = "KanasManager";
    /**
     * Eagerly created singleton; every caller of getInstance shares the fields below.
     */
    private static final KanasManager INSTANCE = new KanasManager();

    /**
     * Optional debug logger; while it is null, log() prints nothing.
     */
    private IKanasLogger logger;
    private Application application;
    private KanasParamConfig config;
    private CommonConfig.Agent agent;

    public static KanasManager getInstance() {
        return INSTANCE;
    }

    public void setLogger(IKanasLogger logger) {
        this.logger = logger;
    }

    /**
     * Must run before reportData or unCaughtException, since until config is set ready() returns
     * false and records are lost; config must be non-null here because getAppId is called on it.
     */
    public void init(Application application, KanasParamConfig config, CommonConfig.Agent agent) {
        this.application = application;
        this.config = config;
        this.agent = agent;
        log("init " + config.getAppId());
    }

    public void reportData(KanasLogData data) {
        // The record is not queued, so anything sent before init or consent is gone for good.
        if (!ready()) {
            log("dropped before the privacy agreement: " + data.getAction());
            return;
        }
        try {
            // Built once and reused both for the event and for the listener callback below.
            String params = toJson(data.getParams());
            // Only Element, PAGE and CUSTOM are matched; any other type, including null, falls
            // into the task branch.
            if (data.getKanasLogType() == KanasLogType.Element) {
                Kanas.get().addElementShowEvent(Element.builder()
                        .action(data.getAction()).params(params).details(data.getDetails()).build(), null);
            } else if (data.getKanasLogType() == KanasLogType.PAGE) {
                // A page record replaces the current page instead of adding an event, with the
                // action used as the page name.
                Kanas.get().setCurrentPage(Page.builder()
                        .name(data.getAction()).params(params).details(data.getDetails()).build());
            } else if (data.getKanasLogType() == KanasLogType.CUSTOM) {
                // A custom record is a name and its message, as a statistics event's key and value.
                Kanas.get().addCustomStatEvent(CustomStatEvent.builder()
                        .key(data.getAction()).value(data.getDetails()).build());
            } else {
                // Only task events carry the session id, type, status, operation type and realtime
                // flag.
                Kanas.get().addTaskEvent(Task.builder()
                        .action(data.getAction())
                        .params(params)
                        .details(data.getDetails())
                        .sessionId(data.getSessionId())
                        .type(data.getType())
                        .status(data.getStatus())
                        .operationType(data.getOperationType())
                        .realtime(data.isRealTime())
                        .build(), null);
            }
            // Reached only when Kanas accepted the event without throwing; a custom record still
            // passes params here although its stat event does not use them.
            KanasParamConfig.KanasLoggerListener listener = config.getKanasLoggerListener();
            if (listener != null) {
                listener.onLogEvent(data.getAction(), params);
            }
        } catch (Exception e) {
            // Exceptions from JSON building, the builders or Kanas stop here and go only to the
            // listener.
            onError(e);
        }
    }

    /**
     * Records the thread name and full stack trace as one message; it does not rethrow, and while
     * ready() is false the crash is not recorded.
     */
    public void unCaughtException(Thread thread, Throwable throwable) {
        if (!ready()) {
            return;
        }
        try {
            Kanas.get().addExceptionEvent(ExceptionEvent.builder()
                    .message(thread.getName() + ": " + android.util.Log.getStackTraceString(throwable)).build());
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * On the first call after consent, Kanas is started with the app id and the privacy listener's
     * device id; once isStarted is true, later calls skip the consent check entirely.
     */
    private boolean ready() {
        if (config == null) {
            return false;
        }
        if (!Kanas.get().isStarted()) {
            KanasParamConfig.KanasPrivacyListener privacy = config.getPrivacyListener();
            if (privacy == null || !privacy.isAgreePrivacy()) {
                return false;
            }
            Kanas.get().startWithConfig(application, config.getAppId(), privacy.getDeviceId());
        }
        return true;
    }

    /**
     * Each value goes through String.valueOf, so a Bundle {lv: 3} becomes {"lv":"3"}; the role
     * keys are put after the Bundle entries, so a Bundle key user_id is overwritten by the
     * agent's.
     */
    private String toJson(Bundle params) throws Exception {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (String key : params.keySet()) {
                json.put(key, String.valueOf(params.get(key)));
            }
        }
        if (agent != null) {
            json.put("user_id", agent.userId());
            json.put("server_id", agent.gameServerId());
            json.put("zone_id", agent.gameZoneId());
        }
        return json.toString();
    }

    private void onError(Throwable throwable) {
        // Only reached after ready() succeeded, which guarantees config is non-null.
        KanasParamConfig.KanasLoggerListener listener = config.getKanasLoggerListener();
        if (listener != null) {
            listener.onError(throwable);
        }
    }

    private void log(String msg) {
        if (logger != null) {
            logger.d(TAG, msg);
        }
    }
}
