/*
 * Keeps a bean's raw JSON text in originString and turns parts of it into plain Java values on
 * demand. getExtObj parses the text on every call and hands JSON objects to getMap and arrays to
 * getListMap, which call each other so nested data comes back as HashMaps and ArrayLists.
 * Subclasses fill originString; the getters only read it.
 */
package com.kwai.common.gateway.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExtData {

    /**
     * Reads the public static TYPE field that wrapper classes such as Integer declare and asks
     * whether it names a primitive class; for any other class, or a null argument, the lookup
     * throws, the trace is printed and false is returned.
     */
    private boolean isPrimitive(Object obj) {

        boolean isPrimitive = false;
        try {
            isPrimitive = ((Class<?>) obj.getClass().getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isPrimitive;
    }

    public Object getExtObj(String key) {
        // Returns an empty string, not null, when the key is empty, no raw text is set, the key is
        // absent or the text fails to parse.
        if (TextUtils.isEmpty(key) || originString == null) {
            return "";
        }
        try {
            JSONObject extObj = new JSONObject(originString);
            if (extObj.has(key)) {
                Object object = extObj.get(key);
                if (object instanceof JSONObject) {
                    return getMap((JSONObject) object);
                }
                if (object instanceof JSONArray) {
                    return getListMap((JSONArray) object);
                }
                // Scalars come back as the JSON library gives them, so a JSON null is
                // JSONObject.NULL. Example: for {"a":{"b":[1,2]}}, getExtObj("a") yields a map
                // whose "b" entry is the list [1, 2].
                return object;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    public List<Object> getListMap(JSONArray Jsonlist) {
        List<Object> list = new ArrayList();
        // A null array gives an empty list; element order is kept, and a parse error ends the loop
        // and returns the items added so far.
        if (Jsonlist == null) {
            return list;
        }
        try {
            for (int i = 0; i < Jsonlist.length(); i++) {
                Object object = Jsonlist.get(i);
                if (object instanceof JSONObject) {
                    list.add(getMap((JSONObject) object));
                } else if (object instanceof JSONArray) {
                    list.add(getListMap((JSONArray) object));
                } else {
                    list.add(object);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Map<String, Object> getMap(JSONObject obj) {
        // A HashMap, so JSON key order is not kept; a null object gives an empty map.
        Map<String, Object> objectMap = new HashMap<String, Object>();
        if (obj == null) {
            return objectMap;
        }
        try {
            Iterator<String> keyItr = obj.keys();
            String key;
            Object value;
            for (; keyItr.hasNext(); ) {
                key = keyItr.next();
                value = obj.get(key);
                if (value instanceof JSONObject) {
                    objectMap.put(key, getMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    objectMap.put(key, getListMap((JSONArray) value));
                } else {
                    objectMap.put(key, value);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectMap;
    }

    protected String originString;

    public String getOriginString() {
        return originString;
    }

    protected void setOriginString(String originString) {
        this.originString = originString;
    }

}
