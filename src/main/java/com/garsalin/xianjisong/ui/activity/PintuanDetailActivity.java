/*
 * Shows one group-buy team's detail: the product, the team leader, the joined members and a
 * per-second countdown to the team's end. getData needs a stored session key, or it opens the
 * login screen instead; with a key it posts the key and the team id from the launching intent, and
 * the callback fills every view and rebuilds two avatar lists. The timer task reads restTime,
 * which that callback sets, and asks for one reload after the countdown runs out. Leaving by the
 * back button or the back key posts a refresh event before the activity is finished.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusRefresh;
import com.garsalin.xianjisong.http.Bean.ImgHead;
import com.garsalin.xianjisong.http.Bean.PintuanDetail;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.TeamBean;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.PintuanDetailAdapter;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.garsalin.xianjisong.view.DialogPinHeadFragment;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼团详情页面
 */
public class PintuanDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read in initView to pick the team whose detail is requested.
     */
    public static final String TEAM_ID = "team_id";
    public static final String GROUP_ID = "group_id";
    private String teamId;

    /**
     * isFirst limits the loading indicator to the first request; isRefresh lets onResume fetch
     * only once, since no code here sets it back to true.
     */
    private boolean isFirst = true, isRefresh = true;

    private PullToRefreshScrollView refreshScrollView;
    private TextView tvShopName, tvGoodTitle, tvGoodGuige, tvGoodPrice, tvPinzhuName;// 商铺名、商品名称、商品规格、商品价格、拼主名字
    private CircleImageView cvPinzhu;// 拼主头像
    private ImageView imgGood;// 商品图片
    private ExpandGridView gridView;// 展示拼团好友
    private TextView tvEndTime, tvNumPeople, tvYaoqing, tvBianhao;// 拼团结束时间、跟多少人拼团、邀请好友、订单编号
    private PintuanDetailAdapter adapter;
    private LinearLayout llOne;
    private Timer timer;
    /**
     * Set from the response as end_time minus server_time, so the countdown follows the server's
     * clock, not the device's.
     */
    private long restTime = 0;// 拼团剩余时间（秒）

    /**
     * Guards the reload on expiry; it is never reset, so there is at most one automatic reload per
     * activity instance.
     */
    private Boolean once =true;
    /**
     * Grid list: the joined members plus one filler entry per missing member; the adapter holds
     * this same instance.
     */
    private ArrayList<ImgHead> imgHeadList = new ArrayList<>();
    /**
     * Dialog list: the leader first, then the joined members; empty until a response with a team
     * arrives, and showDialog does nothing while it is empty.
     */
    private ArrayList<ImgHead> imgHeadListAll = new ArrayList<>();

    /**
     * Runs every second on the Timer thread and moves the work to the UI thread because it writes
     * to tvEndTime.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                // Example: restTime 60 shows a 60 s duration (times 1000 for milliseconds), then
                // 59, down to 0, after which it becomes -1 and the next tick takes the reload
                // branch. Since restTime starts at 0, if no response has set it yet, the first
                // tick shows 0 and the second tick already uses up the one reload.
                if (restTime >= 0) {
                    tvEndTime.setText(TimeUtils.shouFormatDuringIOne(restTime * 1000));
                    restTime--;
                } else {
                    if(once){
                        once = false;
                        getData();
                    }
                }
            }
        });
    }
};


    @Override
    protected void initView() {
               setContentView(R.layout.activity_pintuan_detail);
        setTitleText("拼团详情");

        teamId = getIntent().getStringExtra(PintuanDetailActivity.TEAM_ID);
        TLog.e("createOrder","initView teamId:"+teamId);
        refreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.refresh_scrollView);
        // Only pull-down is enabled, so the pull-up callback below is left empty.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        tvShopName = (TextView) this.findViewById(R.id.tv_shop_name);
        imgGood = (ImageView) this.findViewById(R.id.img_order_goods);
        tvGoodTitle = (TextView) this.findViewById(R.id.tv_goods_title);
        tvGoodGuige = (TextView) this.findViewById(R.id.tv_goods_guige);
        tvGoodPrice = (TextView) this.findViewById(R.id.tv_goods_price);
        cvPinzhu = (CircleImageView) this.findViewById(R.id.img_pinzhu);
        tvPinzhuName = (TextView) this.findViewById(R.id.tv_pinzhu_name);
        gridView = (ExpandGridView) this.findViewById(R.id.grid_view);
        tvEndTime = (TextView) this.findViewById(R.id.tv_end_time);
        tvNumPeople = (TextView) this.findViewById(R.id.tv_num_people);
        tvYaoqing = (TextView) this.findViewById(R.id.tv_yaoqing);
        tvBianhao = (TextView) this.findViewById(R.id.tv_bianhao);
        cvPinzhu.setOnClickListener(this);
        tvPinzhuName.setOnClickListener(this);
        llOne = (LinearLayout) this.findViewById(R.id.ll_one);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads the same team; the callback ends the refresh animation on both
                // success and failure.
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // The adapter keeps a reference to imgHeadList, so the callback refills that list in place
        // and calls notifyDataSetChanged instead of replacing it.
        adapter = new PintuanDetailAdapter(context, imgHeadList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every cell opens the same full member dialog, whatever its position.
                showDialog();
            }
        });

        // First tick after one second, then one per second until onDestroy cancels the timer.
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    private void showDialog() {
        if (null != imgHeadListAll && imgHeadListAll.size() > 0) {
            DialogPinHeadFragment fragmentWindow = new DialogPinHeadFragment();
            Bundle args = new Bundle();
            // The whole list goes to the dialog as a Serializable argument.
            args.putSerializable(DialogPinHeadFragment.PIN_HEAD_LIST, imgHeadListAll);
            fragmentWindow.setArguments(args);
            fragmentWindow.show(((BaseActivity) context).getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    protected void onResume() {
        // Fetch only on the first resume; later returns to this screen rely on pull-to-refresh or
        // the expiry reload.
        if (isRefresh) {
            getData();
            isRefresh = false;
        }
        super.onResume();
    }

    private void getData() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // An empty key means no login; the login screen opens and no request is sent.
        if(TextUtils.isEmpty(userKey)){
            startNewActivity(UserLoginActivity.class);
        }else {
            getPintuanDetail(userKey);
        }
    }

    private synchronized void getPintuanDetail(String userKey) {
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("key", userKey);
            TLog.e("createOrder","getPintuanDetail teamId:"+teamId);
            jsb.put("team_id", teamId);
            // Only the first request shows the loading indicator; later reloads update silently.
            if (isFirst) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_pintuan/info", jsb, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // Both callbacks end the pull animation and clear the first-request indicator,
                    // so a failed first load does not leave it on screen.
                    refreshScrollView.onRefreshComplete();
                    if (isFirst) {
                        hudDismiss();
                        isFirst = false;
                    }
                    showErrorMessage("请检查网络");
                    isRefresh = false;
                }

                @Override
                public void onResponse(String jsonString) {
                    refreshScrollView.onRefreshComplete();
                    TLog.e("String==", "onResponse+ " + jsonString.toString());
                    if (isFirst) {
                        hudDismiss();
                        isFirst = false;
                    }
                    Result<PintuanDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<PintuanDetail>>() {
                    }.getType());
                    // Any code other than 200 shows the server's message and leaves every view as
                    // it was.
                    if (result.code == 200) {
                        tvShopName.setText(result.data.group.supplier_name);
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // A supplier_id of "0" puts an image span in front of the group name.
                        if(result.data.group.supplier_id.equals("0")){
                            builder.append(BitmapUtil.setImageSpan(context));
                        }
                        builder.append(""+result.data.group.group_name);
                        tvGoodTitle.setText(builder);
                        tvGoodGuige.setText(
                                result.data.group.group_num + "人拼团 · " +
                                        "单买价" + result.data.group.shop_price + "元");
                        tvGoodPrice.setText(Utils.getMoenyString(Double.parseDouble(result.data.group.group_price)));
                        ImageLoader.getInstance().displayImage(
                                result.data.group.goods_thumb_url, imgGood, Utils.getOptions(R.drawable.default_nopic));


                        // Without a team only the product part is filled; the countdown, status
                        // button and both lists keep their earlier values.
                        if (null != result.data.team) {
                            final TeamBean teamBean = result.data.team;
                            ImageLoader.getInstance().displayImage(teamBean.headimg_url, cvPinzhu, Utils.getOptions(R.drawable.head));
                            tvPinzhuName.setText(teamBean.user_name);
                            if (teamBean.team_sn != null) {
                                tvBianhao.setText("订单编号 : " + teamBean.team_sn);
                            } else {
                                tvBianhao.setText("");
                            }
                            // Example: end_time 1000 and server_time 940 give 60 seconds for the
                            // timer to count down.
                            restTime = teamBean.end_time - teamBean.server_time;
                            // A negative value means the end has passed; the label is set here,
                            // and the next timer tick then uses the one reload if it is still
                            // available.
                            if (restTime < 0) {
                                tvEndTime.setText("已结束");
                            }
                            tvYaoqing.setVisibility(View.VISIBLE);
                            // The status string picks the layout: "1" hides the remaining-count
                            // row with the red style, "0" shows differ_num and wires the invite
                            // button to open YaoQingFriendActivity with this team_id, "2" uses the
                            // gray style; any other value leaves the previous state.
                            if (teamBean.team_status.equals("1")) {
                                llOne.setVisibility(View.GONE);
                                tvYaoqing.setText("拼团成功");
                                tvYaoqing.setTextColor(getResources().getColor(R.color.white));
                                tvYaoqing.setBackgroundResource(R.drawable.bg_stroke_red_fill);
                            } else if (teamBean.team_status.equals("0")) {
                                llOne.setVisibility(View.VISIBLE);
                                tvNumPeople.setText("" + teamBean.differ_num);
                                tvYaoqing.setText("邀请好友");
                                tvYaoqing.setTextColor(getResources().getColor(R.color.white));
                                tvYaoqing.setBackgroundResource(R.drawable.bg_stroke_green_fill);
                                tvYaoqing.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                PintuanDetailActivity.this,
                                                YaoQingFriendActivity.class);

                                        intent.putExtra("team_id", teamBean.team_id);
                                        startActivity(intent);
                                    }
                                });
                            } else if (teamBean.team_status.equals("2")) {
                                llOne.setVisibility(View.GONE);
                                tvYaoqing.setText("拼团失败");
                                tvYaoqing.setTextColor(getResources().getColor(R.color.gray_1));
                                tvYaoqing.setBackgroundResource(R.drawable.bg_stroke_gray_fill);
                            }

                            // Example: three members in user_list and differ_num 2 give five grid
                            // cells, the last two with headimg_url set to "1".
                            imgHeadList.clear();
                            if (null != teamBean && null != teamBean.user_list) {
                                imgHeadList.addAll(teamBean.user_list);
                                if (teamBean.differ_num > 0) {
                                    for (int i = 0; i < teamBean.differ_num; i++) {
                                        ImgHead imgHead = new ImgHead();
                                        imgHead.headimg_url = "1";
                                        imgHeadList.add(imgHead);
                                    }
                                }
                            }

                            // The leader is built from the team's own fields and placed ahead of
                            // user_list, so after any response with a team this list has at least
                            // one entry.
                            imgHeadListAll.clear();
                            if (null != teamBean) {
                                ImgHead imgHead = new ImgHead();
                                imgHead.user_name = teamBean.user_name;
                                imgHead.headimg_url = teamBean.headimg_url;
                                imgHeadListAll.add(imgHead);
                            }
                            if (null != teamBean && null != teamBean.user_list) {
                                imgHeadListAll.addAll(teamBean.user_list);
                            }

                            // One notify redraws the grid; the dialog list is only read when the
                            // dialog opens.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showErrorMessage(result.msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // The leader's avatar and name both open the member dialog.
        switch (v.getId()) {
            case R.id.img_pinzhu:
            case R.id.tv_pinzhu_name:
                showDialog();
                break;
        }
    }

    @Override
    public void back(View v) {
        // Posts a refresh event with the flag set before finishing, so subscribers to
        // EventBusRefresh hear of the exit; AppManager finishes the activity by its simple class
        // name.
        EventBusRefresh eventBusRefresh = new EventBusRefresh();
        eventBusRefresh.setIsRresh(true);
        EventBus.getDefault().post(eventBusRefresh);
        AppManager.getAppManager().finishActivity(PintuanDetailActivity.class.getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the default handling; only the back key
        // does work here, the same as back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBusRefresh eventBusRefresh = new EventBusRefresh();
            eventBusRefresh.setIsRresh(true);
            EventBus.getDefault().post(eventBusRefresh);
            AppManager.getAppManager().finishActivity(PintuanDetailActivity.class.getSimpleName());
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the task from posting countdown updates or reloads after the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
