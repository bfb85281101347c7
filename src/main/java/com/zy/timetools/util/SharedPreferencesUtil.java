/*
 * Reads and writes values in one private preferences file, looked up again on each call. Objects
 * are stored as Gson json strings in the same key space as the plain values. Writes use apply,
 * which updates memory at once and writes to disk in the background, so a get right after a put
 * already sees the new value.
 */
package com.zy.timetools.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zy.timetools.MainApplication;

/**
 * 本地存储（SharedPreferences），对象以 json 形式保存
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "time_tools_sp";
    /**
     * One shared Gson instance handles every object read and write.
     */
    private static final Gson sGson = new Gson();

    private static SharedPreferences sp() {
        return MainApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    /**
     * Stores the object as json; null removes the key.
     */
    public static void putObject(String key, Object value) {
        if (value == null) {
            // Removing the key, instead of storing json for null, lets getObject later return null
            // through its missing-key path.
            sp().edit().remove(key).apply();
        } else {
            sp().edit().putString(key, sGson.toJson(value)).apply();
        }
    }

    /**
     * @return the stored object, or null when the key is missing or its json does not parse
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        // The json is read back as a plain string, then parsed below. A missing key gives null
        // without calling Gson.
        String json = sp().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Json that does not fit clazz makes Gson throw. That exception is logged here and
            // turned into null.
            return sGson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e("getObject " + key + " 解析失败：" + e);
            return null;
        }
    }
}
