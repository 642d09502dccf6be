/*
 * Shared dispatch for the bridge singletons. receiveCommand resolves a command name by reflection
 * to a method declared on the bridge instance, caches it per bridge, and calls it with the
 * request's "data" object. Return-type commands run on the caller's thread and hand back their
 * result as a string. Other commands are posted to the UI thread and return an empty string at
 * once, and callback commands also keep their full request in userListenerMap. Unknown commands
 * are reported through AllinBridge as a common error.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.allin.gamebridge.constants.BridgeConstant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BaseBridge {

    /**
     * Cache from command name to resolved Method, held separately by each bridge instance.
     */
    private Map<String, Method> methodMap = new HashMap<>();
    /**
     * Latest full request per callback command, keyed by command name; a repeated command replaces
     * the earlier entry.
     */
    protected ConcurrentHashMap<String, JSONObject> userListenerMap = new ConcurrentHashMap<>();

    public ConcurrentHashMap<String, JSONObject> getUserListenerMap() {
        return userListenerMap;
    }

    /**
     * Checks the name cache first, then asks for a method taking one JSONObject and, failing that,
     * one taking two; if neither exists, the second NoSuchMethodException reaches the caller.
     */
    protected Method getMethod(Object object, String functionName) throws NoSuchMethodException {
        Method method;
        if (methodMap.containsKey(functionName)) {
            method = methodMap.get(functionName);
        } else {
            try {
                method = object.getClass().getDeclaredMethod(functionName, JSONObject.class);
            } catch (NoSuchMethodException e) {
                // Callback commands also take the whole request.
                method = object.getClass().getDeclaredMethod(functionName, JSONObject.class, JSONObject.class);
            }
        }
        return method;
    }

    public String receiveCommand(Object bridgeInstance, final String bridgeName,
                                 String cmd, JSONObject data, int returnType) {
        final Method exeMethod;
        try {
            Method method = null;
            if (methodMap.containsKey(cmd)) {
                method = methodMap.get(cmd);
            } else {
                // Matches by name only, among methods declared on the bridge's own class, so
                // inherited methods are not found and the parameter list is not checked here.
                Method[] methods = bridgeInstance.getClass().getDeclaredMethods();
                if (methods != null && methods.length > 0) {
                    for (Method m : methods) {
                        if (cmd.equals(m.getName())) {
                            method = m;
                            break;
                        }
                    }
                }
                if (null != method) {
                    methodMap.put(cmd, method);
                }
            }
            exeMethod = method;
            if (null != exeMethod) {
                JSONObject args;
                // Arguments come from request.data, and a missing data object becomes an empty
                // JSONObject so methods can call opt* on it. A missing request object throws
                // instead, is caught below, and the call returns an empty string.
                if (data.optJSONObject("request").optJSONObject("data") == null) {
                    args = new JSONObject();
                } else {
                    args = data.optJSONObject("request").optJSONObject("data");
                }
                Flog.d(bridgeName + "Bridge", cmd + ": " + data.toString());
                    // Return commands are invoked synchronously and their value is converted with
                    // toString, with null becoming an empty string; the result is also passed to
                    // the message proxy when one is set.
                    if (returnType == BridgeConstant.kReturnType.kReturnType_Return.ordinal()) {
                    String result ;
                    Object obj = exeMethod.invoke(bridgeInstance, args);
                    result = null == obj ? "" : obj.toString();
                    if (AllinBridge.getInstance().getProxyListener() != null) { // 消息代理
                        AllinBridge.getInstance().getProxyListener().messageProxy(String.valueOf(returnType), result);
                    }
                    return result;
                } else {
                    if (returnType == BridgeConstant.kReturnType.kReturnType_Callback.ordinal()) {
                        // Stores the whole incoming request, not just args, under the command
                        // name.
                        userListenerMap.put(cmd, data);
                    }
                    final JSONObject finalDataJson = args;
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Two-parameter methods also receive the whole request, so an
                                // asynchronous handler can reply to it later.
                                if (2 == exeMethod.getParameterTypes().length) {
                                    exeMethod.invoke(bridgeInstance, finalDataJson, data);
                                } else {
                                    exeMethod.invoke(bridgeInstance, finalDataJson);
                                }
                            } catch (IllegalAccessException e) {
                                // Failures inside the invoked method only print a stack trace;
                                // nothing is sent back for them.
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                Flog.e("BaseBridge", "not support function: " + cmd);
                JSONObject error = new JSONObject();
                // Unknown command: reported with code -1 and a message naming the command, after
                // which the call returns an empty string.
                error.put("code", -1);
                error.put("msg", "not support function: " + cmd);
                AllinBridge.getInstance().sendCommonError(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Flog.e("BaseBridge", e.getMessage());
        }
        return "";
    }

    /**
     * Walks the whole map and returns the last entry the iterator yields, or null for an empty
     * map; the cost grows with the map's size.
     */
    public <K,V> Map.Entry<K, V> getTail(ConcurrentHashMap<K, V> map) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

    /**
     * Uses the runtime class, so each subclass gets its own simple name.
     */
    public String getTag() {
        return this.getClass().getSimpleName();
    }
}
