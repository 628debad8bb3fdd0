/*
 * Stores and reads values in one private SharedPreferences file, either as native primitive types
 * or as Gson JSON strings. putValue and getValue choose a method by the runtime type of the value
 * or default. putObject stores JSON that getObject, getObjectByType and getObjectWithDefault parse
 * back. putValue and putObject commit synchronously and report success, while remove applies
 * asynchronously.
 */
package ble.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * Shared preferences 工具辅助类型：存储各类数据到根目录的shared_pref文件夹下面
 */
public class PrefsUtils {
    private static Gson gson = new Gson();
    private static final String PREF_NAME = "lhzl_ble_shared";

    /**
     * 保存数据到xml，支持常用的int，long等类型
     */
    public static boolean putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE).edit();
        // A value of any other type, such as Double or null, matches no branch. commit still runs
        // and can return true with nothing stored.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            // The Set is cast unchecked, so its elements must be Strings for putStringSet.
            editor.putStringSet(key, (Set<String>) value);
        }
        return editor.commit();
    }

    public static boolean putObject(Context context, String key, Object object) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        // Gson turns a null object into the text "null", which is not empty, so getObject later
        // parses it back to null.
        edit.putString(key, gson.toJson(object));
        return edit.commit();
    }

    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "", which returns null without calling Gson.
        String json = sharedPreferences.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return gson.fromJson(json, clazz);
        }
    }

    public static <T> T getObjectByType(Context context, String key, Type type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return gson.fromJson(json, type);
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.remove(key).apply();
    }

    public static <T> T getObjectWithDefault(Context context, String key, String defaultJson, Class<T> clazz) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // defaultJson is parsed only when the key is absent, and an empty default still yields
        // null.
        String json = sharedPreferences.getString(key, defaultJson);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return gson.fromJson(json, clazz);
        }
    }

    public static Object getValue( Context context, String key, Object defaultObject) {

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // The default's type selects the getter, so it must match the type stored under the key,
        // or SharedPreferences throws ClassCastException. A null or unsupported default is
        // returned unchanged.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof String){
            return sp.getString(key, (String) defaultObject);
        }else if (defaultObject instanceof Float){
            return sp.getFloat(key, (Float) defaultObject);
        }else if (defaultObject instanceof Long){
            return sp.getLong(key, (Long) defaultObject);
        }else if (defaultObject instanceof Boolean){
            return sp.getBoolean(key, (Boolean) defaultObject);
        }else if (defaultObject instanceof Set){
            return sp.getStringSet(key, (Set<String>) defaultObject);
        }
        return defaultObject;
    }
}
