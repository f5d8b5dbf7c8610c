/*
 * initData schedules enterTask on a Handler after SPLASH_TIME; enterTask then opens MainActivity
 * or UserGuidActivity based on the stored is_first flag and finishes. A launch whose action is
 * AboutUsActivity.TAG skips the timer, so the image stays until it is tapped. A launch URI
 * containing join_team? is saved under share_start before the timer starts, and onDestroy cancels
 * the pending task.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;

/**
 * 启动页：显示欢迎图约 2 秒后进入引导页（第一次打开）或首页。
 * 从"关于我们"以 AboutTeaActivity 打开时只显示欢迎图，点击或返回关闭。
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Splash delay in milliseconds.
     */
    private static final long SPLASH_TIME = 2000;

    /**
     * Created while the activity is being built, so enterTask runs on that same main thread.
     */
    private Handler handler = new Handler();
    private Runnable enterTask = new Runnable() {
        @Override
        public void run() {
            // is_first 由引导页在看完后置为 true
            if (SharedPreferenceUtil.getBooleanData(context, "is_first", false)) {
                startActivity(new Intent(context, MainActivity.class));
            } else {
                startActivity(new Intent(context, UserGuidActivity.class));
            }
            // Finishes so that going back from the next screen does not return to the splash.
            finish();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Returning before postDelayed means enterTask never runs in this mode.
        if (AboutUsActivity.TAG.equals(intent.getAction())) {
            findViewById(R.id.img_welcome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            return;
        }
        // 分享的拼团链接，首页读取后打开对应的团
        String link = intent.getDataString();
        // getDataString is null when there is no launch URI; TextUtils.isEmpty covers that case.
        if (!TextUtils.isEmpty(link) && link.contains("join_team?")) {
            TLog.e("WelcomeActivity", "share_start " + link);
            SharedPreferenceUtil.saveStringData(context, "share_start", link);
        }
        handler.postDelayed(enterTask, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removed so that an activity closed early does not still open the next screen.
        handler.removeCallbacks(enterTask);
        super.onDestroy();
    }
}
