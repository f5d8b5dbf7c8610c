/*
 * Formats millisecond timestamps as dates, and millisecond spans as day, hour, minute and second
 * text.
 */
package com.garsalin.xianjisong.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具，参数均为毫秒
 */
public class TimeUtils {

    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * yyyy-MM-dd
     */
    public static String getTime(long timeInMillis) {
        // A new formatter is made on each call, so no formatter instance is shared between
        // callers.
        return getTime(timeInMillis, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
    }

    /**
     * 剩余时长：x天x小时x分x秒
     */
    public static String shouFormatDuring(long mss) {
        // Negative spans are shown as zero, and milliseconds below one whole second are dropped.
        if (mss < 0) {
            mss = 0;
        }
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        // For example, 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving "1天1小时1分1秒".
        return days + "天" + hours + "小时" + minutes + "分" + seconds + "秒";
    }

    /**
     * 剩余时长：HH:mm:ss（小时可超过 24）
     */
    public static String shouFormatDuringIOne(long mss) {
        if (mss < 0) {
            mss = 0;
        }
        // Days are folded into the hour count, so the same 90061000 ms gives "25:01:01".
        long hours = mss / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
