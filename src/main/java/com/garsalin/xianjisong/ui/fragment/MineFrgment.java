/*
 * Builds and refreshes the signed-in user's personal centre page: profile, points and balances,
 * the membership grade badge, per-status order badges and a grid of shortcuts to other screens.
 * Data comes only from getMineData, which posts the stored session key to the user-centre endpoint
 * and fills the views from the parsed Result<UserInfo>. That load runs on pull-down, and in
 * onResume only while isRefurbish is set. Every response or failure clears the flag, so plain
 * returns to this tab do not reload. The user field links the two halves: until a load succeeds,
 * onClick opens nothing.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.User;
import com.garsalin.xianjisong.http.Bean.UserInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.ChuZhiActivity;
import com.garsalin.xianjisong.ui.activity.CollectListActivity;
import com.garsalin.xianjisong.ui.activity.FightGroupActivity;
import com.garsalin.xianjisong.ui.activity.GiftActivity;
import com.garsalin.xianjisong.ui.activity.HelpActivity;
import com.garsalin.xianjisong.ui.activity.JiFenActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.MineMessageActivity;
import com.garsalin.xianjisong.ui.activity.MinePersonSetActivity;
import com.garsalin.xianjisong.ui.activity.MineQRCode2Activity;
import com.garsalin.xianjisong.ui.activity.MineSetActivity;
import com.garsalin.xianjisong.ui.activity.MineTeamActivity;
import com.garsalin.xianjisong.ui.activity.MoneyActivity;
import com.garsalin.xianjisong.ui.activity.OrderListActivty;
import com.garsalin.xianjisong.ui.activity.RedPackageActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.ShouYiListActivity;
import com.garsalin.xianjisong.ui.activity.TuanDuiOrdersActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.VipActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 新版个人中心界面
 */
public class MineFrgment extends BaseFragment implements View.OnClickListener {
    public static final String Tag = MineFrgment.class.getSimpleName();

