/*
 * Stores and reads string, long and boolean values under caller-chosen keys in one private
 * preferences file named by ConstantValues.SP_NAME. Each call looks the file up again from the
 * given context, so any context works and no instance is kept between calls.
 */
package com.garsalin.xianjisong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsalin.xianjisong.constant.ConstantValues;

/**
 * SharedPreferences 读写工具，统一存放在 ConstantValues.SP_NAME 中
 */
public class SharedPreferenceUtil {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(ConstantValues.SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save already sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        // defValue comes back only when the key is absent; a key saved with a different type makes
        // the getter throw.
        return getSp(context).getString(key, defValue);
    }

    public static void saveLongData(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static long getLongData(Context context, String key, long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}
