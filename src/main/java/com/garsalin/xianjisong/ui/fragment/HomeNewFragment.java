/*
 * Builds and drives the home screen: a banner carousel, a flash-sale card with a live countdown, a
 * group-buy list, topic and recommended goods lists, and a points-exchange strip. On load and on
 * pull-to-refresh, getSystemTime fetches the server clock and stores its offset from the device
 * clock. It then asks the host activity for a location check. A one-shot location fix (or the
 * fallback city "0") feeds getPicture, which loads the home payload and refills the lists that the
 * adapters were bound to in initView. The flash-sale remaining time, restTime, is shared between
 * getPicture, which sets it, and a one-second TimerTask, which counts it down. Every click first
 * passes a forced-update gate read from MainActivity.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.ShopApplication;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.Ad;
import com.garsalin.xianjisong.http.Bean.GoodsDetailPinTuan;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.http.Bean.HomeGoods;
import com.garsalin.xianjisong.http.Bean.HomeRecommendGoods;
import com.garsalin.xianjisong.http.Bean.HomeTopicGoods;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.SystemTime;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckLocationListener;
import com.garsalin.xianjisong.ui.activity.ArticleDetailActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.GoodsListActivity;
import com.garsalin.xianjisong.ui.activity.GoodsListPinTuanActivity;
import com.garsalin.xianjisong.ui.activity.JiFenShopNewAcitvity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.NewsActivity;
import com.garsalin.xianjisong.ui.activity.QRCodeScanActivity;
import com.garsalin.xianjisong.ui.activity.QiangActivity;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.WebViewActivity;
import com.garsalin.xianjisong.ui.activity.WebViewContentActivity;
import com.garsalin.xianjisong.ui.adapter.HomePinAdapter;
import com.garsalin.xianjisong.ui.adapter.HomeRecommendAdapter;
import com.garsalin.xianjisong.ui.adapter.HomeRecyclerJFAdapter;
import com.garsalin.xianjisong.ui.adapter.HomeTopicAdapter;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Owns every content list shown on the home page. The lists are handed by reference to their
 * adapters in initView, so later code clears and refills them in place and never replaces them.
 */
