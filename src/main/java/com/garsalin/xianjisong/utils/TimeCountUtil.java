/*
 * Runs the verification-code countdown on a RelativeLayout button and its TextView. Each tick
 * blocks clicks and shows the remaining whole seconds at the txtSize_13 dimension, with the first
 * two characters in red. Finish restores 获取验证码 at txtSize_12 in color jizhi_1 and re-enables
 * clicks. Only when Type is 1 are backgrounds swapped as well, to bg_gray while counting and
 * bg_white afterwards; any other Type leaves the background untouched.
 */
package com.garsalin.xianjisong.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;

/**
 * 验证码倒计时的工具类
 */
public class TimeCountUtil extends CountDownTimer {
    private RelativeLayout btn;
    private TextView btnText;
    private Activity mActivity;
    private int Type = 0;

    /**
     * Type selects the background behavior. The two longs go to CountDownTimer as the total length
     * and the tick interval in milliseconds.
     */
    public TimeCountUtil(Activity activity, long miniseconds, long finishTime, RelativeLayout btn, TextView btnText, int Type) {
        super(miniseconds, finishTime);
        this.mActivity = activity;
        this.btn = btn;
        this.btnText = btnText;
        this.Type = Type;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        btnText.setText(millisUntilFinished / 1000 + "秒");
        // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        btnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.txtSize_13));
        if (Type == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_gray));
            } else {
                btn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_gray));
            }
        }
        Spannable span = new SpannableString(btnText.getText().toString());
        // Reads back the text just set and colors its first two characters, so with 30秒 the digits
        // 30 appear red.
        span.setSpan(new ForegroundColorSpan(0xFFff0000), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btnText.setText(span);

    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btnText.setText("获取验证码");
        btnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.txtSize_12));
        btn.setClickable(true);
        // The finish color is set explicitly. Ticks color only the first two characters by span,
        // so the rest of the text keeps whatever color the view already had.
        btnText.setTextColor(mActivity.getResources().getColor(R.color.jizhi_1));
        if (Type == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_white));
            } else {
                btn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_white));
            }
        }

    }
}
