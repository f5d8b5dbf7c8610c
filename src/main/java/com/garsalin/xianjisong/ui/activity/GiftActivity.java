/*
 * Shows the signed-in user's monthly gift screen. initView wires the views, pull-to-refresh and
 * EventBus registration, then initData calls getData, which posts the stored session key through
 * ShopHttpClient.getOnUi and fills the amounts, messages, gift name and image from the parsed
 * Result<Gift>. The response's is_vip, is_purchase and last_allow values choose the claim button's
 * text, colours and click target, and the gift's goods_id decides whether a shop-goods link
 * appears. Two EventBus subscribers keep the screen current: one reloads on certain refresh
 * events, the other greys the button when an EventBusGift reports isLing(). Registration in
 * initView is paired with unregistering in onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.EventBusGift;
import com.garsalin.xianjisong.http.Bean.Gift;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSeeGoods;
    private CircleImageView imgHead;
    private TextView goodsTitle;
    private PullToRefreshScrollView scollView;
    private TextView mTextView;
    private TextView mLastMoney, mXiaoLast, mXiaoMonth, mLastMonthTishi, mMonthTishi;

    /**
     * Replaced by each successful response. The click listeners read this field when tapped, not
     * when created, so they use the gift from the latest response.
     */
    private Gift.GiftInfoBean giftInfo = new Gift.GiftInfoBean();
    private TextView tvGuige;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_gift_new);
        setTitleText("每月有礼");
        // The right-hand title action opens GiftListActivity, the list of gifts already received.
        titleRightClick("已领", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(GiftListActivity.class);
            }
        });
        mTextView = (TextView) findViewById(R.id.tv_lingqu);
        mSeeGoods = (TextView) findViewById(R.id.tv_see_goods);
        mLastMoney = (TextView) findViewById(R.id.tv_last_money);
        mXiaoLast = (TextView) findViewById(R.id.tv_money_xiao_last);
        mXiaoMonth = (TextView) findViewById(R.id.tv_money_xiao_month);
        mLastMonthTishi = (TextView) findViewById(R.id.tv_last_month_tishi);
        mMonthTishi = (TextView) findViewById(R.id.tv_month_tishi);
        imgHead = (CircleImageView) findViewById(R.id.goods_head);
        goodsTitle = (TextView) findViewById(R.id.goods_name);
        tvGuige = (TextView) findViewById(R.id.tv_guige);
        mSeeGoods.setOnClickListener(this);
        // Stays hidden until a response supplies a goods id other than "0" or empty.
        mSeeGoods.setVisibility(View.GONE);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers receive events
        // only while this activity exists.
        EventBus.getDefault().register(this);

        scollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Only pull-down is enabled. Each pull re-runs getData, and its callbacks call
        // onRefreshComplete to end the spinner.
        scollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

    }

    @Override
    protected void initData() {
        getData();
    }

    private int LINGQU = 1;

    /**
     * Reads the session key from shared preferences. If none is stored, it opens the login screen
     * instead of making a request. Otherwise it sends {"key": token}, shows the loading HUD, and
     * lets the callbacks update the views.
     */
    private void getData() {
        String token = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(token))
            startNewActivity(UserLoginActivity.class);
        else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", token);
                // Both callbacks below dismiss this HUD.
                loadingHud();
                try {
                    ShopHttpClient.getOnUi("https://api.shop.example/shopapi/index.php/User_vip_gift/gift_info", jsonObject, new OkHttpCallBack() {
                        @Override
                        public void onFailure(Request request, ApiException e) {
                            // Ends the pull spinner and the HUD before reporting a network error.
                            // The data already on screen is left as it was.
                            scollView.onRefreshComplete();
                            hudDismiss();
                            showErrorMessage("请检查网络");
                        }

                        @Override
                        public void onResponse(String jsonString) {
                            Log.e("jsonString", jsonString);
                            hudDismiss();
                            scollView.onRefreshComplete();
                            // fastjson needs the TypeReference to keep the generic Gift type for
                            // data; a plain class token would lose it.
                            Result<Gift> result = JSON.parseObject(jsonString, new TypeReference<Result<Gift>>() {
                            }.getType());
                            // Only code 200 updates the screen. Code 400 shows the server's msg,
                            // and any other code changes nothing.
                            if (result.code == 200) {
                                Random random = new Random();
                                mLastMoney.setText("¥ " + result.data.getLast_month());
                                mXiaoLast.setText("¥ " + result.data.getMin_active_amount());
                                // The last-month and this-month threshold labels both show the
                                // same min_active_amount.
                                mXiaoMonth.setText("¥ " + result.data.getMin_active_amount());
                                mLastMonthTishi.setText(result.data.getLast_message());
                                mMonthTishi.setText(result.data.getThis_message());
                                giftInfo = result.data.getGift_info();
                                if (!TextUtils.isEmpty(giftInfo.getContent())) {

                                }
                                goodsTitle.setText(giftInfo.getGift_name());
                                ImageLoader.getInstance().displayImage(giftInfo.getImage_url(), imgHead, Utils.getOptions(R.drawable.defalt_goods_head));

                                // A goods id of "0" or empty hides the link. Any other id shows
                                // it, and a tap opens GoodsDetailActivity with that id under
                                // "goods_id".
                                if (giftInfo.getGoods_id().equals("0") || giftInfo.getGoods_id().equals("")) {
                                    mSeeGoods.setVisibility(View.GONE);
                                } else {
                                    mSeeGoods.setVisibility(View.VISIBLE);
                                    mSeeGoods.setText("查看商城商品");
                                    mSeeGoods.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(GiftActivity.this, GoodsDetailActivity.class);
                                            intent.putExtra("goods_id", giftInfo.getGoods_id());
                                            startActivity(intent);
                                        }
                                    });
                                }
                                // Chooses the button state. If is_vip <= 0, the button is grey and
                                // leads to VipActivity. A VIP with is_purchase == 1 gets a grey
                                // "claimed" label. Otherwise, last_allow == 1 gives a green claim
                                // button, and any other value gives a grey "not qualified" label.
                                // Example: is_vip 2, is_purchase 0, last_allow 1 gives the green
                                // button.
                                if (result.data.getIs_vip() > 0) {
                                    if (result.data.getIs_purchase() == 1) {
                                        // Every state except the green claim state hides the goods
                                        // link, which overrides the goods-id check above.
                                        mSeeGoods.setVisibility(View.GONE);
                                        mTextView.setVisibility(View.VISIBLE);
                                        mTextView.setText("已领取");
                                        mTextView.setTextColor(getResources().getColor(R.color.gray_1));
                                        mTextView.setBackgroundResource(R.drawable.yue_li_gray);
                                    } else {
                                        if (result.data.getLast_allow() == 1) {
                                            mTextView.setVisibility(View.VISIBLE);
                                            mTextView.setText("领取礼物");
                                            mTextView.setTextColor(getResources().getColor(R.color.white));
                                            mTextView.setBackgroundResource(R.drawable.yue_li_green);
                                            // Passes the current gift's id to SubmitGiftActivity
                                            // as "GIFT_ID".
                                            mTextView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(GiftActivity.this, SubmitGiftActivity.class);
                                                    intent.putExtra("GIFT_ID", giftInfo.getId());
                                                    startActivity(intent);
                                                }
                                            });
                                        } else {
                                            mSeeGoods.setVisibility(View.GONE);
                                            mTextView.setVisibility(View.VISIBLE);
                                            mTextView.setText("未达标");
                                            mTextView.setTextColor(getResources().getColor(R.color.gray_1));
                                            mTextView.setBackgroundResource(R.drawable.yue_li_gray);
                                        }
                                    }
                                } else {
                                    mSeeGoods.setVisibility(View.GONE);
                                    mTextView.setVisibility(View.VISIBLE);
                                    mTextView.setTextColor(getResources().getColor(R.color.gray_1));
                                    mTextView.setBackgroundResource(R.drawable.yue_li_gray);
                                    mTextView.setText("未开通会员");
                                    mTextView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, VipActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                }

                            } else if (result.code == 400) {
                                showErrorMessage(result.msg);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (CipherException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe
    public void onEventMainThread(EventBusBody eventBus) {
        // Reloads only for events whose fromActivity is "Refurbish" or PayWaySelectActivity.TAG;
        // events from other senders are ignored.
        if (eventBus.fromActivity.equals("Refurbish") || eventBus.fromActivity.equals(PayWaySelectActivity.TAG))
            getData();
    }

    @Subscribe
    public void onEventMainThread(EventBusGift eventBusGift) {
        // Switches the button to the grey "claimed" look without a network reload. Only the text,
        // colour and background change; the visibility and click listener stay as they were.
        if (eventBusGift.isLing()) {
            mSeeGoods.setVisibility(View.GONE);
            mTextView.setText("已领取");
            mTextView.setTextColor(getResources().getColor(R.color.gray_1));
            mTextView.setBackgroundResource(R.drawable.yue_li_gray);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
