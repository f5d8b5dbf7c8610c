/*
 * Dialog helpers: an AlertDialog builder with only a message set, and a shared input filter array
 * that strips emoji-like characters from typed or pasted text.
 */
package com.garsalin.xianjisong.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 对话框工具
 */
public class DialogUtils {

    /**
     * 带提示内容的对话框，由调用方继续设置标题和按钮
     */
    public static AlertDialog.Builder getAlertDialog(Context context, String msg) {
        return new AlertDialog.Builder(context).setMessage(msg);
    }

    /**
     * 过滤表情符号（代理对与杂项符号）
     */
    public static InputFilter[] emojiFilters = new InputFilter[]{new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                // Each UTF-16 surrogate is dropped on its own, so both halves of a pair go: a
                // smiley typed between a and b leaves "ab". OTHER_SYMBOL also drops marks such as
                // ★.
                if (Character.isSurrogate(c) || type == Character.OTHER_SYMBOL) {
                    changed = true;
                } else {
                    builder.append(c);
                }
            }
            // Returning null keeps the input as typed. A new string replaces the input only when
            // something was removed.
            return changed ? builder.toString() : null;
        }
    }};
}
