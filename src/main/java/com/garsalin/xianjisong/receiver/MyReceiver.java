/*
 * Acts only on the notification-opened broadcast, where it starts MainActivity with the action
 * "MyReceiver"; every other broadcast is only logged.
 */
package com.garsalin.xianjisong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.utils.TLog;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送：用户点开通知时打开首页，首页按 action "MyReceiver" 进入消息中心
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.e("MyReceiver", "onReceive " + intent.getAction());
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setAction("MyReceiver");
            // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP reuses
            // a MainActivity already in the task and closes the screens above it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        }
    }
}
