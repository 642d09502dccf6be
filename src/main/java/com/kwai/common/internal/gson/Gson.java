/*
 * Wraps a Gson instance whose field naming follows this package's SerializedName annotation, and
 * forwards serialization and parsing calls to it unchanged.
 */
package com.kwai.common.internal.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.kwai.common.internal.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * The SDK's Gson: the real Gson underneath, with JSON names taken from this package's own
 * {@link SerializedName} (the field name otherwise).
 */
public class Gson {

    private static final FieldNamingStrategy NAMING = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            SerializedName name = f.getAnnotation(SerializedName.class);
            return name != null ? name.value() : f.getName();
        }
    };

    /**
     * Built once per wrapper instance, so every new Gson() here also builds a new underlying Gson.
     */
    private final com.google.gson.Gson gson = new GsonBuilder().setFieldNamingStrategy(NAMING).create();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
