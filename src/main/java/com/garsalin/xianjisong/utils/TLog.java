/*
 * Logs at error level only while the public DEBUG flag is true; a null message is written as the
 * text "null".
 */
package com.garsalin.xianjisong.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class TLog {
    public static boolean DEBUG = true;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
