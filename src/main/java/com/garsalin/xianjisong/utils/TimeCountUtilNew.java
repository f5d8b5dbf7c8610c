/*
 * Counts down on a plain TextView. The constructor remembers the view's current text, and each
 * tick disables clicks and shows the remaining whole seconds in text_gray_class. Finish restores
 * that remembered text in tab_green_text and re-enables clicks.
 */
package com.garsalin.xianjisong.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.garsalin.xianjisong.R;

/**
 * 验证码倒计时的工具类
 */
public class TimeCountUtilNew extends CountDownTimer {
    private TextView btnText;
    private Activity mActivity;
    private String startText = "";

    public TimeCountUtilNew(Activity activity, long miniseconds, long finishTime, TextView btnText) {
        super(miniseconds, finishTime);
        this.mActivity = activity;
        this.btnText = btnText;
        // The label is captured at construction, so set it on the view before creating the timer;
        // this is the text onFinish puts back.
        startText = btnText.getText().toString();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btnText.setClickable(false);
        btnText.setText(millisUntilFinished / 1000 + "秒");
        btnText.setTextColor(mActivity.getResources().getColor(R.color.text_gray_class));

    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btnText.setText(startText);
        btnText.setClickable(true);
        btnText.setTextColor(mActivity.getResources().getColor(R.color.tab_green_text));

    }
}
