/*
 * Shows the signed-in user's team counts and, when the server returns one, a "business center"
 * with its start and end times, a live countdown and progress toward two targets. getDate posts
 * the session key to the team endpoint and fills the views from the fastjson-parsed reply; it runs
 * at start, on pull-down, on two EventBus event sources and once when the countdown runs out.
 * restTime is set from each reply and counted down each second by a timer task on the main thread.
 * EventBus registration in initView and timer start in initData are undone in onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Team;
import com.garsalin.xianjisong.http.Bean.TeamBuiness;
import com.garsalin.xianjisong.http.Bean.TeamUser;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队
 */

public class MineTeamActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llKaiTongHou;
    private RelativeLayout rlKaitongHou;
    private RelativeLayout rlKaiTongClick;
    private TextView tvBusFirst;
    private TextView tvBusThird;
    private PullToRefreshScrollView scollView;
    private TextView tvParentName;
    private TextView tvTotalUser;
    private TextView tvFirst;
    private TextView tvSecond;
    private TextView tvThird;
    private TextView tvBusCenterName;
    private TextView tvBusStartTime;
    private TextView tvBusEndTime;
    private TextView tvTimeToEnd;
    private TextView tvBusTotalUser;
    private LinearLayout item;
    private TextView tvBusFirstLimitNum;
    private TextView tvBusThirdNeedNum;
    private TextView rlWanCheng;
    private TextView tvNoDone;
    private TextView tvNeedNum;
    private String phoneNum;
    /**
     * Assigned 123 in the constructor; onRequestPermissionsResult matches the literal 123, so the
     * two must stay equal.
     */
    private final int MY_PERMISSIONS_CALL;
    private RelativeLayout rlHuiyuanList;
    private ArrayList<LinearLayout> views = new ArrayList<>();
    private ArrayList<TextView> tViews = new ArrayList<>();

    private int mIndex = 0;

    /**
     * Formats the server's add_time and end_time to minute precision for the start and finish
     * labels.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public MineTeamActivity() {
        MY_PERMISSIONS_CALL = 123;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // while the activity exists.
        setContentView(R.layout.activity_team_new);
        EventBus.getDefault().register(this);
        setTitleText("我的团队");
        scollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Only pull-down is enabled, so the empty pull-up callback is never reached.
        scollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Each reply or failure in getDate calls onRefreshComplete to stop the spinner;
                // the early return for a missing session key does not.
                getDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        tvParentName = (TextView) findViewById(R.id.tv_parent_name);
        tvTotalUser = (TextView) findViewById(R.id.tv_total_user);
        tvFirst = (TextView) findViewById(R.id.tv_first);
        tvSecond = (TextView) findViewById(R.id.tv_second);
        tvThird = (TextView) findViewById(R.id.tv_third);

        rlHuiyuanList = (RelativeLayout) findViewById(R.id.rl_huiyuan_list);
        rlKaitongHou = (RelativeLayout) findViewById(R.id.rl_kaitong_hou);
        tvBusCenterName = (TextView) findViewById(R.id.tv_bus_center_name);
        tvBusStartTime = (TextView) findViewById(R.id.tv_bus_star_time);
        tvBusEndTime = (TextView) findViewById(R.id.tv_bus_end_time);
        tvTimeToEnd = (TextView) findViewById(R.id.tv_end_to_time);
        tvBusTotalUser = (TextView) findViewById(R.id.tv_bus_total_user);
        item = (LinearLayout) findViewById(R.id.item);
        tvBusFirst = (TextView) findViewById(R.id.tv_bus_first);
        tvBusFirstLimitNum = (TextView) findViewById(R.id.tv_bus_first_limit_num);
        tvBusThird = (TextView) findViewById(R.id.tv_bus_third);
        tvBusThirdNeedNum = (TextView) findViewById(R.id.tv_bus_third_need_num);
        rlWanCheng = (TextView) findViewById(R.id.rl_wancheng);
        tvNoDone = (TextView) findViewById(R.id.tv_no_wancheng);
        tvNeedNum = (TextView) findViewById(R.id.rl_chazhi);
        titleRightClick("推广佣金", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ZhiJianJiangActivity.class);
                startActivity(intent);
            }
        });
        // This row and rl_1 both open the member list at index 0, while rl_2 opens it at index 1.
        findViewById(R.id.rl_huiyuan_list).setOnClickListener(this);
        findViewById(R.id.rl_1).setOnClickListener(this);
        findViewById(R.id.rl_2).setOnClickListener(this);
        findViewById(R.id.tv_guize_click).setOnClickListener(this);
        rlKaiTongClick = (RelativeLayout) findViewById(R.id.rl_kaitong);
        llKaiTongHou = (LinearLayout) findViewById(R.id.ll_kaitong_hou);
        rlKaiTongClick.setOnClickListener(this);
        // Opens the customer-service call dialog handled in onClick.
        rlWanCheng.setOnClickListener(this);

    }

    /**
     * Seconds left until the business center's end time, computed from the server's own "time"
     * rather than the device clock; the timer task displays and decrements it.
     */
    private long restTime = 0;

    @Override
    protected void initData() {
        getDate();
        timer = new Timer();
        // First tick after one second, then every second. While restTime is still 0 from its
        // initializer, the first tick shows zero and sets it to -1, and the next tick spends the
        // one-time reload.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_huiyuan_list:
                Intent intent = new Intent(context, MineTeamListActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.rl_1:
                Intent intent2 = new Intent(context, MineTeamListActivity.class);
                intent2.putExtra("index", 0);
                startActivity(intent2);
                break;
            case R.id.rl_2:
                Intent intent3 = new Intent(context, MineTeamListActivity.class);
                intent3.putExtra("index", 1);
                startActivity(intent3);
                break;
            case R.id.tv_guize_click:
                Intent intent5 = new Intent(context, JiZhiActivity.class);
                startActivity(intent5);
                break;
            case R.id.rl_kaitong:
                Intent intent6 = new Intent(context, VipActivity.class);
                startActivity(intent6);
                break;
            case R.id.rl_wancheng:
                // Read fresh on each tap and kept in the field because call() needs it later,
                // possibly after the permission prompt returns.
                phoneNum = SharedPreferenceUtil.getStringData(context, "service_phone", "");
                if (!TextUtils.isEmpty(phoneNum)) {
                    DialogUtils.getAlertDialog(context, "\n客服电话：" + phoneNum + "\n")
                            .setTitle("联系我们")
                            .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callWithCheck();
                                }
                            })
                            .setNegativeButton("取消", null).show();
                } else {
                    showErrorMessage("无客服电话");
                }
                break;
        }
    }


    private void callWithCheck() {
        //6.0以上的要自动获取权限
        if (Build.VERSION.SDK_INT >= 23) {
            int callPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // Returns without calling; the call is placed in onRequestPermissionsResult only
                // if the user grants the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_CALL);
                return;
            } else {
                call();
            }
        } else {
            call();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 123:
                // grantResults is empty when the permission request is interrupted, so the length
                // check keeps that case on the denied path.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                } else {
                    showErrorMessage("电话权限被拒！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void call() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL places the call directly without the dialer's confirmation, which is why
        // CALL_PHONE must be held first.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    private TimerTask task;


    private Timer timer;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops further ticks so the task no longer touches this activity's views after it is
        // gone.
        if (timer != null) timer.cancel();

    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // A reload is triggered only by events whose source is "Refurbish" or the
        // payment-selection screen's tag; all other events are ignored.
        if (event.fromActivity.equals("Refurbish") || event.fromActivity.equals(PayWaySelectActivity.TAG)) {
            getDate();
        }
    }

    private void getDate() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // Without a session key no request is sent: an error is shown, the progress display is
        // dismissed a second later, and the login screen is opened.
        if (TextUtils.isEmpty(userKey)) {
            showErrorMessage("登录过期");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hudDismiss();
                }
            }, 1000);
            startNewActivity(UserLoginActivity.class);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is {"key": sessionKey}.
            jsonObject.put("key", userKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_team/my_team", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // A network failure falls back to the same layout as a reply with no business
                    // center: only the open button is visible.
                    showErrorMessage("请检查网络");
                    scollView.onRefreshComplete();
                    rlKaiTongClick.setVisibility(View.VISIBLE);
                    llKaiTongHou.setVisibility(View.GONE);
                    rlKaitongHou.setVisibility(View.GONE);
                    item.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("Tea", "onResponse+ " + jsonString.toString());
                    scollView.onRefreshComplete();
                    Result<Team> result = JSON.parseObject(jsonString, new TypeReference<Result<Team>>() {
                    }.getType());
                    // A code of 200 means success; the user block is optional, but business is
                    // always passed on because setBuinessView handles null itself.
                    if (200 == result.code) {
                        if (result.data.user != null) {
                            TeamUser user = result.data.user;
                            tvParentName.setText("您的邀请人:" + user.parent_user_name);
                            tvTotalUser.setText(user.total_user);
                            tvFirst.setText(user.first);
                            tvSecond.setText(user.second);
                            tvThird.setText(user.third);
                        }

                        setBuinessView(result.data.business);
                    } else {
                        // Any other code shows the server's msg and falls back to the
                        // not-yet-opened layout.
                        showErrorMessage(result.msg);
                        rlKaiTongClick.setVisibility(View.VISIBLE);
                        llKaiTongHou.setVisibility(View.GONE);
                        rlKaitongHou.setVisibility(View.GONE);
                        item.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setBuinessView(TeamBuiness teamBuiness) {
        // A null business, or one with an empty center_name, counts as none: the open button shows
        // and all business views are hidden.
        if (teamBuiness == null || TextUtils.isEmpty(teamBuiness.center_name)) {
            rlKaiTongClick.setVisibility(View.VISIBLE);
            llKaiTongHou.setVisibility(View.GONE);
            rlKaitongHou.setVisibility(View.GONE);
            item.setVisibility(View.GONE);
        } else {
            tvBusCenterName.setText(teamBuiness.center_name);
            rlKaiTongClick.setVisibility(View.GONE);
            llKaiTongHou.setVisibility(View.VISIBLE);
            tvBusTotalUser.setText(teamBuiness.total_user);
            rlKaitongHou.setVisibility(View.VISIBLE);
            item.setVisibility(View.VISIBLE);
            // add_time and end_time are seconds; the L makes the multiplication long, so a value
            // like 1,700,000,000 seconds becomes milliseconds without int overflow.
            tvBusStartTime.setText("开启时间：" + TimeUtils.getTime(teamBuiness.add_time * 1000L, dateFormat));
            tvBusEndTime.setText("完成时间：" + TimeUtils.getTime(teamBuiness.end_time * 1000L, dateFormat));
            // For example, end_time 10000 and time 9400 give 600 seconds, which the timer shows as
            // 600000 ms and counts down by one each second.
            restTime = teamBuiness.end_time - teamBuiness.time;
            if (restTime < 0) {
                // A past end time shows zero at once; on its next tick the timer skips the display
                // and, if the one-time reload is unused, calls getDate.
                tvTimeToEnd.setText(TimeUtils.shouFormatDuring(0));
            }//设置时间
            tvBusFirst.setText("" + teamBuiness.first);
            tvBusFirstLimitNum.setText("/" + teamBuiness.first_limit_num);
            tvBusThird.setText("" + teamBuiness.third);
            tvBusThirdNeedNum.setText("/" + teamBuiness.third_need_num);
            // The branch depends on whether the server time has reached the end time. In both
            // branches is_limit == 1 colors the first count green and is_done == 1 colors the
            // third count green. Values other than 0 or 1 match no case and leave the views as
            // they were.
            if (teamBuiness.time >= teamBuiness.end_time) {

                // After the end time, only both flags set to 1 shows the completed view; every
                // other combination shows the not-done label.
                if (teamBuiness.is_limit == 1 && teamBuiness.is_done == 1) {
                    rlWanCheng.setVisibility(View.VISIBLE);
                    tvNoDone.setVisibility(View.GONE);
                    tvNeedNum.setVisibility(View.GONE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.green_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.green_1));
                } else if (teamBuiness.is_limit == 1 && teamBuiness.is_done == 0) {
                    rlWanCheng.setVisibility(View.GONE);
                    tvNoDone.setVisibility(View.VISIBLE);
                    tvNeedNum.setVisibility(View.GONE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.green_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.gray_1));
                } else if (teamBuiness.is_limit == 0 && teamBuiness.is_done == 1) {
                    rlWanCheng.setVisibility(View.GONE);
                    tvNoDone.setVisibility(View.VISIBLE);
                    tvNeedNum.setVisibility(View.GONE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.gray_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.green_1));
                } else if (teamBuiness.is_limit == 0 && teamBuiness.is_done == 0) {
                    rlWanCheng.setVisibility(View.GONE);
                    tvNoDone.setVisibility(View.VISIBLE);
                    tvNeedNum.setVisibility(View.GONE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.gray_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.gray_1));
                }
            } else {
                // Before the end time, both flags set to 1 also shows the completed view; the
                // other cases show how many people are still missing.
                if (teamBuiness.is_limit == 1 && teamBuiness.is_done == 1) {
                    rlWanCheng.setVisibility(View.VISIBLE);
                    tvNoDone.setVisibility(View.GONE);
                    tvNeedNum.setVisibility(View.GONE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.green_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.green_1));
                } else if (teamBuiness.is_limit == 1 && teamBuiness.is_done == 0) {
                    rlWanCheng.setVisibility(View.GONE);
                    tvNeedNum.setVisibility(View.VISIBLE);
                    tvNoDone.setVisibility(View.GONE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.green_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.gray_1));
                    // Only the third target is short: with third 7 of 10, this shows 10 - 7 = 3
                    // missing.
                    tvNeedNum.setText("还缺少" + (teamBuiness.third_need_num - teamBuiness.third) + "人，继续努力");
                } else if (teamBuiness.is_limit == 0 && teamBuiness.is_done == 1) {
                    rlWanCheng.setVisibility(View.GONE);
                    tvNeedNum.setVisibility(View.VISIBLE);
                    tvNoDone.setVisibility(View.GONE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.gray_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.green_1));
                    // Only the first target is short: with first 5 of 8, this shows 8 - 5 = 3
                    // missing.
                    tvNeedNum.setText("还缺少" + (teamBuiness.first_limit_num - teamBuiness.first) + "人，继续努力");
                } else if (teamBuiness.is_limit == 0 && teamBuiness.is_done == 0) {
                    rlWanCheng.setVisibility(View.GONE);
                    tvNoDone.setVisibility(View.GONE);
                    tvNeedNum.setVisibility(View.VISIBLE);
                    tvBusFirst.setTextColor(getResources().getColor(R.color.gray_1));
                    tvBusThird.setTextColor(getResources().getColor(R.color.gray_1));
                    // Both targets are short, so their shortfalls are added: first 5 of 8 and
                    // third 7 of 10 give 3 + 3 = 6 missing.
                    tvNeedNum.setText("还缺少" + (teamBuiness.first_limit_num + teamBuiness.third_need_num - teamBuiness.third - teamBuiness.first) + "人，继续努力");
                }
            }

        }
    }

    /**
     * Guards the reload when the countdown ends; it is never reset, so the activity reloads for
     * this reason at most once. The instance initializer below runs before the constructor body,
     * so task already exists when initData schedules it.
     */
    private Boolean  once = true;
    {
        // Counts the remaining time down each second; once it runs out, reloads the data a single time
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread; this hop moves the view updates
                // and the restTime changes onto the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The display reaches zero at restTime 0, then the decrement makes it -1,
                        // which sends the next tick to the reload branch.
                        if (restTime >= 0) {
                            tvTimeToEnd.setText(TimeUtils.shouFormatDuring(restTime * 1000));
                            restTime--;
                        }else if(once){
                            once =false;
                            // Later replies can set restTime positive again and restart the
                            // countdown, but once the flag is spent, expiry no longer reloads.
                            getDate();
                        }
                    }
                });
            }
        };

    }
}
