/*
 * Drives the shop home screen: initView binds the banner, news ticker, flash-sale card, three
 * goods grids and three image tiles, and sends every click through one force-update check on the
 * host MainActivity. Loading starts in getFirst, which asks the server for its clock, stores the
 * offset, then asks for location permission; with permission a one-shot location fix supplies a
 * city code for getPicture, and a reverse-geocode sends the town code to getTownShip. getPicture
 * fills the shared lists and views from one home response and sets restTime, which a one-second
 * Timer counts down into the day, hour, minute and second fields. release stops the location
 * client and the timer.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.AdapterView;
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
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.http.Bean.HomeGoods;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.SystemTime;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckLocationListener;
import com.garsalin.xianjisong.ui.activity.ArticleDetailActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.GoodsListActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.NewsActivity;
import com.garsalin.xianjisong.ui.activity.QRCodeScanActivity;
import com.garsalin.xianjisong.ui.activity.QiangActivity;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.WebViewActivity;
import com.garsalin.xianjisong.ui.activity.WebViewContentActivity;
import com.garsalin.xianjisong.ui.adapter.GoodsJiFenAdatper;
import com.garsalin.xianjisong.ui.adapter.GoodsListHomeAdater;
import com.garsalin.xianjisong.ui.adapter.ScrollerTextVerticalAdapter;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.garsalin.xianjisong.view.ScrollerTextVerticalView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the click listener for most views itself, so onClick's switch on view id must have a
 * case for every view registered with this.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
            /**
             * Not read inside this class; onClick passes the same text to SearchActivity as a
             * literal string.
             */
            public static final String Tag = "FirstFragment";
            private Context context;
            private RelativeLayout rlQiang;
            private LinearLayout llPicture;
            private BannerLayout blTitleHome;
            private View goodsView;//热卖推荐
            private View goodsOriginView;//原产地推荐
            private View goodsJfView;//积分商城
            /**
             * Sent as cur_page by getPicture; getFirst resets it to 1, and when it is 1 getPicture
             * shows and dismisses the loading hud.
             */
            private int curPage=1;
            private PullToRefreshScrollView scollViewHome;
            private ExpandGridView gridViewShop;//热卖推荐
            private ExpandGridView gridviewShopOrigin;//原产地推荐
            private ExpandGridView gridviewShopJf;//积分商城
            /**
             * Each list object is handed to its adapter in initView and only ever cleared and
             * refilled afterwards, so the adapter keeps seeing the same list and
             * notifyDataSetChanged is enough to refresh it.
             */
            private ArrayList<GoodsDetail> goodsDetailArrayList = new ArrayList<GoodsDetail>();//热卖推荐数据
            private ArrayList<GoodsDetail> goodsDetailOriginArrayList = new ArrayList<GoodsDetail>();//原产地推荐数据
            private ArrayList<GoodsJifen> goodsDetailJfArrayList = new ArrayList<GoodsJifen>();//积分商城数据
            private GoodsListHomeAdater goodsListAdater;
            private GoodsListHomeAdater goodsListOriginAdater;
            private GoodsJiFenAdatper goodsListJfAdater;
            private int screenWidth;//屏幕宽度
            private ImageView imgQiang;
            private TextView tvShopTitle;
            private TextView tvNewPrice;
            private TextView tvOldPrice;
            private TextView tvDay;
            private TextView tvHour;
            private TextView tvMin;
            private TextView tvSec;
            private RelativeLayout rlQiangClick;
    
            private RelativeLayout rlGuangGao;
            private ImageView imgLeft1;
            private ImageView imgLeft2;
            private ImageView imgRight;
            private RelativeLayout rlPics;
            /**
             * picutrsAd and picutrs are parallel: getPicture rebuilds picutrs from picutrsAd's
             * image urls, so index i of the banner image matches index i of the ad whose id a
             * click sends.
             */
            private ArrayList<Ad> picutrsAd = new ArrayList<Ad>();
            private ArrayList<String> picutrs = new ArrayList<String>();
            private ScrollerTextVerticalAdapter scrollerTextVerticalAdapter;
            private ScrollerTextVerticalView scrollerTextVerticalView;
            /**
             * Holds the client made by getNowLocation so release can stop it; stays null until
             * location permission is granted.
             */
            private AMapLocationClient locationClient = null;
            /**
             * Goods id of the current flash-sale item; the flash-sale card is only shown while it
             * is non-empty.
             */
            private String goodsIdQiang="";
    
            @Override
            protected int getLayoutId() {
                // Layout inflated by BaseFragment; every findViewById in initView must exist in
                // it.
                return R.layout.fragment_home;
            }
    
            @Override
            public void initView(View view) {
                context=getActivity();
                // These six ids go through onClick and its force-update gate; the ticker, grids
                // and banner get their own listeners below.
                view.findViewById(R.id.et_search).setOnClickListener(this);
                view.findViewById(R.id.rl_vb_shop).setOnClickListener(this);
                view.findViewById(R.id.rl_qiang_shop).setOnClickListener(this);
                view.findViewById(R.id.rl_seach).setOnClickListener(this);
                view.findViewById(R.id.rl_shop_car).setOnClickListener(this);
                view.findViewById(R.id.tv_more).setOnClickListener(this);
                
                rlQiang = (RelativeLayout) view.findViewById(R.id.view_home_qiang);
    
                llPicture = (LinearLayout) view.findViewById(R.id.ll_picture);//界面最上边的LinearLayout
                blTitleHome = (BannerLayout) view.findViewById(R.id.bl_title_home);//顶部轮播图
    
                rlGuangGao = (RelativeLayout) view.findViewById(R.id.rl_guanggao);
                rlGuangGao.setOnClickListener(this);
                scrollerTextVerticalView = (ScrollerTextVerticalView) view.findViewById(R.id.scrollerTextVerticalView);
                // A click on any ticker line opens the news list; the clicked item is not passed
                // along.
                scrollerTextVerticalView.setOnItemClickListener(new ScrollerTextVerticalView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object obj) {
                        Intent intent = new Intent(context, NewsActivity.class);
                        context.startActivity(intent);
                    }
                });
    
                rlPics = (RelativeLayout) view.findViewById(R.id.view_home_tu);
                imgLeft1 = (ImageView) view.findViewById(R.id.img_left1);
                imgLeft2 = (ImageView) view.findViewById(R.id.img_left2);
                imgRight = (ImageView) view.findViewById(R.id.img_right);
                imgLeft1.setOnClickListener(this);
                imgLeft2.setOnClickListener(this);
                imgRight.setOnClickListener(this);
    
                // getWidth on Display is deprecated but still returns the window width in pixels.
                screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth(); //屏幕宽度
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blTitleHome.getLayoutParams();
                // Keeps the banner at a 750:560 ratio; on a 1080 px wide screen the height is 1080
                // * 560 / 750 = 806 px after integer division.
                layoutParams.height = screenWidth * 560 / 750;
                blTitleHome.setLayoutParams(layoutParams);

                goodsView = view.findViewById(R.id.view_home_shop);
                goodsOriginView = view.findViewById(R.id.view_origin_shop);
                goodsJfView = view.findViewById(R.id.view_jf_shop);
                
                gridViewShop = (ExpandGridView) view.findViewById(R.id.gridview_shop);
                
                goodsListAdater = new GoodsListHomeAdater(context,goodsDetailArrayList);
                gridViewShop.setAdapter(goodsListAdater);
                gridViewShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // When the host reports a forced update with a non-empty update url, the
                        // click only triggers the update and never opens the goods page; the other
                        // grids, the banner and onClick use the same check.
                        if (((MainActivity) getActivity()).forceUpData == true && !TextUtils.isEmpty((((MainActivity) getActivity()).update_url))) {
                            ((MainActivity) getActivity()).upDate();
                        } else {
                            // The grid's position indexes goodsDetailArrayList directly, so this
                            // list must stay in step with what the adapter shows.
                            if (goodsDetailArrayList.size() > 0) {
                                Intent intent = new Intent(context, GoodsDetailActivity.class);
                                intent.putExtra("goods_id", goodsDetailArrayList.get(position).goods_id);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                
                // Searched inside the origin container, not the root view, because the hot grid
                // uses the same gridview_shop id and a root-level lookup would return that first
                // grid instead.
                gridviewShopOrigin = (ExpandGridView) goodsOriginView.findViewById(R.id.gridview_shop);
                goodsListOriginAdater = new GoodsListHomeAdater(context,goodsDetailOriginArrayList);
                gridviewShopOrigin.setAdapter(goodsListOriginAdater);
                gridviewShopOrigin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (((MainActivity) getActivity()).forceUpData == true && !TextUtils.isEmpty((((MainActivity) getActivity()).update_url))) {
                            ((MainActivity) getActivity()).upDate();
                        } else {
                            if (goodsDetailOriginArrayList.size() > 0) {
                                Intent intent = new Intent(context, GoodsDetailActivity.class);
                                intent.putExtra("goods_id", goodsDetailOriginArrayList.get(position).goods_id);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                

                // The points grid has its own id, so it is found from the root view.
                gridviewShopJf = (ExpandGridView) view.findViewById(R.id.gridview_shop_vb);
                goodsListJfAdater = new GoodsJiFenAdatper(context,goodsDetailJfArrayList);
                gridviewShopJf.setAdapter(goodsListJfAdater);
                gridviewShopJf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (((MainActivity) getActivity()).forceUpData == true && !TextUtils.isEmpty((((MainActivity) getActivity()).update_url))) {
                            ((MainActivity) getActivity()).upDate();
                        } else {
                            if (goodsDetailJfArrayList.size() > 0) {
                                Intent intent = new Intent(context, GoodsDetailActivity.class);
                                intent.putExtra("goods_id", goodsDetailJfArrayList.get(position).goods_id);
                                // goods_class 1 tells GoodsDetailActivity this id comes from the
                                // points list; the other two grids send no goods_class.
                                intent.putExtra("goods_class", 1);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
    
                tvDay = (TextView) view.findViewById(R.id.tv_day);
                tvHour = (TextView) view.findViewById(R.id.tv_hour);
                tvMin = (TextView) view.findViewById(R.id.tv_min);
                tvSec = (TextView) view.findViewById(R.id.tv_sec);
    
                imgQiang = (ImageView) view.findViewById(R.id.img_qiang);
                tvShopTitle = (TextView) view.findViewById(R.id.tv_shop_title);
                tvNewPrice = (TextView) view.findViewById(R.id.tv_new_price);
                tvOldPrice = (TextView) view.findViewById(R.id.tv_old_price);
                rlQiangClick = (RelativeLayout) view.findViewById(R.id.rl_qiang_click);
    
                scollViewHome = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scroll_view);
                // Only pull-down is enabled, which is why onPullUpToRefresh below is left empty.
                scollViewHome.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                scollViewHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        //下拉刷新，检测更新
                        ((MainActivity) getActivity()).upDate();
                        // Restarts the whole chain (server time, location, home data);
                        // onRefreshComplete in getPicture's callbacks ends the spinner.
                        getFirst();
                    }
                    
                    // Not reached while the mode is PULL_FROM_START.
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
                
                blTitleHome.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Same forced-update gate as the grids, applied before any banner
                        // navigation.
                        if (((MainActivity) getActivity()).forceUpData == true && !TextUtils.isEmpty((((MainActivity) getActivity()).update_url))) {
                            ((MainActivity) getActivity()).upDate();
                        } else {
                            // The bound is checked on picutrs, which has the same size as
                            // picutrsAd because getPicture fills both together; ads with an empty
                            // id are ignored.
                            if (picutrs != null && picutrs.size() > 0 && picutrs.size() > position) {
                                if (!TextUtils.isEmpty(picutrsAd.get(position).id)) {
                                    getPicClick(picutrsAd.get(position).id);
                                }
                            }
                        }
                    }
                });
    
                // The overlay covering the banner always acts on the first ad, whatever slide is
                // showing.
                view.findViewById(R.id.rl_bl_title_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((MainActivity) getActivity()).forceUpData == true && !TextUtils.isEmpty((((MainActivity) getActivity()).update_url))) {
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
    
                // Registered with this, but onClick has no case for this id, so a click only runs
                // the forced-update check.
                rlQiang.setOnClickListener(this);
            }
    
    
            /**
             * Marks every hot-list entry with a matching goods_id as collected and redraws that
             * grid; the origin and points lists are not touched.
             */
            public void setCollect(String goodsId){
                for (int i=0;i<goodsDetailArrayList.size();i++){
                    if(goodsDetailArrayList.get(i).goods_id.equals(goodsId)){
                        goodsDetailArrayList.get(i).collect=1;
                        goodsListAdater.notifyDataSetChanged();
                    }
                }
            
            }
            /**
             * Mirror of setCollect: sets collect back to 0 on each matching hot-list entry.
             */
            public void setCollectCancle(String goodsId){
                for (int i=0;i<goodsDetailArrayList.size();i++){
                    if(goodsDetailArrayList.get(i).goods_id.equals(goodsId)){
                        goodsDetailArrayList.get(i).collect=0;
                        goodsListAdater.notifyDataSetChanged();
                    }
                }
            }
    
            /**
             * Fetches the full ad for a banner id and opens it through enter; a failed request is
             * only logged and a non-200 code goes to errorMsg.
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
                            // Parsed with fastjson into Result<Ad>; a code of 200 with null data
                            // does nothing.
                            Result<Ad> result = JSON.parseObject(jsonString, new TypeReference<Result<Ad>>() {
                            }.getType());
                            if (result.code == 200) {
                                Ad ad = result.data;
                                if (ad != null) {
                                    enter(ad);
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
             * Chooses the target screen from redirect_type and passes redirect_value as its one
             * extra; any other type, or a null type, starts nothing. context is cast to
             * BaseActivity, so the host must be one.
             */
            private void enter(Ad ad) {
                if ("url".equals(ad.redirect_type)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("web_url", ad.redirect_value);
                    ((BaseActivity) context).startActivity(intent);
                } else if ("goods".equals(ad.redirect_type)) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", ad.redirect_value);
                    ((BaseActivity) context).startActivity(intent);
                } else if ("article".equals(ad.redirect_type)) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("article_id", ad.redirect_value);
                    ((BaseActivity) context).startActivity(intent);
                } else if ("content".equals(ad.redirect_type)) {
                    Intent intent = new Intent(context, WebViewContentActivity.class);
                    intent.putExtra("web_content", ad.redirect_value);
                    ((BaseActivity) context).startActivity(intent);
                }
            }
    
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                // Reads screenWidth, which initView sets; if it were still 0 the strip below would
                // get zero height.
                super.onViewCreated(view, savedInstanceState);
                //设置图片显示尺寸
                llPicture.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (screenWidth * 38 / 75)));
    
            }
            
            /**
             * Entry point of the loading chain; both callbacks go on to the location check, so a
             * failed time request still lets the home data load.
             */
            public void getSystemTime() {
                try {
                    TLog.e("getSystemTime", "--------------------------- ");
                    // Sent with no parameters; the response is read as Result<SystemTime>.
                    ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/first/server_time", null, new OkHttpCallBack() {
                        @Override
                        public void onFailure(Request request, ApiException e) {
                            TLog.e("getSystemTime", "onFailure " + request.toString());
                            ((BaseActivity) getActivity()).locationWithCheck(new CheckLocationListener() {
                                @Override
                                public void openLocation() {
                                    //开启定位，获取经纬度、街道Id
                                    getNowLocation();
                                }
                                
                                @Override
                                public void onFail() {
                                    TLog.e("locationWithCheck", "fail----------------");
                                    // Without location permission the home data is requested with
                                    // city "0".
                                    getPicture("0");
                                }
                            });
                        }
                        
                        @Override
                        public void onResponse(String jsonString) {
                            TLog.e("getSystemTime", "onResponse " + jsonString);
                            Result<SystemTime> result = JSON.parseObject(jsonString, new TypeReference<Result<SystemTime>>() {
                            }.getType());
                            if (result.code == 200) {
                                TLog.e("VersonInfo", "server_time " + result.data.server_time);
                                // server_time is in seconds, so local milliseconds are divided by
                                // 1000 first; a server value of 1000 against a local 990 gives an
                                // offset of 10.
                                long time_diffence = result.data.server_time - (System.currentTimeMillis() / 1000);
                                TLog.e("VersonInfo", "server_time " + time_diffence);
                                // Stored under time_diffence for other screens to read; a non-200
                                // code leaves the old value in place.
                                SharedPreferenceUtil.saveLongData(ShopApplication.getContext(), "time_diffence", time_diffence);
                            }
            
                            //先开启定位，更新城市、街道Id
                            ((BaseActivity) getActivity()).locationWithCheck(new CheckLocationListener() {
                                @Override
                                public void openLocation() {
                                    //开启定位，获取经纬度、街道Id
                                    getNowLocation();
                                }
                
                                @Override
                                public void onFail() {
                                    TLog.e("locationWithCheck", "fail----------------");
                                    getPicture("0");
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    
            //定位 获取经纬度
            private void getNowLocation() {
                //声明AMapLocationClient类对象
                locationClient = new AMapLocationClient(getActivity().getApplicationContext());
                //设置定位参数
                //初始化AMapLocationClientOption对象
                AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
                //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
                aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // Asks for a single fix, so the listener fires once per call instead of tracking
                // movement.
                aMapLocationClientOption.setOnceLocation(true);
                locationClient.setLocationOption(aMapLocationClientOption);
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // Error code 0 means a valid fix; anything else takes the fallback branch
                        // below without storing coordinates.
                        if (aMapLocation.getErrorCode() == 0) {
                            //可在其中解析amapLocation获取相应内容。
                            TLog.e("locationWithCheck", "定位信息:" + aMapLocation.getCity() + "getLatitude: " + aMapLocation.getLatitude() + " getLongitude: " + aMapLocation.getLongitude());
                            // Coordinates, city name and city code are kept in shared preferences;
                            // CITY_code is read back by the fallback branch when a later fix
                            // fails.
                            SharedPreferenceUtil.saveStringData(context, "latitude", String.valueOf(aMapLocation.getLatitude()));
                            SharedPreferenceUtil.saveStringData(context, "longitude", String.valueOf(aMapLocation.getLongitude()));
                            SharedPreferenceUtil.saveStringData(context, "city_name", String.valueOf(aMapLocation.getCity()));
                            SharedPreferenceUtil.saveStringData(context, "CITY_code", String.valueOf(aMapLocation.getCityCode()));
                            
                            TLog.e("locationWithCheck", "定位信息:" + aMapLocation.getCityCode());
                            // Home data is requested right away with the city code, before the
                            // reverse-geocode below finishes.
                            getPicture(aMapLocation.getCityCode());//按城市获取首页数据
    
                            //逆地理编码获取街道
                            GeocodeSearch geocoderSearch = new GeocodeSearch(context);
                            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);//100 表示逆地址编码查询范围，单位为米
                            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                    // A missing result or address ends the lookup silently;
                                    // shequ_code and the server call keep their previous state.
                                    if (result == null || result.getRegeocodeAddress() == null) {
                                        return;
                                    }
                                    TLog.e("附近", "rCode:" + rCode + "getTowncode:" + result.getRegeocodeAddress().getTowncode() + " getTownship:" + result.getRegeocodeAddress().getTownship());
                                    // The town code is stored as a string under shequ_code before
                                    // it is sent to the server.
                                    SharedPreferenceUtil.saveStringData(context, "shequ_code", String.valueOf(result.getRegeocodeAddress().getTowncode()));
                                    //请求服务器获取附近名字
                                    getTownShip(result.getRegeocodeAddress().getTowncode());
                                }
                
                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                                }
                            });
                            // The lookup is asynchronous, so onRegeocodeSearched runs later, after
                            // getPicture has already started.
                            geocoderSearch.getFromLocationAsyn(query);
                        } else {
                            //定位失败
                            if(!TextUtils.isEmpty(SharedPreferenceUtil.getStringData(context,"CITY_code",""))){
                                getPicture(SharedPreferenceUtil.getStringData(context,"CITY_code",""));
                            }else{
                                getPicture("0");
                            }
                        }
                    }
                });
                // Nothing happens until this call; the listener set above receives the single
                // result.
                locationClient.startLocation();
            }
            
            /**
             * Created in initData and cancelled in release; its background thread only posts work
             * to the UI thread.
             */
            private Timer timer;
            /**
             * One task object shared for the life of the fragment; a java.util.TimerTask can be
             * scheduled only once, so initData must not schedule it a second time.
             */
            private TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Timer runs on its own thread, so view updates and restTime changes are moved
                    // to the UI thread, where getPicture also writes restTime.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the current value and then subtracts one: at 0 it draws
                            // 00:00:00:00 and goes to -1, after which ticks change nothing until
                            // getPicture sets a new restTime.
                            if (restTime >= 0L) {
                                getTimer();
                                restTime = restTime - 1;
                            }
                        }
                    });
                }
            };
            /**
             * Seconds left in the flash sale; the value starts at 0, so the countdown shows zeros
             * once before data arrives.
             */
            private long restTime = 0L;
    
            /**
             * Scratch values rewritten by every getTimer call; nothing else reads them.
             */
            private int DAY = 0;
            private int HOUR = 0;
            private int MINUTE = 0;
            private int SECOND = 0;
            //日时分秒赋值
            private void getTimer() {
                DAY = (int) (restTime / 86400);
                HOUR = (int) (restTime % 86400 / 3600);
                MINUTE = (int) (restTime % 3600 / 60);
                SECOND = (int) (restTime % 60);
    
                // Values under 10 get a leading zero so each field shows two digits; a day count
                // of 100 or more shows three.
                if (DAY < 10) {
                    tvDay.setText("0" + DAY);
                } else {
                    tvDay.setText("" + DAY);
                }
                if (HOUR < 10) {
                    tvHour.setText("0" + HOUR);
                } else {
                    tvHour.setText("" + HOUR);
                }
                if (MINUTE < 10) {
                    tvMin.setText("0" + MINUTE);
                } else {
                    tvMin.setText("" + MINUTE);
                }
                if (SECOND < 10) {
                    tvSec.setText("0" + SECOND);
                } else {
                    tvSec.setText("" + SECOND);
                }
            }
    
            /**
             * Resets paging and starts the chain from the server-time request; pull-to-refresh and
             * initData both come in here.
             */
            public void getFirst() {
                curPage = 1;
                getSystemTime();
            }
            
            @Override
            public void initData(Bundle saveInstanceState) {
                getFirst();
                //定时器 开启1秒定时
                timer = new Timer();
                timer.schedule(task, 1000, 1000);  //开始是延迟1秒 执行任务，然后每1秒 执行一次任务
            }
    
    
            /**
             * Lets startScroll run only on the first response with news; later refreshes swap in a
             * new adapter but leave scrolling to the running ticker.
             */
            private boolean isScroller=true;
            /**
             * district is a city code from the location fix, a saved city code, or "0". One
             * response fills every home section; with a non-200 code the lists keep their old
             * contents and only the flash card is hidden.
             */
            private void getPicture(String district) {
                // Session key saved under sesskey, sent as key; an empty string is sent when it is
                // absent.
                String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("city", district);
                    jsonObject.put("key", userKey);
                    jsonObject.put("cur_page", curPage);
                    // Page size is fixed at 8.
                    jsonObject.put("per_page", 8);
                    // The hud is tied to the first page; both callbacks dismiss it under the same
                    // check.
                    if(curPage==1){
                        loadingHud();
                    }
                    TLog.e("getPicture", "city " + district + " cur_page " + curPage);
                    ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/first/index", jsonObject, new OkHttpCallBack() {
                        @Override
                        public void onFailure(Request request, ApiException e) {
                            TLog.e("VersonInfo", "onFailure " + e.toString());
                            // Ends the pull-to-refresh spinner on failure as well, so the list
                            // never stays stuck in refreshing.
                            scollViewHome.onRefreshComplete();
                            if(curPage==1){
                                hudDismiss();
                            }
                            // Keeps showing the banner from the last good response if there was
                            // one; the flash card is always hidden on failure.
                            if(picutrs.size()>0){
                                blTitleHome.setVisibility(View.VISIBLE);
                            }else{
                                blTitleHome.setVisibility(View.GONE);
                            }
                            rlQiang.setVisibility(View.GONE);
                        }
                        
                        @Override
                        public void onResponse(String jsonString) {
                            scollViewHome.onRefreshComplete();
                            if(curPage==1){
                                hudDismiss();
                            }
                            TLog.e("VersonInfo", "onResponse " + jsonString);
                            Result<HomeGoods> result = JSON.parseObject(
                                    jsonString,
                                    new TypeReference<Result<HomeGoods>>() {
                                    }.getType());
                            // Everything up to the else below assumes data is non-null; the lists
                            // it adds must also be non-null for addAll.
                            if (result.code == 200) {
                                HomeGoods homeGoods=result.data;
                                if(homeGoods.promote_goods != null){
                                    // Universal Image Loader shows the default_nopic drawable for
                                    // the thumbnail while it loads and when it fails.
                                    ImageLoader.getInstance().displayImage(homeGoods.promote_goods.goods_thumb_url, imgQiang, Utils.getOptions(R.drawable.default_nopic));
                                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                                    // A supplier_id of exactly "0" puts the span from
                                    // BitmapUtil.setImageSpan in front of the goods name; any
                                    // other value shows the name alone.
                                    if("0".equals(homeGoods.promote_goods.supplier_id)) {
                                        spannable.append(BitmapUtil.setImageSpan(context));
                                    }
                                    if(homeGoods.promote_goods.goods_name!=null){
                                        spannable.append(homeGoods.promote_goods.goods_name);
                                    }
                                    tvShopTitle.setText(spannable);
    
                                    tvNewPrice.setText("¥"+homeGoods.promote_goods.promote_price);
                                    // Old price gets a strike-through over the whole text through
                                    // setTextDle.
                                    setTextDle(tvOldPrice, "¥"+homeGoods.promote_goods.shop_price);
    
                                    // Both values come from the same response, so the remaining
                                    // time does not depend on the device clock; e.g. 5000 - 1400 =
                                    // 3600 shows 00 01 00 00.
                                    restTime = homeGoods.promote_goods.promote_end_date - homeGoods.promote_goods.time;
                                    goodsIdQiang = homeGoods.promote_goods.goods_id;
                                    // The card is shown only when the sale item has a goods id,
                                    // even though its views were filled above.
                                    if(TextUtils.isEmpty(goodsIdQiang)){
                                        rlQiang.setVisibility(View.GONE);
                                    }else{
                                        rlQiang.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    rlQiang.setVisibility(View.GONE);
                                }
    
                                // A new adapter is built each time news arrives; the whole ad
                                // strip is hidden when the list is null or empty.
                                if(result.data.news!=null && result.data.news.size()>0){
                                    scrollerTextVerticalAdapter= new ScrollerTextVerticalAdapter(context);
                                    scrollerTextVerticalView.setDataAdapter(scrollerTextVerticalAdapter);
                                    scrollerTextVerticalAdapter.setDatas(result.data.news);
                                    if(isScroller){
                                        isScroller=false;
                                        scrollerTextVerticalView.startScroll();
                                    }
                                    rlGuangGao.setVisibility(View.VISIBLE);
                                }else{
                                    rlGuangGao.setVisibility(View.GONE);
                                }
                                // Replaces the banner lists wholesale; picutrs is rebuilt from the
                                // new ads so its indexes match picutrsAd.
                                picutrsAd.clear();
                                picutrsAd.addAll(homeGoods.ad_list);
                                picutrs.clear();
                                for(int i=0;i<picutrsAd.size();i++){
                                    picutrs.add(picutrsAd.get(i).ad_image_url);
                                }
                                //热卖推荐商品
                                goodsDetailArrayList.clear();
                                goodsDetailArrayList.addAll(homeGoods.hot_goods);
    
                                //原产地推荐商品
                                goodsDetailOriginArrayList.clear();
                                goodsDetailOriginArrayList.addAll(homeGoods.origin_goods);
    
                                // 积分商品
                                goodsDetailJfArrayList.clear();
                                goodsDetailJfArrayList.addAll(homeGoods.exchange_goods);
    
                                // An empty section is hidden entirely, header included, instead of
                                // showing an empty grid.
                                if(goodsDetailArrayList.size()>0){
                                    goodsView.setVisibility(View.VISIBLE);
                                }else{
                                    goodsView.setVisibility(View.GONE);
                                }
    
                                if(goodsDetailOriginArrayList.size()>0){
                                    goodsOriginView.setVisibility(View.VISIBLE);
                                }else{
                                    goodsOriginView.setVisibility(View.GONE);
                                }
    
                                if(goodsDetailJfArrayList.size()>0){
                                    goodsJfView.setVisibility(View.VISIBLE);
                                }else{
                                    goodsJfView.setVisibility(View.GONE);
                                }
    
                                // right_top is drawn in imgLeft1, right_bottom in imgLeft2 and
                                // left in imgRight, and onClick pairs the same views and fields;
                                // noCachegetOptions is used for these three images. A field
                                // missing from the response keeps its earlier Ad.
                                if(homeGoods.right_top!= null){
                                    ImageLoader.getInstance().displayImage(homeGoods.right_top.img_url, imgLeft1, Utils.noCachegetOptions());
                                    right_top=homeGoods.right_top;
                                }
                                if(homeGoods.right_bottom!= null){
                                    ImageLoader.getInstance().displayImage(homeGoods.right_bottom.img_url, imgLeft2, Utils.noCachegetOptions());
                                    right_bottom=homeGoods.right_bottom;
                                }
                                if(homeGoods.left!= null){
                                    ImageLoader.getInstance().displayImage(homeGoods.left.img_url, imgRight, Utils.noCachegetOptions());
                                    left=homeGoods.left;
                                }
                                // The tile block hides only when all three tiles are absent; with
                                // one or two missing, the other image views keep whatever they
                                // showed before.
                                if(homeGoods.right_top==null && homeGoods.right_bottom==null && homeGoods.left==null){
                                    rlPics.setVisibility(View.GONE);
                                }else{
                                    rlPics.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Hides the flash card on a non-200 code; errorMsg comes from
                                // BaseFragment.
                                rlQiang.setVisibility(View.GONE);
                                errorMsg(result);
                            }
    
                            // Runs for both success and error codes, so after an error the banner
                            // keeps the previous list.
                            if (picutrs.size() > 0) {
                                blTitleHome.setVisibility(View.VISIBLE);
                                blTitleHome.setViewUrls(picutrs);
                            }else{
                                blTitleHome.setVisibility(View.GONE);
                            }
                            //通知更新列表
                            goodsListAdater.notifyDataSetChanged();//热卖推荐
                            goodsListOriginAdater.notifyDataSetChanged();//原产地推荐
                            goodsListJfAdater.notifyDataSetChanged();//积分换购商城
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    
            /**
             * Ads behind the three tiles, filled by getPicture and opened by onClick through
             * enter; they stay null until a response supplies them.
             */
            public Ad right_top;
            public Ad right_bottom;
            public Ad left;
            /**
             * Posts the town code from the reverse-geocode with the session key; a failure is
             * logged, and a 200 response is parsed but nothing in this class uses its data.
             */
            private void getTownShip(String townCode) {
                String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("township", townCode);
                    jsonObject.put("key", userKey);
                    ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/first/get_area_information", jsonObject, new OkHttpCallBack() {
                        @Override
                        public void onFailure(Request request, ApiException e) {
                            TLog.e("VersonInfo", "onFailure " + e.toString());
                        }
        
                        @Override
                        public void onResponse(String jsonString) {
                            TLog.e("VersonInfo", "onResponse " + jsonString);
                            Result<String> result = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
                            }.getType());
                            if (result.code == 200) {
                                //成功
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onClick(View v) {
                if (((MainActivity)getActivity()).forceUpData==true &&!TextUtils.isEmpty((((MainActivity)getActivity()).update_url))) {
                    ((MainActivity) getActivity()).upDate();
                } else {
                    switch (v.getId()) {
                        case R.id.rl_shop_car:
                            //购物车
                            Intent intent = new Intent(getActivity(), ShopCarActivity.class);
                            getActivity().startActivity(intent);
                            break;
                        case R.id.et_search://搜索框
                            Intent intentSearch = new Intent(context, SearchActivity.class);
                            // The action and empty search extras tell SearchActivity it was opened
                            // from the home search box.
                            intentSearch.putExtra("action", "FirstFragment");
                            intentSearch.putExtra("search", "");
                            context.startActivity(intentSearch);
                            break;
                        case R.id.tv_more:
                            Intent intentHot = new Intent(context, GoodsListActivity.class);
                            context.startActivity(intentHot);
                            break;
                        case R.id.rl_vb_shop:
                            Intent intentGh = new Intent(context, GoodsListActivity.class);
                            // The points-shop header opens the same list screen as tv_more, with
                            // GOODS_TYPE set to 5.
                            intentGh.putExtra("GOODS_TYPE", "5");
                            context.startActivity(intentGh);
                            break;
                        case R.id.rl_qiang_shop:
                            // startNewActivity is a helper from BaseFragment.
                            startNewActivity(QiangActivity.class);
                            break;
                        case R.id.rl_guanggao:
                            Intent intentGG = new Intent(context, NewsActivity.class);
                            context.startActivity(intentGG);
                            break;
                        // Each tile does nothing until getPicture has stored its Ad.
                        case R.id.img_right:
                            if(left!=null){
                                enter(left);
                            }
                            break;
                        case R.id.img_left1:
                            if(right_top!=null){
                                enter(right_top);
                            }
                            break;
                        case R.id.img_left2:
                            if(right_bottom!=null){
                                enter(right_bottom);
                            }
                            break;
                        case R.id.rl_seach://扫二维码
                            // tag goods_and_shop is the mode flag the scan screen receives from
                            // here.
                            Intent intentQR = new Intent(context, QRCodeScanActivity.class);
                            intentQR.putExtra("tag", "goods_and_shop");
                            context.startActivity(intentQR);
                            break;
                    }
                }
            }
    
            /**
             * Adds a strike-through from index 0 to the string's length; SPAN_EXCLUSIVE_EXCLUSIVE
             * keeps text inserted at either end outside the line.
             */
            private void setTextDle(TextView textView,String str){
                SpannableString msp = new SpannableString(str);
                msp.setSpan(new StrikethroughSpan(),0,str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(msp);
            }
            @Override
            public void release() {
                if (locationClient != null) {
                    locationClient.stopLocation();
                }
                if (timer != null) {
                    timer.cancel();
                }
            }
    }