public class HomeNewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent as the "action" extra when the search screen is opened from this page.
     */
    public static final String Tag = HomeNewFragment.class.getSimpleName();

    /**
     * Carousel at the top of the page; it receives the image URL list picutrs from getPicture.
     */
    private BannerLayout blTitleHome;
    // 抢购
    private LinearLayout viewQiangGou;
    /**
     * Countdown fields for days, hours, minutes and seconds, written once per timer tick by
     * getTimer.
     */
    private TextView tvDay;
    private TextView tvHour;
    private TextView tvMin;
    private TextView tvSec;

    /**
     * Flash-sale card text: the name (with an optional image-span prefix), the promotional price,
     * and the struck-through shop price.
     */
    private TextView tvQiangName;
    private TextView tvNewPrice;
    private TextView tvOldPrice;

    private ImageView imgQiang;

    /**
     * Group-buy section; hidden in initView and shown only when the payload has at least one
     * group-buy item.
     */
    private View viewPin;
    private TextView tvPinTitle;
    private TextView tvPindesc;
    private RelativeLayout rlPinMore;
    private RecyclerView lvHomePin;

    /**
     * Points-exchange section header, description and "more" link; the goods themselves are in a
     * horizontal RecyclerView.
     */
    private TextView tvJifenTitle;
    private TextView tvJifenDesc;
    private RelativeLayout rlJifenMore;
    private RecyclerView gridviewShopVb;

    private Context context;

    /**
     * Goods id of the current flash-sale item. When it is empty the flash-sale card is hidden, and
     * a click on the card shows an error instead of opening details.
     */
    private String goodsIdQiang;

    private PullToRefreshScrollView scollViewHome;
    /**
     * Display width in pixels, used to scale section heights from a 750-unit-wide layout ratio.
     */
    private int screenWidth;
    private HomeRecyclerJFAdapter jfAdapter;
    private View viewJF;
    /**
     * Page number sent to the home endpoint. The shown code only ever sets it to 1, and the
     * loading HUD is shown and dismissed only when it is 1.
     */
    private int curPage = 1;
    /**
     * Parallel lists: picutrs.get(i) is the image URL of picutrsAd.get(i). Banner clicks index
     * picutrsAd by the carousel position, so the two lists must always be cleared and filled
     * together.
     */
    private ArrayList<Ad> picutrsAd = new ArrayList<>();
    private ArrayList<String> picutrs = new ArrayList<>();

    /**
     * Created anew on each getNowLocation call; release stops the most recent one.
     */
    private AMapLocationClient locationClient = null;//定位

    /**
     * Seconds left in the flash sale. getPicture sets it, and the timer task renders it and then
     * decrements it while it is still >= 0.
     */
    private long restTime = 0;
    private Timer timer;
    /**
     * Last computed breakdown of restTime, overwritten on every tick.
     */
    private int DAY = 0;
    private int HOUR = 0;
    private int MINUTE = 0;
    private int SECOND = 0;
    //拼团
    private HomePinAdapter goodsPinAdater;
    /**
     * Backing list of goodsPinAdater; mutated in place by getPicture.
     */
    private ArrayList<GoodsDetailPinTuan> goodsPin = new ArrayList<>();
    //猜你喜欢
    private ExpandListView topicShopListView;
    private HomeTopicAdapter goodsTopicListAdater;
    /**
     * Backing list of goodsTopicListAdater; cleared and refilled on each successful load.
     */
    private ArrayList<HomeTopicGoods> topoicGoodsList = new ArrayList<>();

    //热销推荐
    private ExpandListView recommendListView;
    private HomeRecommendAdapter goodsRecommendAdater;
    /**
     * Backing list of goodsRecommendAdater; cleared and refilled on each successful load.
     */
    private ArrayList<HomeRecommendGoods> recommendGoodsList = new ArrayList<>();

    //积分商城
    private ArrayList<GoodsJifen> goodsDetailJfArrayList = new ArrayList<>();


    /**
     * Layout resource for this fragment's view.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_new;
    }

    /**
     * Looks up views, scales the banner and flash-sale areas to the screen width, binds each
     * adapter to its list field, and routes header and "more" taps to onClick. Group-buy and
     * points sections start hidden until data arrives.
     */
    @Override
    public void initView(View view) {

        context = getActivity();
        scollViewHome = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scroll_view);
        // Only pull-down refresh is enabled, so the pull-up callback below is never used.
        scollViewHome.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scollViewHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ((MainActivity) getActivity()).upDate();
                getSystemTime();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
         // 抢购
        tvDay = (TextView) view.findViewById(R.id.tv_day);
        tvHour = (TextView) view.findViewById(R.id.tv_hour);
        tvMin = (TextView) view.findViewById(R.id.tv_min);
        tvSec = (TextView) view.findViewById(R.id.tv_sec);
        tvQiangName = (TextView) view.findViewById(R.id.tv_qiang_name);
        tvNewPrice = (TextView) view.findViewById(R.id.tv_new_price);
        tvOldPrice = (TextView) view.findViewById(R.id.tv_old_price);
        imgQiang = (ImageView) view.findViewById(R.id.img_qiang);
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        blTitleHome = (BannerLayout) view.findViewById(R.id.bl_title_home);
         RelativeLayout rlBlTiltleBg = (RelativeLayout) view.findViewById(R.id.rl_bl_title_bg);
         LinearLayout.LayoutParams layoutParamsBlBg = (LinearLayout.LayoutParams) rlBlTiltleBg.getLayoutParams();
        // Integer math keeps a 300:750 height-to-width ratio; for example, a 1080 px screen gives
        // 1080*300/750 = 432 px.
        layoutParamsBlBg.height = screenWidth * 300 / 750;
        rlBlTiltleBg.setLayoutParams(layoutParamsBlBg);
        blTitleHome.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // When MainActivity flags a forced update and has a non-empty update URL, a banner
                // tap triggers the update instead of opening the ad.
                if (((MainActivity) getActivity()).forceUpData && (!TextUtils.isEmpty(((MainActivity) getActivity()).update_url))) {
                    ((MainActivity) getActivity()).upDate();
                } else {
                    // Ignores positions past the end of picutrs. Because picutrsAd is filled in
                    // step with picutrs, the same position is valid for it.
                    if (picutrs != null && picutrs.size() > 0 && picutrs.size() > position) {
                        // Ads without an id are not clickable; otherwise the ad's detail is
                        // fetched and acted on in getPicClick.
                        if (!TextUtils.isEmpty(picutrsAd.get(position).id)) {
                            getPicClick(picutrsAd.get(position).id);
                        }
                    }
                }
            }
        });
        // A tap on the banner background behaves like a tap on the first ad, behind the same
        // forced-update gate.
        rlBlTiltleBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivity) getActivity()).forceUpData && (!TextUtils.isEmpty(((MainActivity) getActivity()).update_url))) {
                    ((MainActivity) getActivity()).upDate();
                } else {
                    if (picutrs != null && picutrs.size() > 0) {
                        if (!TextUtils.isEmpty(picutrsAd.get(0).id)) {
                            getPicClick(picutrsAd.get(0).id);
                        }
                    }
                }
            }
        });


        RelativeLayout rlBlTiltleClick = (RelativeLayout) view.findViewById(R.id.rl_bl_title_click);
        LinearLayout.LayoutParams layoutParamsBlClick = (LinearLayout.LayoutParams) rlBlTiltleClick.getLayoutParams();
        // Click area is 260/750 of the width tall and 700/750 wide; on a 1080 px screen that is
        // 374 px by 1008 px after integer division.
        layoutParamsBlClick.height = screenWidth * 260 / 750;
        layoutParamsBlClick.width = screenWidth * 700 / 750;
        rlBlTiltleClick.setLayoutParams(layoutParamsBlClick);


         viewQiangGou = (LinearLayout) view.findViewById(R.id.view_qiang_gou);
         RelativeLayout viewQiangTu = (RelativeLayout) view.findViewById(R.id.view_qiang_tu);
         LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewQiangTu.getLayoutParams();
        // Flash-sale image area is 320/750 of the width tall; on a 1080 px screen that is
        // 345600/750 = 460 px. The image inside is given the same height.
        layoutParams.height = screenWidth * 320 / 750;
        viewQiangTu.setLayoutParams(layoutParams);

         RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) imgQiang.getLayoutParams();
        layoutParams2.height = screenWidth * 320 / 750;
        imgQiang.setLayoutParams(layoutParams2);


        //拼团
        viewPin = view.findViewById(R.id.view_home_pin);
        tvPinTitle = (TextView) view.findViewById(R.id.tv_pin_title);
        tvPindesc = (TextView) view.findViewById(R.id.tv_pin_desc);
        rlPinMore = (RelativeLayout) view.findViewById(R.id.rl_pin_more);
        lvHomePin = (RecyclerView) view.findViewById(R.id.lv_home_pin);
        // Group-buy items stack vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        lvHomePin.setLayoutManager(linearLayoutManager);
        goodsPinAdater = new HomePinAdapter(context, goodsPin);
        lvHomePin.setAdapter(goodsPinAdater);

        // Handled by the rl_pin_more case in onClick.
        rlPinMore.setOnClickListener(this);

        //猜你喜欢
        topicShopListView = (ExpandListView) view.findViewById(R.id.gridview_topic);

        goodsTopicListAdater = new HomeTopicAdapter(context, topoicGoodsList);
        topicShopListView.setAdapter(goodsTopicListAdater);
        //热销推荐
        recommendListView = (ExpandListView) view.findViewById(R.id.gridview_recommend);

        goodsRecommendAdater = new HomeRecommendAdapter(context, recommendGoodsList);
        recommendListView.setAdapter(goodsRecommendAdater);

        //积分
        viewJF = view.findViewById(R.id.view_jf_shop);
        tvJifenTitle = (TextView) view.findViewById(R.id.tv_jifen_title);
        tvJifenDesc = (TextView) view.findViewById(R.id.tv_jf_desc);
        rlJifenMore = (RelativeLayout) view.findViewById(R.id.rl_jifen_more);
        gridviewShopVb = (RecyclerView) view.findViewById(R.id.gridview_shop_vb);
        // Points-exchange goods scroll horizontally in a single row.
        LinearLayoutManager linearLayoutManager0 = new LinearLayoutManager(getActivity());
        linearLayoutManager0.setOrientation(LinearLayoutManager.HORIZONTAL);

        gridviewShopVb.setLayoutManager(linearLayoutManager0);


        jfAdapter = new HomeRecyclerJFAdapter(context, goodsDetailJfArrayList);
        gridviewShopVb.setAdapter(jfAdapter);

        rlJifenMore.setOnClickListener(this);

        // All these views share onClick, which dispatches on the view id.
        view.findViewById(R.id.rl_qiang_shop).setOnClickListener(this);
        view.findViewById(R.id.ll_vb_click).setOnClickListener(this);
        view.findViewById(R.id.ll_news_click).setOnClickListener(this);
        viewQiangGou.setOnClickListener(this);
        view.findViewById(R.id.rl_seach).setOnClickListener(this);
        view.findViewById(R.id.rl_shop_car).setOnClickListener(this);
        view.findViewById(R.id.et_search).setOnClickListener(this);

        // Both sections stay hidden until getPicture receives a non-empty list for them.
        viewPin.setVisibility(View.GONE);
        viewJF.setVisibility(View.GONE);
    }

    /**
     * Starts the countdown tick 1 s after load and then every 1 s, and kicks off the time,
     * location and content loading chain.
     */
    @Override
    public void initData(Bundle saveInstanceState) {
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
        getSystemTime();
    }

    /**
     * Public entry for the host to reload the page from the first page, running the same chain as
     * pull-to-refresh.
     */
    public void getFirst() {
        curPage = 1;
        getSystemTime();

    }

    /**
     * Fetches the full record of a banner ad by id. When the reply has code 200 and data, enter
     * acts on its redirect; other codes go to errorMsg. A network failure is only logged.
     */
    private void getPicClick(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/first/home_banner_info", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("VersonInfo", "onResponse " + jsonString);

                    // The anonymous TypeReference keeps the generic type, so fastjson can fill
                    // Result.data as an Ad rather than a raw map.
                    final Result<Ad> result = JSON.parseObject(jsonString, new TypeReference<Result<Ad>>() {
                    }.getType());
                    if (result.code == 200) {
                        Ad data = result.data;
                        if (data != null) {

                            enter(data);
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



    /**
     * Opens a screen chosen by redirect_type and passes redirect_value as that screen's extra. Any
     * other type, including null, does nothing. The context is cast to BaseActivity, so the host
     * must be one.
     */
    private void enter(Ad data) {

        if ("url".equals(data.redirect_type)) {
            // "url" opens a web view at the given address under the key "web_url".
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("web_url", data.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("goods".equals(data.redirect_type)) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_id", data.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("article".equals(data.redirect_type)) {
            // "article" passes the value as an article id; "content" passes it as inline content
            // for WebViewContentActivity.
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("article_id", data.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("content".equals(data.redirect_type)) {

            Intent intent = new Intent(context, WebViewContentActivity.class);
            intent.putExtra("web_content", data.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        }
    }

    /**
     * Runs on the Timer's background thread, so the view updates are posted to the UI thread. At
     * restTime 0 it shows all zeros, decrements to -1, and stops updating until getPicture sets a
     * new time.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (restTime >= 0) {
                        getTimer();
                        restTime--;
                    }
                }
            });
        }

    };

    private void getTimer() {
        // Splits restTime into d/h/m/s. For example, 93784 gives DAY 93784/86400 = 1, HOUR
        // (93784%86400)/3600 = 7384/3600 = 2, MINUTE (93784%3600)/60 = 184/60 = 3, SECOND 93784%60
        // = 4, shown as 01 02 03 04.
        DAY = (int) (restTime / (24 * 60 * 60));
        HOUR = (int) (restTime % (24 * 60 * 60) / (60 * 60));
        MINUTE = (int) (restTime % (60 * 60) / 60);
        SECOND = (int) (restTime % (60));

        // Values below 10 are zero-padded to two digits; days of 100 or more show all their
        // digits.
        if (DAY < 10) {
            tvDay.setText("0" + DAY);
        } else {
            tvDay.setText(DAY + "");
        }

        if (HOUR < 10) {
            tvHour.setText("0" + HOUR);
        } else {
            tvHour.setText(HOUR + "");
        }
        if (MINUTE < 10) {
            tvMin.setText("0" + MINUTE);
        } else {
            tvMin.setText(MINUTE + "");
        }

        if (SECOND < 10) {
            tvSec.setText("0" + SECOND);
        } else {
            tvSec.setText(SECOND + "");
        }


    }

    /**
     * Every tap is first checked against MainActivity's forced-update flag and URL. While both are
     * set, only the update runs and no screen opens.
     */
    @Override
    public void onClick(View v) {
        if (((MainActivity) getActivity()).forceUpData && (!TextUtils.isEmpty(((MainActivity) getActivity()).update_url))) {
            ((MainActivity) getActivity()).upDate();
        } else {

            switch (v.getId()) {
                case R.id.rl_shop_car:
                    // Without a stored session key the cart is replaced by the login screen.
                    if (TextUtils.isEmpty(SharedPreferenceUtil.getStringData(context, "sesskey", ""))) {

                        startNewActivity(UserLoginActivity.class);
                    } else {
                        Intent intent = new Intent(getActivity(), ShopCarActivity.class);
                        getActivity().startActivity(intent);
                    }
                    break;
                case R.id.et_search:
                    // Search opens with an empty query and this fragment's Tag as the "action"
                    // extra.
                    Intent intent1 = new Intent(context, SearchActivity.class);
                    intent1.putExtra("action", Tag);
                    intent1.putExtra("search", "");
                    context.startActivity(intent1);
                    break;
                //抢爆款
                case R.id.rl_qiang_shop:
                    startNewActivity(QiangActivity.class);
                    break;
                //维拜
                case R.id.ll_vb_click:
                    Intent intent3 = new Intent(context, GoodsListActivity.class);
                    // Goods list filtered by GOODS_TYPE, passed as the string "5".
                    intent3.putExtra("GOODS_TYPE", "5");
                    context.startActivity(intent3);
                    break;
                //news
                case R.id.ll_news_click:
                    Intent intent4 = new Intent(context, NewsActivity.class);
                    context.startActivity(intent4);
                    break;
                //抢购
                case R.id.view_qiang_gou:
                    // Uses the id saved by the last successful getPicture. If no flash-sale item
                    // has loaded, an error message is shown instead.
                    if (!TextUtils.isEmpty(goodsIdQiang)) {
                        Intent intent2 = new Intent(context, GoodsDetailActivity.class);
                        intent2.putExtra("goods_id", goodsIdQiang);
                        // goods_class is sent as the int 2 alongside the goods id.
                        intent2.putExtra("goods_class", 2);
                        context.startActivity(intent2);
                    } else {
                        showErrorMessage("无商品编号");
                    }


                    break;
                //拼团更多
                case R.id.rl_pin_more:
                    startNewActivity(GoodsListPinTuanActivity.class);
                    break;
                case R.id.rl_jifen_more:
                    // Starts through the fragment, unlike the other cases, which go through the
                    // context.
                    Intent intent2 = new Intent(context, JiFenShopNewAcitvity.class);
                    startActivity(intent2);
                    break;
                case R.id.rl_seach:
                    // Opens the QR scanner with the "tag" extra "goods_and_shop".
                    Intent intent5 = new Intent(context, QRCodeScanActivity.class);
                    intent5.putExtra("tag", "goods_and_shop");
                    context.startActivity(intent5);
                    break;
            }
        }
    }


    /**
     * Stops the most recent location request and cancels the countdown timer, which drops any
     * pending ticks.
     */
    @Override
    public void release() {
        if (null != locationClient) {
            locationClient.stopLocation();
        }

        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Reads the server clock, then always continues to the location step, whether the time call
     * succeeds or fails. The home content therefore loads even without a server time.
     */
    public void getSystemTime() {

        try {

            TLog.e("getSystemTime", "--------------------------- ");
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/first/server_time", null, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("getSystemTime", "onFailure " + request.toString());
                    // If the fragment is no longer attached, location is skipped and the page
                    // loads with the fallback city "0".
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).locationWithCheck(new CheckLocationListener() {
                            @Override
                            public void openLocation() {
                                getNowLocation();
                            }

                            @Override
                            public void onFail() {
                                TLog.e("locationWithCheck", "fail----------------");

                                getPicture("0");
                            }
                        });
                    } else {
                        getPicture("0");
                    }
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("getSystemTime", "onResponse " + jsonString);

                    final Result<SystemTime> result = JSON.parseObject(jsonString, new TypeReference<Result<SystemTime>>() {
                    }.getType());
                    if (result.code == 200) {
                        TLog.e("VersonInfo", "server_time " + result.data.server_time);
                        long server_time = result.data.server_time;
                        // Offset in seconds between the server clock and the device clock. For
                        // example, a server time of 1000 with a device time of 990 stores 10. It
                        // is saved only on code 200, so a failed call keeps the previous offset.
                        long e = server_time - System.currentTimeMillis() / 1000;
                        TLog.e("VersonInfo", "server_time " + e);

                        // Saved under "time_diffence" in the application-wide preferences, using
                        // the application context rather than this fragment's.
                        SharedPreferenceUtil.saveLongData(ShopApplication.getContext(), "time_diffence", e);

                    }
                    // Same location step as the failure path, so both outcomes converge on
                    // getPicture.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).locationWithCheck(new CheckLocationListener() {
                            @Override
                            public void openLocation() {
                                getNowLocation();
                            }

                            @Override
                            public void onFail() {
                                TLog.e("locationWithCheck", "fail----------------");

                                getPicture("0");
                            }
                        });
                    } else {
                        getPicture("0");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a high-accuracy, single-fix location client on the application context. The listener
     * stores the result and then drives both content loading and the town lookup.
     */
    private void getNowLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位参数
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //只定位一次。
        aMapLocationClientOption.setOnceLocation(true);
        locationClient.setLocationOption(aMapLocationClientOption);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 means a usable fix. Latitude, longitude, city name and city code
                // are then stored as strings for later screens.
                if (aMapLocation.getErrorCode() == 0) {
                    TLog.e("locationWithCheck", "定位信息:" + aMapLocation.getCity() + "getLatitude: " + aMapLocation.getLatitude() + " getLongitude: " + aMapLocation.getLongitude());
                    SharedPreferenceUtil.saveStringData(context, "latitude", String.valueOf(aMapLocation.getLatitude()));
                    SharedPreferenceUtil.saveStringData(context, "longitude", String.valueOf(aMapLocation.getLongitude()));
                    SharedPreferenceUtil.saveStringData(context, "city_name", String.valueOf(aMapLocation.getCity()));
                    SharedPreferenceUtil.saveStringData(context, "CITY_code", String.valueOf(aMapLocation.getCityCode()));
                    TLog.e("locationWithCheck", "定位信息:" + aMapLocation.getCityCode());
                    // Content loads with the city code before the reverse geocode starts, so the
                    // home page does not wait on the geocode.
                    getPicture(aMapLocation.getCityCode());

                    GeocodeSearch geocoderSearch = new GeocodeSearch(context);

                    LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    // Reverse geocode of the fix within a 100-unit radius, using the library's
                    // native coordinate system.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);

                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            // A missing result or address is only logged; no town code is stored.
                            if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                                TLog.e("附近", "rCode:" + rCode);
                                return;
                            }
                            TLog.e("附近", "rCode:" + rCode + "getTowncode:" + regeocodeResult.getRegeocodeAddress().getTowncode() + " getTownship:" + regeocodeResult.getRegeocodeAddress().getTownship());
                            // The town code is stored as "shequ_code" and also sent to the area
                            // endpoint.
                            SharedPreferenceUtil.saveStringData(context, "shequ_code", String.valueOf(regeocodeResult.getRegeocodeAddress().getTowncode()));
                            getTownShip(regeocodeResult.getRegeocodeAddress().getTowncode());
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });

                    // Asynchronous; onRegeocodeSearched runs when the lookup finishes.
                    geocoderSearch.getFromLocationAsyn(query);
                } else {

                    // On a failed fix, the last stored city code is reused; with none stored, the
                    // fallback "0" is used.
                    if (!TextUtils.isEmpty(SharedPreferenceUtil.getStringData(context, "CITY_code", ""))) {
                        getPicture(SharedPreferenceUtil.getStringData(context, "CITY_code", ""));
                    } else {
                        getPicture("0");
                    }

                }

            }

        });
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Sends the town code together with the stored session key to the area endpoint. A failure is
     * only logged.
     */
    private void getTownShip(String township) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("township", township);
            jsonObject.put("key", userKey);
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/first/get_area_information", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());

                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("VersonInfo", "onResponse " + jsonString);

                    // Parsed as Result<String>, since the reply is expected to carry a plain
                    // string payload.
                    final Result<String> result = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
                    }.getType());
                    if (result.code == 200) {


                    }


                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Main content loader. The argument is sent as "city", with the session key and eight items
     * per page. The reply refreshes every section and then notifies all four adapters.
     */
    private void getPicture(String district) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("city", district);
            jsonObject.put("key", userKey);
            jsonObject.put("cur_page", curPage);
            jsonObject.put("per_page", 8);
            //加载数据
           if (curPage == 1) {
               loadingHud();
           }

            TLog.e("getPicture", "city " + district + " cur_page " + curPage);

            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/first/index", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // Stops the pull-to-refresh animation whether or not the load succeeded.
                    scollViewHome.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    }
                            // On failure the lists keep their previous contents, so the banner
                            // stays visible if an earlier load filled it.
                            if (picutrs.size() > 0) {
                                blTitleHome.setVisibility(View.VISIBLE);
                            } else {
                                blTitleHome.setVisibility(View.GONE);
                            }


                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    scollViewHome.onRefreshComplete();

                    if (curPage == 1) {
                        hudDismiss();
                    }

                    TLog.e("VersonInfo", "onResponse " + jsonString);

                    final Result<HomeGoods> result = JSON.parseObject(jsonString, new TypeReference<Result<HomeGoods>>() {
                    }.getType());
                    // Any code other than 200 clears the banner lists, hides the flash-sale card,
                    // and hands the result to errorMsg. The other lists keep their old items.
                    if (result.code == 200) {
                        HomeGoods data = result.data;
                        if (data.promote_goods != null) {
                            //抢购
                            ImageLoader.getInstance().displayImage(data.promote_goods.goods_thumb_url, imgQiang, Utils.getOptions(R.drawable.default_good_heng));
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            // A supplier_id of "0" puts the image span from BitmapUtil in front of
                            // the name; a null name leaves only that prefix.
                            if ("0".equals(data.promote_goods.supplier_id)) {
                                builder.append(BitmapUtil.setImageSpan(context));
                            }
                            if (data.promote_goods.goods_name != null) {

                                builder.append(data.promote_goods.goods_name);
                            }
                            tvQiangName.setText(builder);
                            tvNewPrice.setText(Utils.getMoenyString(data.promote_goods.promote_price));
                            // The shop price gets a ¥ prefix and is struck through by setTextDle.
                            setTextDle(tvOldPrice, "¥" + data.promote_goods.shop_price);
                            // Remaining seconds are computed from two fields of the payload, not
                            // from the device clock. For example, an end of 5000 and a time of
                            // 1400 give 3600, which the next tick shows as 00 01 00 00.
                            restTime = data.promote_goods.promote_end_date - data.promote_goods.time;
                            goodsIdQiang = data.promote_goods.goods_id;
                            // An item without a goods id hides the card, matching the click guard
                            // in onClick.
                            if (TextUtils.isEmpty(goodsIdQiang)) {
                                viewQiangGou.setVisibility(View.GONE);
                            } else {
                                viewQiangGou.setVisibility(View.VISIBLE);

                            }

                        } else {
                            viewQiangGou.setVisibility(View.GONE);

                        }
                        // Both banner lists are cleared and rebuilt in the same pass so that their
                        // indexes stay aligned for click handling.
                        picutrsAd.clear();
                        picutrs.clear();
                        if (data.ad_list != null) {
                            picutrsAd.addAll(data.ad_list);
                            for (int i = 0; i < picutrsAd.size(); i++) {
                                picutrs.add(picutrsAd.get(i).ad_image_url);
                            }
                        }


                        tvPindesc.setText(data.pintuan_intro);
                            // A null pintuan list leaves the section empty. Visibility then
                            // follows the list size, so an empty list hides the section.
                            goodsPin.clear();
                            if (data.pintuan != null) {
                                goodsPin.addAll(data.pintuan);
                            }
                        TLog.e("HOMENEW", "goodsPin.size()" + goodsPin.size());
                        if (goodsPin.size() > 0) {
                            viewPin.setVisibility(View.VISIBLE);
                        } else {
                            viewPin.setVisibility(View.GONE);
                        }

                        // Topic and recommended lists are refilled the same way, but their views
                        // are never hidden, even when empty.
                        topoicGoodsList.clear();
                        if (data.topic_goods != null) {
                            topoicGoodsList.addAll(data.topic_goods);
                        }
                        recommendGoodsList.clear();
                        if (data.recommend_goods != null) {
                            recommendGoodsList.addAll(data.recommend_goods);
                        }
                        tvJifenDesc.setText(data.exchange_intro);
                            // Points goods follow the same null-to-empty rule, and viewJF is shown
                            // only when at least one item is present.
                            goodsDetailJfArrayList.clear();
                            if (data.exchange_goods != null) {
                                goodsDetailJfArrayList.addAll(data.exchange_goods);
                            }
                        if (goodsDetailJfArrayList.size() > 0) {
                            viewJF.setVisibility(View.VISIBLE);
                        } else {
                            viewJF.setVisibility(View.GONE);
                        }
                        TLog.e("HOMENEW", "goodsDetailJfArrayList.size()" + goodsDetailJfArrayList.size());

                    } else {

                        picutrsAd.clear();
                        picutrs.clear();
                        viewQiangGou.setVisibility(View.GONE);
                        errorMsg(result);
                    }

                        // The carousel gets new URLs only when there is at least one image;
                        // otherwise it is hidden and keeps its old URL list.
                        if (picutrs.size() > 0) {
                            blTitleHome.setVisibility(View.VISIBLE);
                            blTitleHome.setViewUrls(picutrs);
                        } else {
                            blTitleHome.setVisibility(View.GONE);
                        }


                    // The adapters hold the same list objects that were mutated above, so a notify
                    // is enough to redraw them.
                    goodsPinAdater.notifyDataSetChanged();
                    goodsTopicListAdater.notifyDataSetChanged();
                    goodsRecommendAdater.notifyDataSetChanged();
                    jfAdapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Applies a strikethrough across the whole string; an empty string yields a 0..0 span and no
     * visible line.
     */
    private void setTextDle(TextView view, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//中划线
        view.setText(msp);
    }


}