    private CircleImageView imgHead;
    /**
     * Last user record from a successful load. It is null until then, and while it is null onClick
     * shows a hint instead of opening any screen.
     */
    private User user;
    /**
     * Icons for the order-status entries and the message entry; getMineData swaps each between a
     * plain and a badged drawable according to the returned counts.
     */
    private ImageView imgToPay, imgToFaHuo, imgToReceive, imgToJudge, imgMsg;
    private TextView tvNick, tvJiFen, tvShouYiZong, tvCXK;
    private ImageView imgGrade;
    private Context context;
    private PullToRefreshScrollView scollViewMine;
    /**
     * Both are copied from the user record on each successful load and passed unchanged to the
     * team-order screen as its time range; they stay 0 until a load succeeds.
     */
    public long reg_time = 0;//注册时间
    public long system_time = 0;//系统当前时间

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_new;
    }

    @Override
    public void initView(View view) {
        // Kept for the network callback and the click handlers, which read preferences and start
        // screens through it after initView has run.
        context = getActivity();
        scollViewMine = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scroll_mine);

        // Only pull-from-top is enabled, which is why onPullUpToRefresh below has an empty body.
        scollViewMine.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只能下拉刷新

        scollViewMine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down always reloads, whatever isRefurbish is set to.
                getMineData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        // Views that getMineData writes into; they must be bound here before any load result
        // arrives.
        imgHead = (CircleImageView) view.findViewById(R.id.img_head);
        imgGrade = (ImageView) view.findViewById(R.id.img_grade);
        tvNick = (TextView) view.findViewById(R.id.tv_nick_name);
        tvJiFen = (TextView) view.findViewById(R.id.tv_jifen);
        tvShouYiZong = (TextView) view.findViewById(R.id.tv_zong_money);
        tvCXK = (TextView) view.findViewById(R.id.tv_cxk_money);
        imgHead.setOnClickListener(this);
        imgToPay = (ImageView) view.findViewById(R.id.im_to_pay);
        imgToFaHuo = (ImageView) view.findViewById(R.id.im_to_fahuo);
        imgToReceive = (ImageView) view.findViewById(R.id.im_to_receive);
        imgToJudge = (ImageView) view.findViewById(R.id.im_to_judge);
        imgMsg = (ImageView) view.findViewById(R.id.im_message);

        // Every shortcut shares this fragment as its listener, and onClick tells them apart by
        // view id. A row only responds if its id is both registered here and handled in the
        // switch.
        view.findViewById(R.id.rl_all_orders).setOnClickListener(this);
        view.findViewById(R.id.rl_topay_click).setOnClickListener(this);
        view.findViewById(R.id.rl_fahuo_click).setOnClickListener(this);
        view.findViewById(R.id.rl_to_receive_click).setOnClickListener(this);
        view.findViewById(R.id.rl_to_judge_click).setOnClickListener(this);
        view.findViewById(R.id.rl_car_click).setOnClickListener(this);
        view.findViewById(R.id.rl_shoucang_click).setOnClickListener(this);
        view.findViewById(R.id.rl_setting).setOnClickListener(this);
        view.findViewById(R.id.rl_money).setOnClickListener(this);
        view.findViewById(R.id.ll_title_jifen).setOnClickListener(this);
        view.findViewById(R.id.rl_mine_team).setOnClickListener(this);
        view.findViewById(R.id.rl_shou_yi).setOnClickListener(this);
        view.findViewById(R.id.rl_code_click).setOnClickListener(this);
        view.findViewById(R.id.mine_red_pack).setOnClickListener(this);
        view.findViewById(R.id.rl_vip_click).setOnClickListener(this);
        view.findViewById(R.id.rl_chuzhika).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_name).setOnClickListener(this);
        view.findViewById(R.id.rl_msg_click).setOnClickListener(this);
        view.findViewById(R.id.rl_youli_click).setOnClickListener(this);
        view.findViewById(R.id.rl_pintuan_click).setOnClickListener(this);
        view.findViewById(R.id.rl_team_click).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle saveInstanceState) {
    }

    /**
     * isFirst makes only the very first request show the blocking loading indicator; later
     * pull-downs rely on the pull-to-refresh spinner. isRefurbish gates the reload in onResume.
     */
    private boolean isFirst = true;
    private boolean isRefurbish = true;

    @Override
    public void onResume() {
        // Reloads before the superclass resume only while the flag is set. It starts true and is
        // set true again only by opening the message centre, so coming back from there refreshes
        // the unread-message badge.
        if (isRefurbish) {
            getMineData();
        }
        super.onResume();
    }

    /**
     * Asks the host activity to run its update step before anything else. The cast means this
     * fragment must be hosted by MainActivity.
     */
    public void getMineData() {
        ((MainActivity) getActivity()).upDate();

        // An empty session key is treated as signed out. The login screen is opened and no request
        // is sent.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");

        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            JSONObject josn = new JSONObject();
            try {
                // A failure to build the body is only printed, and the request is still sent.
                josn.put("key", userKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isFirst) {
                loadingHud();
            }
            try {
                // Any IOException or CipherException from this call is caught below and only
                // printed; in that case neither callback method runs.
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/user/user_center", josn, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        // The spinner is stopped first on both outcomes, so a later pull can start
                        // a new refresh.
                        scollViewMine.onRefreshComplete();
                        if (isFirst) {
                            hudDismiss();
                            isFirst = false;
                        }
                        // A failed request also hides the grade badge and clears isRefurbish, so
                        // onResume does not retry until the message centre is opened.
                        showErrorMessage("请检查网络");
                        isRefurbish = false;
                        imgGrade.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        scollViewMine.onRefreshComplete();
                        TLog.e("MINE", "onResponse+ " + jsonString.toString());
                        if (isFirst) {
                            hudDismiss();
                            isFirst = false;
                        }

                        // The anonymous TypeReference subclass carries the full generic type, so
                        // fastjson builds a Result whose data is a UserInfo instead of a plain
                        // map.
                        Result<UserInfo> result = JSON.parseObject(jsonString, new TypeReference<Result<UserInfo>>() {
                        }.getType());


                        // Only code 200 updates the page. Any other code goes to errorMsg and
                        // leaves the views and the user field as they were.
                        if (result.code == 200) {
                            if (result.data != null) {
                                user = result.data.user_info;
                                if (user != null) {
                                    // The head drawable is the placeholder shown while loading and
                                    // when the image cannot be shown.
                                    ImageLoader.getInstance().displayImage(user.headimg_url, imgHead, Utils.getOptions(R.drawable.head));
                                    // An empty or null user name is shown as a fixed placeholder
                                    // label.
                                    tvNick.setText(TextUtils.isEmpty(user.user_name) ? "昵称" : user.user_name);
                                    // Appending an empty string turns each value into text
                                    // whatever its field type, so setText never receives a bare
                                    // int that it would read as a resource id.
                                    tvJiFen.setText(user.pay_points + "");
                                    tvShouYiZong.setText(user.user_money + "");
                                    tvCXK.setText(user.valuecard_money + "");
                                    reg_time = user.reg_time;
                                    system_time = user.system_time;
                                    imgGrade.setVisibility(View.VISIBLE);
                                    // Grades 0 to 3 map to their own drawables. Any other value
                                    // leaves the badge visible with whatever image it already had.
                                    if (user.user_grade == 0) {
                                        imgGrade.setImageResource(R.drawable.v0_new);
                                    } else if (user.user_grade == 1) {
                                        imgGrade.setImageResource(R.drawable.v1_new);
                                    } else if (user.user_grade == 2) {
                                        imgGrade.setImageResource(R.drawable.v2_new);
                                    } else if (user.user_grade == 3) {
                                        imgGrade.setImageResource(R.drawable.v3_new);
                                    }
                                }
                                // Each count only picks a drawable: any positive count, say 2
                                // unpaid orders, selects the badged icon, and 0 selects the plain
                                // one. The number itself is never displayed.
                                if (result.data.status_count != null) {
                                    if (result.data.status_count.unread_message_count > 0) {
                                        imgMsg.setImageResource(R.drawable.msg_new_1);
                                    } else {
                                        imgMsg.setImageResource(R.drawable.msg_new);
                                    }

                                    if (result.data.status_count.await_ship_count > 0) {
                                        imgToFaHuo.setImageResource(R.drawable.icon_fahuo_msg);
                                    } else {
                                        imgToFaHuo.setImageResource(R.drawable.icon_fahuo);
                                    }

                                    if (result.data.status_count.await_pay_count > 0) {
                                        imgToPay.setImageResource(R.drawable.icon_pay_msg);
                                    } else {
                                        imgToPay.setImageResource(R.drawable.icon_pay);
                                    }


                                    if (result.data.status_count.await_receipt_count > 0) {
                                        imgToReceive.setImageResource(R.drawable.icon_shouhuo_msg);
                                    } else {
                                        imgToReceive.setImageResource(R.drawable.icon_shouhuo);
                                    }

                                    if (result.data.status_count.await_comment_count > 0) {
                                        imgToJudge.setImageResource(R.drawable.icon_pingjia_msg);
                                    } else {
                                        imgToJudge.setImageResource(R.drawable.icon_pingjia);
                                    }
                                }

                                // The platform's service phone is stored under "service_phone" so
                                // that other screens can read it from preferences.
                                if (result.data.platform_info != null) {
                                    SharedPreferenceUtil.saveStringData(context, "service_phone", result.data.platform_info.service_phone);
                                }
                            }
                        } else {
                            errorMsg(result);
                        }
                        // Cleared after every response, successful or not, so the next onResume
                        // skips the reload.
                        isRefurbish = false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the layout for a positive count and hides it for zero or a negative count. INVISIBLE
     * rather than GONE keeps its space in the layout, so neighbouring views do not shift.
     */
    private void showNumView(int num, RelativeLayout relativeLayout) {
        if (num > 0) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // When the host reports a forced update with a non-empty update URL, every tap reruns the
        // update step and is then dropped.
        if (((MainActivity) getActivity()).forceUpData && !TextUtils.isEmpty(((MainActivity) getActivity()).update_url)) {
            ((MainActivity) getActivity()).upDate();
            return;
        }

        // All shortcuts need a loaded user, including screens that take no user data, so a first
        // load that fails blocks them until a pull-down succeeds.
        if (user == null) {
            showErrorMessage("用户信息为空请下拉加载数据");
            return;
        }
        Intent intent;

        switch (v.getId()) {
            case R.id.rl_pintuan_click://我的拼团
                intent = new Intent(getActivity(), FightGroupActivity.class);
                // Status 0 is passed to the group-buy screen as its starting filter.
                intent.putExtra("status", 0);
                getActivity().startActivity(intent);
                break;
            // The avatar and the nickname open the same profile screen and pass the whole user
            // record as the "user" extra.
            case R.id.img_head://头像
            case R.id.tv_nick_name://昵称
                if (user != null) {
                    intent = new Intent(context, MinePersonSetActivity.class);
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                } else {
                    showErrorMessage("无用户信息");
                }
                break;
            // This case runs only if some view with this id has this fragment as its click
            // listener.
            case R.id.rl_mine_help:
                intent = new Intent(getActivity(), HelpActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_vip_click://我的VIP
                intent = new Intent(getActivity(), VipActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_title_jifen://积分
                intent = new Intent(getActivity(), JiFenActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_money://余额
                intent = new Intent(getActivity(), MoneyActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_chuzhika: //储值卡
                intent = new Intent(getActivity(), ChuZhiActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_mine_team:   //我的团队
                intent = new Intent(getActivity(), MineTeamActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_shou_yi://收益列表
                intent = new Intent(getActivity(), ShouYiListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_all_orders: //全部订单
                intent = new Intent(getActivity(), OrderListActivty.class);
                // OrderListActivty.Index selects the starting tab: 0 all orders, 1 awaiting
                // payment, 2 awaiting shipment, 3 awaiting receipt, 4 awaiting review, matching
                // the five order rows.
                intent.putExtra(OrderListActivty.Index, 0);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_topay_click://待付款
                intent = new Intent(getActivity(), OrderListActivty.class);
                intent.putExtra(OrderListActivty.Index, 1);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_fahuo_click://待发货
                intent = new Intent(getActivity(), OrderListActivty.class);
                intent.putExtra(OrderListActivty.Index, 2);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_to_receive_click://待收货
                intent = new Intent(getActivity(), OrderListActivty.class);
                intent.putExtra(OrderListActivty.Index, 3);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_to_judge_click://待评价
                intent = new Intent(getActivity(), OrderListActivty.class);
                intent.putExtra(OrderListActivty.Index, 4);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_car_click: //购物车
                intent = new Intent(getActivity(), ShopCarActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_msg_click://消息中心
                // Setting the flag before leaving makes onResume reload on return, which refreshes
                // the unread-message badge.
                isRefurbish = true;
                intent = new Intent(getActivity(), MineMessageActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_shoucang_click://我的收藏
                intent = new Intent(getActivity(), CollectListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_youli_click://邀请有礼
                intent = new Intent(getActivity(), GiftActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_code_click://分享二维码
                intent = new Intent(getActivity(), MineQRCode2Activity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.mine_red_pack://我的红包
                intent = new Intent(getActivity(), RedPackageActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_setting:
                // Settings receives the same user record as the profile screen.
                if (user != null) {
                    intent = new Intent(context, MineSetActivity.class);
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                } else {
                    showErrorMessage("无用户信息");
                }

                break;
            case R.id.rl_team_click:   //团队订单

                intent = new Intent(getActivity(), TuanDuiOrdersActivity.class);
                // The registration time and the server's current time from the last load are
                // passed as the start and end of the team-order range.
                intent.putExtra("ORDER_START_TIME", reg_time);
                intent.putExtra("ORDER_END_TIME", system_time);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }
}
