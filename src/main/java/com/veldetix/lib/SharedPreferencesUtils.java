/*
 * Wraps the app's private "config" SharedPreferences file with static typed getters and setters.
 * Every method first opens the file lazily into the shared static sp field. The Context from
 * whichever call comes first supplies it, and later contexts are ignored. Writes go through
 * commit, which stores the value before returning. Reads fall back to the caller's default when
 * the key is absent.
 */
package com.veldetix.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    public static final String SP_NAME = "config";
    /**
     * Null until the first call of any method here; after that it is never reset, so every later
     * call reuses this same handle.
     */
    private static SharedPreferences sp;

    public static void saveString(Context context, String key, String value) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // commit blocks until the value is written; its boolean result is not passed back, so
        // callers get no success signal. The other save methods below behave the same way.
        sp.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Returns defValue when the key is missing. A key that holds a non-string value throws
        // ClassCastException, and the same holds for each typed getter below.
        return sp.getString(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean b) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, b).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }

    public static void saveLong(Context context,String key,long l){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putLong(key,l).commit();
    }

    public static long getLong(Context context,String key,long l){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getLong(key,l);
    }

    public static void saveInt(Context context,String key,int i){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key,i).commit();
    }

    public static int getInt(Context context,String key,int i){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getInt(key,i);
    }

    public static void saveFloat(Context context,String key,float f){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putFloat(key,f).commit();
    }

    public static float getFloat(Context context,String key,float f){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getFloat(key,f);
    }

    public static boolean contains(Context context, String key) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // True whatever type the stored value has, so it only says the key exists, not that the
        // matching getter will succeed.
        return sp.contains(key);
    }
}
