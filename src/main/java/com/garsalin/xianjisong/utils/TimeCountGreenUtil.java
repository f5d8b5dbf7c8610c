/*
 * Drives a verification-code button through a countdown. While the timer runs, each tick disables
 * the RelativeLayout and shows the remaining whole seconds in its TextView, with the first two
 * characters in red on a gray stroke background. When it finishes, it restores the label 获取验证码,
 * re-enables clicks and switches to a green stroke background. Callers build it with a total
 * length and a tick interval in milliseconds, then start it with CountDownTimer's start().
 * textSize is applied in pixels on every tick and again at finish.
 */
package com.garsalin.xianjisong.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;

public class TimeCountGreenUtil extends CountDownTimer {
    private RelativeLayout btn;
    private TextView btnText;
    private Activity mActivity;
    private int color = 0;
    private int textSize = 0;
    private Drawable drawable;

    /**
     * miniseconds is the total countdown length and finishTime is the tick interval, both in
     * milliseconds, passed straight to CountDownTimer. color is the background color applied in
     * onFinish.
     */
    public TimeCountGreenUtil(Activity activity, long miniseconds, long finishTime, RelativeLayout btn, TextView btnText, int color, int textSize) {
        super(miniseconds, finishTime);
        this.mActivity = activity;
        this.btn = btn;
        this.btnText = btnText;
        this.color = color;
        this.textSize = textSize;
    }

    public TimeCountGreenUtil(Activity activity, long miniseconds, long finishTime, RelativeLayout btn, TextView btnText, Drawable drawable, int textSize) {
        super(miniseconds, finishTime);
        this.mActivity = activity;
        this.btn = btn;
        this.btnText = btnText;
        this.drawable = drawable;
        this.textSize = textSize;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division truncates, so 59400 ms left gives 59秒.
        btnText.setText(millisUntilFinished / 1000 + "秒");
        btnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices take the deprecated
        // setBackgroundDrawable. This runtime check is why the NewApi lint warning is suppressed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_stroke_gray_banbian));
        } else {
            btn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_stroke_gray_banbian));
        }
        Spannable span = new SpannableString(btnText.getText().toString());
        // The text is read back and wrapped so that characters 0 to 2 turn red. For 59秒 that is
        // the two digits; for 9秒 it is the digit and 秒.
        span.setSpan(new ForegroundColorSpan(0xFFff0000), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btnText.setText(span);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btnText.setText("获取验证码");
        btnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        btn.setClickable(true);
        btn.setBackgroundColor(color);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_stroke_green_banbian));
        } else {
            btn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_stroke_green_banbian));
        }

    }

}
