/*
 * Returns the first character of the trimmed string in upper case, e.g. " shanghai" gives "S";
 * null, blank or a first character outside A–Z gives "#".
 */
package com.garsalin.xianjisong.utils;

/**
 * 拼音首字母：城市表中已存拼音，取其首字母大写，非字母为 "#"
 */
public class PingYinUtil {

    public static String getAlpha(String str) {
        if (str == null || str.trim().length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(str.trim().charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }
}
