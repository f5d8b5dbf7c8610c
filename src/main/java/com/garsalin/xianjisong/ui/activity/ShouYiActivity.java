/*
 * Shows the earnings summary screen. getData fetches the signed-in user's rebate figures and fills
 * the last-month, this-month, total and grade views. Two fragments below are swapped by tapping
 * the rebate or red-packet rows, and mCurrentFragment is the shared record of which one is
 * showing. The row highlight is kept in step with the visible fragment both on tap and when the
 * back stack pops. Pull-down and a "Refurbish" EventBus event both rerun getData and ask each
 * already-added fragment to reload its first page, and initView must run before initData because
 * setFistFragment uses the fragment manager and list built there.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.ShouYi;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.fragment.ShouYiLeftFragment;
import com.garsalin.xianjisong.ui.fragment.ShouYiRightFragment;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 *   收益明细
 */
public class ShouYiActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshScrollView scollView;
    private FragmentManager mFragmentManager;
    /**
     * Index 0 is the left fragment and index 1 the right; the casts in the refresh code and the
     * back-stack listener depend on this order.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Fragment currently on screen; switchFragment hides it, so it must match what is actually
     * visible or the wrong fragment gets hidden.
     */
    private BaseFragment mCurrentFragment;
    private TextView tvLastMoney, tvMoneyXiaoLast, tvLastMonthTishi, tvMonthMoney, tvMoneyXiaoMonth, tvMonthTishi, tvTotalMoney;
    private LinearLayout rlFanClick, rlHongClick;
    private TextView tvFan, tvFanMoney, tvHong, tvHongMoney;
    private ImageView tvFanMore, tvHongMore;

    /**
     * Grade from the last successful response; it stays 0 until data arrives, so the rebate "more"
     * link stays blocked until then and whenever the grade is 0.
     */
    private int user_grade = 0;
    private ImageView imgGrade;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shou_yi);
        setTitleText("收益明细");
        titleRightClick("规则说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShouYiRuleProtocolActivity.class);
                startActivity(intent);
            }
        });

        imgGrade = (ImageView) findViewById(R.id.img_yuan);

        mFragmentManager = getSupportFragmentManager();
        ShouYiLeftFragment cartFragment = new ShouYiLeftFragment();
        ShouYiRightFragment myOrderFragment = new ShouYiRightFragment();
        mFragments.add(cartFragment);
        mFragments.add(myOrderFragment);
        // Pressing back pops a switchFragment transaction, which changes visibility without going
        // through onClick; this listener re-reads which fragment is visible and resets
        // mCurrentFragment and the row highlight to match.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                BaseFragment left = mFragments.get(0);
                // The left fragment counts as current only when it is added and not hidden; in
                // every other state the right fragment is taken as current.
                if (left.isAdded() && !left.isHidden()) {
                    mCurrentFragment = left;
                    clickleft();
                } else {
                    mCurrentFragment = mFragments.get(1);
                    clickRight();
                }
            }
        });

        scollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Only pull-down is enabled, so onPullUpToRefresh is not triggered.
        scollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The summary and the fragments refresh together; a fragment never added is
                // skipped, and the right one is only added on its first tap.
                getData();
                if (mFragments.get(0).isAdded()) {
                    ((ShouYiLeftFragment) mFragments.get(0)).getFirst();
                }
                if (mFragments.get(1).isAdded()) {
                    ((ShouYiRightFragment) mFragments.get(1)).getFirst();
                }

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) { }
        });

        // Paired with the unregister in onDestroy so the bus does not keep delivering to this
        // activity after it is destroyed.
        EventBus.getDefault().register(this);
        tvLastMoney = (TextView) findViewById(R.id.tv_last_money);
        tvMoneyXiaoLast = (TextView) findViewById(R.id.tv_money_xiao_last);
        tvLastMonthTishi = (TextView) findViewById(R.id.tv_last_month_tishi);
        tvMonthMoney = (TextView) findViewById(R.id.tv_month_money);
        tvMoneyXiaoMonth = (TextView) findViewById(R.id.tv_money_xiao_month);
        tvMonthTishi = (TextView) findViewById(R.id.tv_month_tishi);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);

        rlFanClick = (LinearLayout) findViewById(R.id.rl_fan_click);
        tvFan = (TextView) findViewById(R.id.tv_fan);
        tvFanMoney = (TextView) findViewById(R.id.tv_fan_money);
        tvFanMore = (ImageView) findViewById(R.id.tv_fan_more);

        rlHongClick = (LinearLayout) findViewById(R.id.rl_hong_click);
        tvHong = (TextView) findViewById(R.id.tv_hong);
        tvHongMoney = (TextView) findViewById(R.id.tv_hong_money);
        tvHongMore = (ImageView) findViewById(R.id.tv_hong_more);

        rlFanClick.setOnClickListener(this);
        rlHongClick.setOnClickListener(this);
        findViewById(R.id.rl_fanli_more).setOnClickListener(this);
        findViewById(R.id.rl_hong_more).setOnClickListener(this);

        // Starts with the rebate row highlighted, matching fragment 0, which initData shows first.
        clickleft();
    }

    /**
     * Uses replace without adding to the back stack, so fragment 0 is the base state that back
     * presses return to.
     */
    private void setFistFragment(int index) {
        mCurrentFragment = mFragments.get(index);
        mFragmentManager.beginTransaction().replace(R.id.contentPanel, mCurrentFragment).commit();
    }

    /**
     * Each switch is pushed onto the back stack, so back undoes the last tab change before leaving
     * the screen. Fragments are hidden rather than removed, so one added once keeps its state and
     * is only shown again later. Switching to the fragment already showing does nothing.
     */
    public void switchFragment(BaseFragment to) {
        if (mCurrentFragment != to) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.addToBackStack(null);
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(mCurrentFragment).add(R.id.contentPanel, to).commit();//隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mCurrentFragment).show(to).commit();//隐藏当前的fragment，显示下一个
            }
            mCurrentFragment = to;
        }
    }

    /**
     * Highlights the rebate row and greys the red-packet row; clickRight is the mirror image, and
     * only colors and arrow images change.
     */
    private void clickleft() {
        tvFan.setTextColor(getResources().getColor(R.color.jizhi_3));
        tvFanMoney.setTextColor(getResources().getColor(R.color.jizhi_3));
        tvFanMore.setImageResource(R.drawable.img_more_click);

        tvHong.setTextColor(getResources().getColor(R.color.title_text_color));
        tvHongMoney.setTextColor(getResources().getColor(R.color.title_text_color));
        tvHongMore.setImageResource(R.drawable.img_more);
    }

    private void clickRight() {
        tvFan.setTextColor(getResources().getColor(R.color.title_text_color));
        tvFanMoney.setTextColor(getResources().getColor(R.color.title_text_color));
        tvFanMore.setImageResource(R.drawable.img_more);

        tvHong.setTextColor(getResources().getColor(R.color.jizhi_3));
        tvHongMoney.setTextColor(getResources().getColor(R.color.jizhi_3));
        tvHongMore.setImageResource(R.drawable.img_more_click);
    }

    /**
     * Shrinks the last two characters to 60% size when the text has a decimal point; for "¥12.50"
     * (length 6) the span covers indexes 4 to 6, the "50". String.format uses the default locale,
     * so where the decimal separator is a comma no span is set and the text stays one size.
     */
    private void setTextSize(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        if (str.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.6f), str.length() - 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(msp);
    }

    @Override
    protected void initData() {
        getData();
        setFistFragment(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fan_click:
                clickleft();
                switchFragment(mFragments.get(0));
                break;
            case R.id.rl_hong_click:
                clickRight();
                switchFragment(mFragments.get(1));
                break;
            // Opening the full rebate list needs user_grade above 0, which only a successful
            // getData sets.
            case R.id.rl_fanli_more:
                if(user_grade==0){
                    showErrorMessage("至少需要开通V1会员");
                    return;
                }
                Intent intent = new Intent(context, ShouYiListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_hong_more:
                Intent intent1 = new Intent(context, RedPackMoreActivity.class);
                startActivity(intent1);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            getData();
            if (mFragments.get(0).isAdded()) {
                ((ShouYiLeftFragment) mFragments.get(0)).getFirst();
            }
            if (mFragments.get(1).isAdded()) {
                ((ShouYiRightFragment) mFragments.get(1)).getFirst();
            }
        }
    }

    /**
     * 获取收益明细
     */
    private void getData() {
        // An empty session key means no signed-in user, so the login screen opens and no request
        // is sent.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);

                // The loading overlay is dismissed in both callbacks, and both end the
                // pull-to-refresh animation, so a pull-down stops spinning whether the request
                // fails or succeeds.
                loadingHud();

                ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/User_three_rebate/user_rebate", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        scollView.onRefreshComplete();
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        scollView.onRefreshComplete();

                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        // Only code 200 updates the views; other codes go to errorMsg and all
                        // figures keep their previous values.
                        Result<ShouYi> result = JSON.parseObject(jsonString, new TypeReference<Result<ShouYi>>() {
                        }.getType());
                        if (result.code == 200) {
                            // Either month block may be missing from the response; its views then
                            // keep whatever they showed before.
                            if (result.data.last_month != null) {
                                tvLastMoney.setText("¥" + String.format("%.2f", result.data.last_month.last_ordinary)); //上月普通用户收益
                                tvMoneyXiaoLast.setText("¥" + String.format("%.2f", result.data.last_month.last_own)); //上月直属会员收益（不含）
                                if (result.data.last_month.active == 0) {  //last_month   active   是否达到返利标准 0 否  1是
                                    tvLastMonthTishi.setText("未达返利标准");
                                } else {
                                    tvLastMonthTishi.setText("已达返利标准,本月可享受返利");
                                }
                            }
                            if (result.data.month != null) {
                                tvMonthMoney.setText("¥" + String.format("%.2f", result.data.month.last_ordinary));   //本月普通用户收益
                                tvMoneyXiaoMonth.setText("¥" + String.format("%.2f", result.data.month.last_own));   //本月直属会员收益（不含）
                                if (result.data.month.active == 0) {  //month   active   是否达到返利标准 0 否  1是
                                    // month_difference is appended as returned, without the
                                    // two-decimal formatting used for the other amounts.
                                    tvMonthTishi.setText("再消费¥" + result.data.month.month_difference + ",下月可享受返利");
                                } else {
                                    tvMonthTishi.setText("已到达返利标准,下月可享受返利");
                                }
                            }
                            setTextSize(tvFanMoney, "¥" + String.format("%.2f", result.data.three_rebate));    //累计金额
                            setTextSize(tvHongMoney, "¥" + String.format("%.2f", result.data.dividend));        //红包收益
                            // The total is the sum of the two row amounts, e.g. three_rebate 12.5
                            // and dividend 3 give "¥15.50".
                            tvTotalMoney.setText("¥" + String.format("%.2f", result.data.three_rebate + result.data.dividend));
                            user_grade = result.data.user_grade;
                            // Grades 0 to 3 pick the matching badge; any other value leaves the
                            // previous badge in place but is still stored in user_grade.
                            if (user_grade == 0) {
                                imgGrade.setImageResource(R.drawable.v0);
                            } else if (user_grade == 1) {
                                imgGrade.setImageResource(R.drawable.v1);
                            } else if (user_grade == 2) {
                                imgGrade.setImageResource(R.drawable.v2);
                            } else if (user_grade == 3) {
                                imgGrade.setImageResource(R.drawable.v3);
                            }
                        } else {
                            errorMsg(result);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
