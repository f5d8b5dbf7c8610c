/*
 * Shows the detail page of a group-buy product and drives its purchase flows. initView binds the
 * views and starts a one-second Timer. initData builds the tab fragments and the attribute dialog,
 * then getGoodsDetail fills the banner, prices, shop card, stock and open-team list from the
 * server. Attribute choice has two stages: the dialog changes each attribute's selected index, and
 * the confirm button copies it into selectedSure, which sets the page prices and the goods_attr id
 * string sent with cart requests. The timer task counts restTime and each team's reset_time down
 * on the UI thread, and EventBus keeps the favorite icon in step with other screens.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.GoodsAttribute;
import com.garsalin.xianjisong.http.Bean.GoodsAttrprice;
import com.garsalin.xianjisong.http.Bean.GoodsConfir;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.GoodsDetailPinTuan;
import com.garsalin.xianjisong.http.Bean.GoodsParam;
import com.garsalin.xianjisong.http.Bean.KeFu;
import com.garsalin.xianjisong.http.Bean.OrderConfirm;
import com.garsalin.xianjisong.http.Bean.PinGoodsList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Shop;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsAttrSelectAdatper;
import com.garsalin.xianjisong.ui.adapter.GoodsPinListAdapter;
import com.garsalin.xianjisong.ui.fragment.GoodsPinContentFragment;
import com.garsalin.xianjisong.ui.fragment.GoodsPinDiscussFragment;
import com.garsalin.xianjisong.ui.fragment.GoodsPinParamFragment;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.CircleImageView;
import com.garsalin.xianjisong.view.DialogPinFragmentWindow;
import com.garsalin.xianjisong.view.ExpandListView;
import com.garsalin.xianjisong.view.ObservableScrollView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button on the page and in the dialog, as the scroll
 * listener that fades the title bar and pins the tab header, and as the dialog's cancel listener
 * that rolls back unconfirmed changes.
 */
public class GoodsDetailPinActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener, DialogInterface.OnCancelListener {
    /**
     * Intent extra keys. GOODS_ID is used for favorites, sharing, customer service, the cart and
     * the attrprice query. GROUP_ID is used for the detail fetch, group checkout and the team-list
     * dialog.
     */
    public static final String GOODS_ID = "goods_id";
    public static final String GOODS_CLASS = "goods_class";
    public static final String GROUP_ID = "group_id";
    private RelativeLayout rlBlTitle;
    private BannerLayout blGoods;
    private RelativeLayout rl_title,rlShop;
    private RelativeLayout rlBottom;
    private RelativeLayout rlBottomTitle;
    private FrameLayout contentFrame;
    private LinearLayout llSelect0, llSelect1, llSelect2;
    private TextView tvHotSort, tvRecentSort, tvSmartSort;
    private View line0, line1, line2;

    private ObservableScrollView observableScrollView;

    private ImageView imgAttention, imgTitleBack, imgTitleKeFu, imgTitleShare;
    private TextView tvNewPrice, tvOldPrice, tvGoodsName, tvGoodsElse;
    private View viewTitleLine;
    private TextView tvClass, tvNum, tvGuiGe, tvGuiGe0, tvGuiGe1;
    /**
     * Holds the same goodsAttrArrayList instance as this activity, so that list is only cleared
     * and refilled, never replaced, or the adapter would keep showing the old one.
     */
    public GoodsAttrSelectAdatper attrSelectAdatper;
    private Dialog dialog;
    /**
     * Read in initView and used by createDialog to give the dialog body three quarters of the
     * screen height.
     */
    public int displayHeight;//屏幕高度
    private int displayWidth;
    private RelativeLayout llSelect;
    private EditText tvGoodsNum;
    private TextView tvGoodsPrice;
    private TextView tvPinPrice;
    private TextView tvPinNum;
    private TextView tvTeamNum;
    private TextView tv_dialog_kucun,
            tv_dialog_select,
            tv_new_price;
    private CircleImageView imgShop,
            imageDialogGoods;
    private TextView tvShopName,
            tvXiaoLiang,
            tvChanpin;
    private LinearLayout llXinYong,
            llShopTag;
    /**
     * Both ids are overwritten in initView by the launching Intent's extras.
     */
    public String goodsId = "";
    public String groupId = "";

    /**
     * Attributes of the product, each with its value list and two indices: selected is the
     * dialog's draft choice and selectedSure is the confirmed one.
     */
    public ArrayList<GoodsAttribute> goodsAttrArrayList = new ArrayList<GoodsAttribute>();
    private Intent mIntent;
    private ExpandListView lvGoodsAttr;
    /**
     * Comma-joined attr_value_id list of the confirmed choices, built by setGoodsAttrSelect. It
     * stays empty for products without attributes and is sent as attrvalue_id to the cart and
     * checkout calls.
     */
    private String goods_attr = "";

    private LinearLayout llSelect0_view, llSelect1_view, llSelect2_view;
    private TextView tvHotSort_view, tvRecentSort_view, tvSmartSort_view;
    private View line0_view, line1_view, line2_view;
    /**
     * Tab label and underline lists are indexed by tab number 0..2, in the same order as
     * mFragments. The _view lists hold the pinned copy of the tab row, which setCurrentTab keeps
     * in step.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private ArrayList<TextView> textViews_view = new ArrayList<>();
    private ArrayList<View> viewLines = new ArrayList<>();
    private ArrayList<View> viewLines_view = new ArrayList<>();
    /**
     * Filled in tab order by initAllFragment: content, parameters, discussion.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    private BaseFragment mCurrentFragment;
    private FragmentManager mFragmentManager;
    private GoodsPinContentFragment goodsContentFragment;
    private GoodsPinParamFragment goodsParamFragment;
    private GoodsPinDiscussFragment goodsDiscussFragment;
    private int mIndex = 0;
    /**
     * height is the scroll distance over which the title bar goes from clear to opaque. top is the
     * scroll offset past which the pinned tab row shows. scollTo is the latest scroll y.
     */
    private float height = 0;
    private float top = 0;
    private int scollTo = 0;
    private ArrayList<String> pictureList = new ArrayList<>();
    private RelativeLayout RlShop;
    /**
     * numGoods only changes when the dialog is confirmed. dialogNumGoods is the draft count while
     * the dialog is open, and onCancel resets it to numGoods.
     */
    private int numGoods = 1;//加入购物车传过去的数量
    private int dialogNumGoods = 1; //dialog中选择的数量
    private LinearLayout llTime;
    /**
     * Seconds left in the countdown shown in llTime. The timer task decrements it once per tick
     * while it is not negative.
     */
    private long restTime = 0;
    /**
     * Set from restTime by getTimer on every tick.
     */
    private int DAY = 0, HOUR = 0, MINUTE = 0, SECOND = 0;
    private LinearLayout llTeamList;//拼团列表
    private ExpandListView expandTeamListView;//拼团列表
    private TextView tvDay;
    private TextView tvHour;
    private TextView tvMin;
    private TextView tvSec;
    private String userKey;

    /**
     * -1 until the detail loads. onClick treats any value other than 0 as favorited and sends a
     * delete.
     */
    private int is_attention = -1;//1 收藏 0 未收藏

    private ArrayList<PinGoodsList> teamlist = new ArrayList<PinGoodsList>();
    private GoodsPinListAdapter teamAdapter;
    private String supplier_id;
    /**
     * Base prices from the detail response, before any attribute surcharge. Both price-summing
     * methods start from these values.
     */
    private double groupLowPirce;
    private double shopLowPirce;

    /**
     * Created and scheduled in initView and cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodsdetail_pin);

        // Registration is needed for onEventMainThread to receive events, and it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        mIntent = getIntent();
        goodsId = mIntent.getStringExtra(GOODS_ID);
        groupId = mIntent.getStringExtra(GROUP_ID);

        llTime = (LinearLayout) findViewById(R.id.ll_time);
        llTeamList = (LinearLayout) findViewById(R.id.ll_team_list);

        expandTeamListView = (ExpandListView) findViewById(R.id.elv_team);
        // Anonymous adapter subclass handles a tap on a team's join button. The session key is
        // read at tap time, so a login made after the page opened takes effect.
        teamAdapter = new GoodsPinListAdapter(context, teamlist) {
            @Override
            public void goPin(PinGoodsList pinGoods) {
                // An empty key sends the user to login. Otherwise the team's id goes to
                // PinTuanActivity under the key "TEAD_ID".
                userKey = SharedPreferenceUtil.getStringData(GoodsDetailPinActivity.this.context, "sesskey", "");
                if (TextUtils.isEmpty(userKey)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    Intent intent = new Intent(GoodsDetailPinActivity.this.context, PinTuanActivity.class);
                    intent.putExtra("TEAD_ID", pinGoods.team_id);
                    GoodsDetailPinActivity.this.context.startActivity(intent);
                }
            }
        };
        expandTeamListView.setAdapter(teamAdapter);

        tvTeamNum = (TextView) findViewById(R.id.tv_team_num);

        tvDay = (TextView) findViewById(R.id.tv_day);
        tvHour = (TextView) findViewById(R.id.tv_hour);
        tvMin = (TextView) findViewById(R.id.tv_min);
        tvSec = (TextView) findViewById(R.id.tv_sec);


        tvGuiGe0 = (TextView) findViewById(R.id.tv_guige_0);


        // Stored so createDialog, which runs later from initData, can size the dialog body.
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();

        rlBlTitle = (RelativeLayout) findViewById(R.id.rl_bl_title_click);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕尺寸
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlBlTitle.getLayoutParams();
        // Makes the banner container's height 550/750 of the screen width using integer
        // arithmetic. For example, a 1080 px wide screen gives 1080 * 550 / 750 = 792 px.
        layoutParams.height = screenWidth * 550 / 750;
        rlBlTitle.setLayoutParams(layoutParams);

        imgAttention = (ImageView) findViewById(R.id.img_attention);

        rlShop = (RelativeLayout) findViewById(R.id.rl_shop);
        imgShop = (CircleImageView) findViewById(R.id.img_shop);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        // The shop name's maximum width is the screen width minus h_dp_80, twice h_dp_10 and
        // h_dp_40, so the name never grows past that space.
        float maxwid = getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimension(R.dimen.h_dp_80) - 2 * getResources().getDimension(R.dimen.h_dp_10) - getResources().getDimension(R.dimen.h_dp_40);
        tvShopName.setMaxWidth((int) maxwid);
        llXinYong = (LinearLayout) findViewById(R.id.ll_xinyong);
        tvXiaoLiang = (TextView) findViewById(R.id.tv_xiao_liang);
        tvChanpin = (TextView) findViewById(R.id.tv_chanpin);
        llShopTag = (LinearLayout) findViewById(R.id.ll_shop_tag);

        imgTitleBack = (ImageView) findViewById(R.id.img_goods_back);
        imgTitleKeFu = (ImageView) findViewById(R.id.img_goods_kefu);
        imgTitleShare = (ImageView) findViewById(R.id.img_goods_share);

        blGoods = (BannerLayout) findViewById(R.id.bl_goods);

        tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);

        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvGoodsElse = (TextView) findViewById(R.id.tv_goods_else);
        viewTitleLine = findViewById(R.id.view_goods_title_line);


        // Scroll distance used by onScrollChanged for both the alpha fade and the icon switch,
        // which happens at half this value.
        height = getResources().getDimension(R.dimen.h_dp_350);

        rl_title = (RelativeLayout) findViewById(R.id.view_title);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rlBottomTitle = (RelativeLayout) findViewById(R.id.view_bottom_title);
        observableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        // Scroll events from here feed onScrollChanged, which also records scollTo for setIndex.
        observableScrollView.setScrollViewListener(this);

        findViewById(R.id.rl_go_team).setOnClickListener(this);
        RlShop = (RelativeLayout) findViewById(R.id.rl_shop_car);
        RlShop.setOnClickListener(this);//加入购物车

        findViewById(R.id.ll_shop_click).setOnClickListener(this);//进入店铺

        tvGuiGe = (TextView) findViewById(R.id.tv_guige);

        tvNum = (TextView) findViewById(R.id.tv_num);
        // Shows the confirmed quantity, which starts at 1 before any dialog use.
        tvNum.setText("" + numGoods + "件");
        tvClass = (TextView) findViewById(R.id.tv_class);
        llSelect = (RelativeLayout) findViewById(R.id.ll_select);
        llSelect.setOnClickListener(this);

        // The currency sign is set in code rather than read from the response.
        tvClass.setText("¥");


        findViewById(R.id.ll_boom).setVisibility(View.VISIBLE);

        imgAttention.setOnClickListener(this);

        imgTitleKeFu.setOnClickListener(this);
        imgTitleShare.setOnClickListener(this);
        findViewById(R.id.rl_gocar).setOnClickListener(this);
        findViewById(R.id.rl_attention).setOnClickListener(this);
        findViewById(R.id.rl_pintuan_click).setOnClickListener(this);

        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        tvPinPrice = (TextView) findViewById(R.id.tv_pin_price);
        tvPinNum = (TextView) findViewById(R.id.tv_pin_num);
        // The first tick comes after one second and then one every second. TimerTask runs on the
        // Timer's own thread, so the task posts its view work to the UI thread.
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getTop is only meaningful after layout, and window focus arrives once the views have
        // been laid out. Until then top is 0, so any scroll shows the pinned tab row. The
        // threshold is rlBottom's top plus two h_dp_10 minus h_dp_40, and it is recomputed on
        // every focus change.
        top = rlBottom.getTop() + getResources().getDimension(R.dimen.h_dp_10) + getResources().getDimension(R.dimen.h_dp_10) - getResources().getDimension(R.dimen.h_dp_40);
        TLog.e("onWindowFocusChanged", "BottomtitleTop:" + rlBottom.getTop());
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                                int oldy) {
        // Remembered so setIndex can tell whether the page has been scrolled past the tab row.
        scollTo = y;
        if (y <= height) {
            // Alpha grows linearly with scroll. For example, with height 700 px and y 350, scale
            // is 0.5 and alpha is 127.5, truncated to 127. The divider line shows only once the
            // bar is fully opaque.
            float scale = (float) y / height;
            float alpha = (255 * scale);
            rl_title.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            viewTitleLine.setVisibility(View.GONE);
        } else {
            rl_title.setBackgroundColor(Color.argb(255, 255, 255, 255));
            viewTitleLine.setVisibility(View.VISIBLE);
        }

        // The title icons switch to their second drawable set after half of height. With height
        // 700 px that happens from y 351.
        if (y <= (2 * height / 4)) {
            imgTitleBack.setImageResource(R.drawable.back_1);
            imgTitleKeFu.setImageResource(R.drawable.goods_kefu_1);
            imgTitleShare.setImageResource(R.drawable.goods_share_1);

        } else {
            imgTitleBack.setImageResource(R.drawable.back_2);
            imgTitleKeFu.setImageResource(R.drawable.goods_kefu_2);
            imgTitleShare.setImageResource(R.drawable.goods_share_2);
        }
        // The pinned copy of the tab row appears once the real tab row would scroll under the
        // title bar, as measured by top.
        if (y < top) {
            rlBottomTitle.setVisibility(View.GONE);
        } else {
            rlBottomTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds both tab rows, builds the three fragments and shows the first one. mFragmentManager
     * must already be set, because setFistFragment uses it at once.
     */
    private void initAllFragment() {
        llSelect0 = (LinearLayout) findViewById(R.id.ll_select0);
        llSelect1 = (LinearLayout) findViewById(R.id.ll_select1);
        llSelect2 = (LinearLayout) findViewById(R.id.ll_select2);


        tvHotSort = (TextView) findViewById(R.id.tv_hot_sort);
        tvRecentSort = (TextView) findViewById(R.id.tv_recent_sort);
        tvSmartSort = (TextView) findViewById(R.id.tv_smart_sort);

        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);

        line0 = findViewById(R.id.tv_hot_sort_underline);
        line1 = findViewById(R.id.tv_recent_sort_underline);
        line2 = findViewById(R.id.tv_smart_sort_underline);

        textViews.add(tvHotSort);
        textViews.add(tvRecentSort);
        textViews.add(tvSmartSort);

        viewLines.add(line0);
        viewLines.add(line1);
        viewLines.add(line2);

        llSelect0_view = (LinearLayout) findViewById(R.id.ll_select0_view);
        llSelect1_view = (LinearLayout) findViewById(R.id.ll_select1_view);
        llSelect2_view = (LinearLayout) findViewById(R.id.ll_select2_view);


        tvHotSort_view = (TextView) findViewById(R.id.tv_hot_sort_view);
        tvRecentSort_view = (TextView) findViewById(R.id.tv_recent_sort_view);
        tvSmartSort_view = (TextView) findViewById(R.id.tv_smart_sort_view);


        line0_view = findViewById(R.id.tv_hot_sort_underline_view);
        line1_view = findViewById(R.id.tv_recent_sort_underline_view);
        line2_view = findViewById(R.id.tv_smart_sort_underline_view);

        textViews_view.add(tvHotSort_view);
        textViews_view.add(tvRecentSort_view);
        textViews_view.add(tvSmartSort_view);

        viewLines_view.add(line0_view);
        viewLines_view.add(line1_view);
        viewLines_view.add(line2_view);

        goodsContentFragment = new GoodsPinContentFragment();
        goodsParamFragment = new GoodsPinParamFragment();
        goodsDiscussFragment = new GoodsPinDiscussFragment();

        mFragments.add(goodsContentFragment);
        mFragments.add(goodsParamFragment);
        mFragments.add(goodsDiscussFragment);


        llSelect0.setOnClickListener(this);
        llSelect1.setOnClickListener(this);
        llSelect2.setOnClickListener(this);

        llSelect0_view.setOnClickListener(this);
        llSelect1_view.setOnClickListener(this);
        llSelect2_view.setOnClickListener(this);

        // Starts on tab 0 with no back-stack entry.
        setFistFragment(0);
    }


    /**
     * 设置第一个显示的fragment
     *
     * @param index
     */
    private void setFistFragment(int index) {
        // Uses replace without addToBackStack, so the Back key does not return to an empty frame.
        mCurrentFragment = mFragments.get(index);
        mFragmentManager.beginTransaction().replace(R.id.contentFrame, mCurrentFragment).commit();
        setCurrentTab(index);
    }

    /**
     * Calling this with the fragment already shown does nothing, which avoids recreating the
     * fragment when its tab is tapped again.
     */
    public void switchFragment(BaseFragment to) {
        if (mCurrentFragment != to) {
            mFragmentManager.beginTransaction().addToBackStack(null);
            mFragmentManager.beginTransaction().replace(R.id.contentFrame, to).commit();
            mCurrentFragment = to;
        }
    }


    /**
     * If the page is scrolled past the tab row, it is pulled back to top first, so the new tab's
     * content starts just under the pinned row and not midway down.
     */
    public void setIndex(int index) {
        mIndex = index;
        if (scollTo > top) {
            observableScrollView.scrollTo(0, (int) top);
        }

        switchFragment(mFragments.get(mIndex));
        setCurrentTab(mIndex);
    }

    /**
     * Colors the chosen tab green and shows its underline in both tab rows, and greys the others.
     * An index outside 0..2 leaves every tab grey.
     */
    private void setCurrentTab(int index) {

        for (int i = 0; i < viewLines.size(); i++) {
            if (i == index) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.green_1));
                viewLines.get(i).setVisibility(View.VISIBLE);

                textViews_view.get(i).setTextColor(getResources().getColor(R.color.green_1));
                viewLines_view.get(i).setVisibility(View.VISIBLE);
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.text_gray));
                viewLines.get(i).setVisibility(View.INVISIBLE);

                textViews_view.get(i).setTextColor(getResources().getColor(R.color.text_gray));
                viewLines_view.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initData() {

        // Must come before initAllFragment, whose first fragment transaction needs the manager.
        mFragmentManager = getSupportFragmentManager();
        initAllFragment();
        // The dialog has to exist before getGoodsDetail returns, because the response handler
        // writes into dialog views such as tvGuiGe1, tv_dialog_kucun and imageDialogGoods.
        createDialog();
        // The key may be empty when nobody is logged in. It is sent as is, and the server reports
        // is_attention for that key.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        getGoodsDetail(groupId, userKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops further ticks so the task does not post view updates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 接收消息的方法
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
            getGoodsDetail(groupId, userKey);
        } else if (event.fromActivity.equals("GOODS_ADD")) {
            if (goodsId.equals(event.name)) {
                imgAttention.setImageResource(R.drawable.guaizhu_gds_qian);
                is_attention = 1;
            }
        } else if (event.fromActivity.equals("GOODS_CANCLE")) {
            if (goodsId.equals(event.name)) {
                imgAttention.setImageResource(R.drawable.guanzhu_gds_hou);
                is_attention = 0;
            }
        }
    }


    /**
     * Fetches the group-buy detail for group_id with the session key and, on code 200, fills every
     * part of the page; any other code goes to errorMsg. The loading indicator shown here is
     * dismissed in both callbacks.
     */
    private void getGoodsDetail(final String group_id, final String key) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("key", key);
            loadingHud();
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/pintuan/pintuan_info", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<GoodsDetailPinTuan> result = JSON.parseObject(jsonString, new TypeReference<Result<GoodsDetailPinTuan>>() {
                    }.getType());
                    // Cleared before the code check, so a failed response also leaves the
                    // attribute list empty.
                    goodsAttrArrayList.clear();
                    if (result.code == 200) {
                        pictureList.clear();
                        // The banner only gets new urls when the album has pictures. pictureList
                        // is still cleared, which later makes the dialog fall back to an empty
                        // picture url.
                        if (null != result.data && null != result.data.album && result.data.album.size() > 0) {
                            pictureList.addAll(result.data.album);
                            blGoods.setViewUrls(pictureList);
                        }
                        // 0 shows the not-favorited icon. Every other value shows the favorited
                        // icon.
                        is_attention = result.data.is_attention;
                        if (is_attention == 0) {
                            imgAttention.setImageResource(R.drawable.guanzhu_gds_hou);
                        } else {
                            imgAttention.setImageResource(R.drawable.guaizhu_gds_qian);
                        }

                        supplier_id = result.data.supplier_id;

                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // A supplier id of "0" puts the image span from BitmapUtil before the
                        // name.
                        if ("0".equals(supplier_id)) {
                            builder.append(BitmapUtil.setImageSpan(context));
                        }
                        builder.append(result.data.group_name + "");
                        tvGoodsName.setText(builder);//判断是否为自营

                        StringBuffer goodsElse = new StringBuffer();
                        // For example, sell_num 12 and default_unit "件" give "已售：12件". Each tag is
                        // then appended after two spaces.
                        goodsElse.append("已售：" + result.data.sell_num + result.data.default_unit);

                        if (null != result.data.goods_tag && result.data.goods_tag.size() > 0) {
                            for (int i1 = 0; i1 < result.data.goods_tag.size(); i1++) {
                                goodsElse.append("  " + result.data.goods_tag.get(i1).tag_name);
                            }
                        }

                        tvGoodsElse.setText(goodsElse);


                        if (result.data.attribute != null) {
                            goodsAttrArrayList.addAll(result.data.attribute);
                        }


                        // The page prices are the base price plus the price of the first value of
                        // each attribute that has a non-empty price. For example, group_price 20
                        // with first values "3" and "1.5" gives 24.5. A value price that is not a
                        // number throws and is caught at the end of onResponse's caller.
                        double shopPirce = 0;
                        double groupPirce = 0;

                        shopLowPirce = result.data.shop_price;
                        shopPirce = shopPirce + shopLowPirce;
                        groupLowPirce = result.data.group_price;
                        groupPirce = groupPirce + groupLowPirce;

                        if (goodsAttrArrayList.size() > 0) {
                            for (int i1 = 0; i1 < goodsAttrArrayList.size(); i1++) {
                                if (null != goodsAttrArrayList.get(i1).attr_value && null != goodsAttrArrayList.get(i1).attr_value.get(0)
                                        && !TextUtils.isEmpty(goodsAttrArrayList.get(i1).attr_value.get(0).attr_value_price)) {
                                    shopPirce = shopPirce + Double.parseDouble(goodsAttrArrayList.get(i1).attr_value.get(0).attr_value_price);
                                    groupPirce = groupPirce + Double.parseDouble(goodsAttrArrayList.get(i1).attr_value.get(0).attr_value_price);
                                }
                            }
                            // setGoodsAttrByDiaolg prices the dialog and asks attrprice for stock
                            // and picture. setGoodsAttrSelect sets the summary label and
                            // goods_attr. Its page prices are overwritten below by the first-value
                            // totals.
                            setGoodsAttrByDiaolg();
                            setGoodsAttrSelect();
                            tvGuiGe0.setVisibility(View.VISIBLE);
                            findViewById(R.id.img_dialog_open).setVisibility(View.VISIBLE);
                        } else {//无规格总状态
                            findViewById(R.id.img_dialog_open).setVisibility(View.GONE);

                            tvGuiGe0.setText("");
                            tvGuiGe0.setVisibility(View.GONE);
                            tvGuiGe1.setText("");
                            if (pictureList.size() > 0) {
                                ImageLoader.getInstance().displayImage(pictureList.get(0), imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));
                            }
                            tv_dialog_kucun.setText("库存：" + result.data.goods_number + "件");

                        }
                        // These run after setGoodsAttrSelect, so after a load the page shows the
                        // first-value totals computed above.
                        tvNewPrice.setText(Utils.getMoeny(groupPirce));
                        tvPinNum.setText(result.data.group_num + "人成团");
                        tvTeamNum.setText(result.data.ongoing_team_num + "人正在拼单");

                        tvPinPrice.setText("¥" + groupPirce);
                        tvGoodsPrice.setText("¥" + shopPirce);

                        // goods_promote wins when both are positive. If neither is positive,
                        // restTime keeps its earlier value, which is 0 on the first load and has
                        // been counting down on a reload.
                        if (result.data.goods_is_buy > 0) {
                            restTime = result.data.goods_is_buy;
                        }
                        if (result.data.goods_promote > 0) {
                            restTime = result.data.goods_promote;
                        }
                        if (restTime > 0) {
                            llTime.setVisibility(View.VISIBLE);
                        } else {
                            llTime.setVisibility(View.GONE);
                        }
                        // The struck-through price is the raw shop_price with no attribute
                        // surcharge.
                        setTextDle(tvOldPrice, "¥" + result.data.shop_price);

                        teamlist.clear();
                        if (result.data.team_list != null && result.data.team_list.size() > 0) {
                            for (int i1 = 0; i1 < result.data.team_list.size(); i1++) {
                                // Each team's remaining seconds come from the server's end_time
                                // minus the server's current_time, so the device clock does not
                                // matter. For example, 1000 and 940 give 60, which the timer task
                                // then lowers by 1 each second.
                                result.data.team_list.get(i1).reset_time = result.data.team_list.get(i1).end_time - result.data.team_list.get(i1).current_time;
                            }

                            teamlist.addAll(result.data.team_list);
                            llTeamList.setVisibility(View.VISIBLE);
                        } else {
                            llTeamList.setVisibility(View.GONE);
                        }

                        // Refreshed in both branches, so an empty list also clears the old rows.
                        teamAdapter.notifyDataSetChanged();

                        // Only single_buy 1 shows the add-to-cart button. Any other value hides
                        // it.
                        if (1 == result.data.single_buy) {
                            RlShop.setVisibility(View.VISIBLE);
                        } else {
                            RlShop.setVisibility(View.GONE);
                        }

                        // The shop card shows only when supplier_info is present and has a
                        // non-empty value used as the shop name.
                        if (null != result.data.supplier_info && !TextUtils.isEmpty(result.data.supplier_info.value)) {
                            ImageLoader.getInstance().displayImage(result.data.supplier_info.shop_logo, imgShop, Utils.getOptions(R.drawable.defalt_shop));
                            tvShopName.setText(result.data.supplier_info.value);

                            llXinYong.removeAllViews();
                            // The rows are emptied before rebuilding, so a reload does not pile up
                            // stars or tags.
                            BitmapUtil.starLine(context, llXinYong, result.data.supplier_info.star, (int) getResources().getDimension(R.dimen.txtSize_14), (int) getResources().getDimension(R.dimen.txtSize_14));
                            tvXiaoLiang.setText("销量 " + result.data.supplier_info.sale_num);
                            tvChanpin.setText("产品 " + result.data.supplier_info.product_num);

                            llShopTag.removeAllViews();
                            if (result.data.supplier_info.tag.size() > 0) {
                                BitmapUtil.shopTagLine(context, llShopTag, result.data.supplier_info.tag.size(), (int) getResources().getDimension(R.dimen.txtSize_9), (int) getResources().getDimension(R.dimen.txtSize_9), result.data.supplier_info.tag);
                            }

                            rlShop.setVisibility(View.VISIBLE);
                        } else {
                            rlShop.setVisibility(View.GONE);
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
     * Strikes through the whole text. An empty string gets a zero-length span.
     */
    private void setTextDle(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }


    /**
     * Builds the attribute dialog once and reuses it. The body is the full width and three
     * quarters of the display height; for example, 1920 px gives 1440 px. The window sits at the
     * bottom. Cancelling, by the close button or outside or Back, runs onCancel; the confirm
     * button uses dismiss, which does not.
     */
    private void createDialog() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayHeight * 3 / 4);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_goodsdetail_pin, null);
        LinearLayout llBody = (LinearLayout) view.findViewById(R.id.ll_body);
        tvGuiGe1 = (TextView) view.findViewById(R.id.tv_guige_dialog0);

        llBody.setLayoutParams(params);
        ((TextView) view.findViewById(R.id.tv_class1)).setText("¥");
        lvGoodsAttr = (ExpandListView) view.findViewById(R.id.lv_goods_attr);

        tv_dialog_select = (TextView) view.findViewById(R.id.tv_select_guige);
        tv_dialog_kucun = (TextView) view.findViewById(R.id.tv_dialog_kucun);
        tv_new_price = (TextView) view.findViewById(R.id.tv_newprice);
        imageDialogGoods = (CircleImageView) view.findViewById(R.id.img_dialog_goods);
        imageDialogGoods.setRatio(1.85f);
        imageDialogGoods.setImageRadius(1);
        tvGoodsNum = (EditText) view.findViewById(R.id.tv_goods_num);

        view.findViewById(R.id.tv_goods_num_jian).setOnClickListener(this);
        view.findViewById(R.id.tv_goods_num_jia).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.rl_queding).setOnClickListener(this);

        // Each pick in the dialog changes an attribute's selected index, and this callback
        // reprices the dialog and queries stock for the new combination.
        attrSelectAdatper = new GoodsAttrSelectAdatper(context, goodsAttrArrayList) {
            @Override
            public void setSelelct(String attr_name, GoodsParam goodsParamSelect) {
                setGoodsAttrByDiaolg();
            }

        };

        lvGoodsAttr.setAdapter(attrSelectAdatper);

        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setOnCancelListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);


    }

    /**
     * Opens the full team list as a dialog fragment, passing both ids as arguments.
     */
    private void showPinListDialog() {
        DialogPinFragmentWindow fragmentWindow = new DialogPinFragmentWindow();
        Bundle args = new Bundle();
        args.putSerializable(DialogPinFragmentWindow.PIN_LIST_GROUPID, groupId);
        args.putSerializable(DialogPinFragmentWindow.PIN_LIST_GOODSID, goodsId);
        fragmentWindow.setArguments(args);
        fragmentWindow.show(((BaseActivity) context).getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        // The session key is reread on every click, so a login made in another screen is seen.
        userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        switch (v.getId()) {
            // This case has no break and falls through into the next one, so both tab rows lead to
            // setIndex(0).
            case R.id.ll_select0: { //商品
            }
            case R.id.ll_select0_view: { //商品
                setIndex(0);
                break;
            }
            case R.id.ll_select1://参数
            case R.id.ll_select1_view: { //参数
                setIndex(1);
                break;
            }
            case R.id.ll_select://选择规格
            {
                // Products without attributes never open the dialog. The dialog price is reset
                // from the page price text, so tvNewPrice must hold text that Double.parseDouble
                // accepts.
                if (null != goodsAttrArrayList && goodsAttrArrayList.size() > 0) {
                    attrSelectAdatper.notifyDataSetChanged();
                    tv_new_price.setText(Utils.getMoeny(Double.parseDouble(tvNewPrice.getText().toString())));
                    dialog.show();
                }
                break;
            }

            case R.id.rl_gocar://购物车
            {
                if (TextUtils.isEmpty(userKey)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    startNewActivity(ShopCarActivity.class);
                }
                break;
            }
            case R.id.rl_attention://收藏
            case R.id.img_attention: {
                // Only a known not-favorited state adds. Before the detail loads, is_attention is
                // -1 and a tap sends a delete.
                if (is_attention == 0) {//未收藏
                    addCollect();
                } else {//已收藏
                    del();
                }
                break;
            }
            case R.id.rl_shop_car: {//加入购物车
                if (TextUtils.isEmpty(userKey)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    // Sends the confirmed quantity and attribute ids. true makes a successful add
                    // open the cart.
                    addShopCart(goodsId, goods_attr, userKey, numGoods, true);
                }
                break;
            }
            case R.id.rl_pintuan_click://拼团列表
            {
                showPinListDialog();
                break;
            }
            case R.id.rl_go_team:
            {
                if (TextUtils.isEmpty(userKey)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    // Starts checkout for this group with the confirmed attribute ids and a
                    // literal team id of "0". No quantity is sent.
                    GoJieSuan(groupId, goods_attr, userKey, "0");
                }
                break;
            }
            case R.id.rl_queding: {//选择按钮


                // sureGuiGe must run first, because setGoodsAttrSelect reads selectedSure.
                sureGuiGe();
                setGoodsAttrSelect();
                //获取当前的购买的个数
                if (TextUtils.isEmpty(tvGoodsNum.getText().toString())) {
                    tvGoodsNum.setText("1");
                }


                // Parsed through double, so "2.7" gives 2. Zero or negative counts become 1. Text
                // that is not a number throws.
                dialogNumGoods = (int) Double.parseDouble(tvGoodsNum.getText().toString());
                if (dialogNumGoods < 1) {
                    dialogNumGoods = 1;
                }

                numGoods = dialogNumGoods;
                tvNum.setText("" + numGoods + "件");

                // dismiss rather than cancel, so onCancel does not roll the confirmed values back.
                dialog.dismiss();
                break;
            }
            case R.id.dialog_close: {
                dialog.cancel();
                break;
            }

            // Lowers the draft count but never below 1. For example, "3" becomes 2, while "1"
            // stays 1.
            case R.id.tv_goods_num_jian:

                TLog.e("Num", tvGoodsNum.getText().toString());
                if (TextUtils.isEmpty(tvGoodsNum.getText().toString())) {
                    tvGoodsNum.setText("1");
                }

                dialogNumGoods = (int) Double.parseDouble(tvGoodsNum.getText().toString());
                if (dialogNumGoods > 1) {
                    dialogNumGoods--;
                    tvGoodsNum.setText("" + (dialogNumGoods));
                }
                break;
            // Raises the draft count with no upper limit checked here.
            case R.id.tv_goods_num_jia:
                if (TextUtils.isEmpty(tvGoodsNum.getText().toString())) {
                    tvGoodsNum.setText("1");
                }
                TLog.e("Num", tvGoodsNum.getText().toString());

                dialogNumGoods = (int) Double.parseDouble(tvGoodsNum.getText().toString());
                dialogNumGoods++;
                tvGoodsNum.setText("" + (dialogNumGoods));
                break;
            case R.id.ll_select2://评论
            case R.id.ll_select2_view: {
                setIndex(2);
                break;
            }

            // Needs the supplier id from the detail response. Before it loads, or if the response
            // has none, an error message shows instead.
            case R.id.ll_shop_click: //进入店铺
            {
                if (TextUtils.isEmpty(supplier_id)) {
                    showErrorMessage("无店铺id");
                } else {
                    Intent intent = new Intent(context, ShopDetailNewActivity.class);

                    intent.putExtra("Shop_id", supplier_id);
                    startActivity(intent);
                }
                break;
            }
            case R.id.img_goods_kefu: { //客服
                getKeFuUrl(goodsId, supplier_id);
                break;
            }
            case R.id.img_goods_share: {//分享
                share();
                break;
            }
            default:
                break;
        }
    }

    //根据选择的规格显示商品的总金额
    public void setGoodsAttrByDiaolg() {
        StringBuffer selectedName = new StringBuffer();
        StringBuffer selectAttrId = new StringBuffer();

        double groupPirce = groupLowPirce;

        TLog.e("价格", "1:" + groupPirce);
        if (goodsAttrArrayList.size() > 0) {
            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                if (goodsAttrArrayList.get(i).attr_value == null) {
                    continue;
                }
                // selected must be a valid index into attr_value, or get throws.
                selectedName.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_name + "、");
                selectAttrId.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_id + ",");
                TLog.e("选择的规格", ":" + goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_name + "价格:" + goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price);
                TLog.e("价格", "2:" + groupPirce);
                if (goodsAttrArrayList.get(i).attr_value != null && !TextUtils.isEmpty(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price)) {
                    groupPirce = groupPirce + Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price);
                }
            }

            TLog.e("价格", "3:" + groupPirce);
            // Only the dialog's price changes here. The page price waits for the confirm button.
            tv_new_price.setText(Utils.getMoeny(groupPirce));


            if (selectedName.toString().length() > 0) {
                setDialogTextView(selectedName.toString().substring(0, selectedName.toString().length() - 1));
            }


            TLog.e("selectAttrId", ":" + selectAttrId.toString());


            String AttrId = "";
            if (selectAttrId.length() > 0) {
                AttrId = selectAttrId.substring(0, selectAttrId.length() - 1);
            }
            TLog.e("selectAttrId", ":" + AttrId);
            //查询规格查询商品的价格，和库存
            getGoodsAttrParam(goodsId, AttrId);
        }

    }


    //按下选择按钮后的
    public void setGoodsAttrSelect() {
        StringBuffer selectedName = new StringBuffer();
        StringBuffer selectAttrId = new StringBuffer();

        double shopPirce = shopLowPirce;
        double groupPirce = groupLowPirce;


        if (goodsAttrArrayList.size() > 0) {
            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                if (goodsAttrArrayList.get(i).attr_value == null) {
                    continue;
                }
                selectedName.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_name + "、");
                selectAttrId.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_id + ",");
                if (goodsAttrArrayList.get(i).attr_value != null && !TextUtils.isEmpty(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_price)) {
                    shopPirce = shopPirce + Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_price);
                    groupPirce = groupPirce + Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_price);
                }
            }

            tvNewPrice.setText(Utils.getMoeny(groupPirce));

            // The group price is shown through Utils.getMoeny on tvNewPrice but as a plain double
            // after "¥" here. For example, 24.5 shows as "¥24.5".
            tvPinPrice.setText("¥" + groupPirce);
            tvGoodsPrice.setText("¥" + shopPirce);

            if (selectedName.toString().length() > 0) {
                setGuiGeTextView(selectedName.toString().substring(0, selectedName.toString().length() - 1));
            }

            if (selectAttrId.length() > 0) {
                goods_attr = selectAttrId.substring(0, selectAttrId.length() - 1);
            }
        }

    }

    /**
     * Rolls the dialog back to the confirmed state: the choice label from the page label, the
     * draft count from numGoods and the price from the page price text.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        TLog.e("DialogInterface", "onCancel");
        setDialogTextView(tvGuiGe.getText().toString());
        dialogNumGoods = numGoods;
        tvGoodsNum.setText("" + dialogNumGoods);
        tv_new_price.setText(Utils.getMoeny(Double.parseDouble(tvNewPrice.getText().toString())));
    }

    /**
     * Copies the draft index into the confirmed one for every attribute. Only setGoodsAttrSelect
     * reads selectedSure.
     */
    public void sureGuiGe() {
        if (goodsAttrArrayList.size() > 0) {
            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                //selected 控制adapter，selectedSure 控制显示
                goodsAttrArrayList.get(i).selectedSure = goodsAttrArrayList.get(i).selected;
            }
        }
    }


    private void setGuiGeTextView(String text) {
        tvGuiGe.setText(text);
    }

    private void setDialogTextView(String text) {
        tv_dialog_select.setText(text);
    }


    //查询某一规格价格库存数等信息
    private void getGoodsAttrParam(String goods_id, String goods_attr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_id", goods_id);
            jsonObject.put("goods_attr", goods_attr);
            loadingHud();
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods/attrprice", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();

                    String s = "";
                    if (null != pictureList && pictureList.size() > 0) {
                        s = pictureList.get(0);
                    }

                    ImageLoader.getInstance().displayImage(s, imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    Result<GoodsAttrprice> result = JSON.parseObject(jsonString, new TypeReference<Result<GoodsAttrprice>>() {
                    }.getType());
                    String dialogPic = "";
                    if (null != pictureList && pictureList.size() > 0) {
                        dialogPic = pictureList.get(0);
                    }
                    if (result.code == 200) {
                        if (null != result.data.goods_gallery && result.data.goods_gallery.size() > 0) {
                            dialogPic = result.data.goods_gallery.get(0).img_url;
                        }
                        tv_dialog_kucun.setText("库存：" + result.data.product_num + "件");
                    } else {
                        errorMsg(result);
                    }
                    ImageLoader.getInstance().displayImage(dialogPic, imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //加入购物车
    private void addShopCart(String goods_id, String goods_attr, String key, int num, final boolean goCar) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_id", goods_id);
            jsonObject.put("attrvalue_id", goods_attr);
            jsonObject.put("key", key);
            jsonObject.put("num", num);
            loadingHud();
            ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/Cart/cart_add", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    Result<String> result = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
                    }.getType());
                    if (result.code == 200) {
                        showSuccessMessage(result.msg);
                        if (goCar) {
                            startNewActivity(ShopCarActivity.class);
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
     * Asks the server to confirm a group order and opens the group checkout screen with the
     * result. It replaces cart_list with a single shop holding a single goods entry built from
     * group_info. An empty team_id or attrvalue_id is sent on as "0".
     */
    private void GoJieSuan(String group_id, String goods_attr, String key, String team_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("attrvalue_id", goods_attr);
            jsonObject.put("key", key);
            jsonObject.put("team_id", team_id);
            loadingHud();
            ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/pintuan/pintuan_confirm", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    Result<OrderConfirm> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderConfirm>>() {
                    }.getType());
                    if (result.code == 200) {
                        OrderConfirm orderConfirm = result.data;

                        Intent intent = new Intent(context, JieSuanPinActivity.class);
                        intent.putExtra("TEAM_ID", TextUtils.isEmpty(orderConfirm.team_id) ? "0" : orderConfirm.team_id);

                        // Always replaced, so without group_info the checkout screen gets an empty
                        // cart_list and no GROUP_ID extra.
                        orderConfirm.cart_list = new ArrayList<Shop>();
                        if (null != orderConfirm.group_info) {

                            intent.putExtra("GROUP_ID", orderConfirm.group_info.group_id);
                            intent.putExtra("attrvalue_id", TextUtils.isEmpty(orderConfirm.group_info.attrvalue_id) ? "0" : orderConfirm.group_info.attrvalue_id);


                            Shop shop = new Shop();
                            shop.shop_name = orderConfirm.group_info.supplier_name;
                            shop.supplier_id = orderConfirm.group_info.supplier_id;
                            shop.shipping = orderConfirm.shipping;
                            shop.shipping_fee = orderConfirm.shipping.shipping_fee;

                            ArrayList<GoodsConfir> goods_list = new ArrayList<GoodsConfir>();
                            GoodsConfir goodsConfir = new GoodsConfir();
                            goodsConfir.goods_name = orderConfirm.group_info.group_name;
                            goodsConfir.goods_price = String.valueOf(orderConfirm.group_info.group_price);
                            goodsConfir.goods_thumb = orderConfirm.group_info.goods_thumb_url;
                            goodsConfir.goods_number = orderConfirm.group_info.default_num;
                            goodsConfir.goods_attr = orderConfirm.group_info.goods_attr;
                            goods_list.add(goodsConfir);
                            shop.goods_list = goods_list;
                            orderConfirm.cart_list.add(shop);
                        }
                        intent.putExtra("jiesuan_data", orderConfirm);
                        startActivity(intent);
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
     * Adds the product to the user's favorites. It needs a session key and otherwise goes to
     * login. On success it sets the favorited state and posts GOODS_ADD with goodsId so other
     * registered screens can update.
     */
    private void addCollect() {
        String userKey = SharedPreferenceUtil.getStringData(this, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            showErrorMessage("请登录");
            startNewActivity(UserLoginActivity.class);
        } else {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("goods_id", goodsId);
                loadingHud();
                TLog.e("VersonInfo", "goods_id " + goodsId);
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/addCollect", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (result.code == 200) {
                            is_attention = 1;
                            imgAttention.setImageResource(R.drawable.guaizhu_gds_qian);

                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = "GOODS_ADD";
                            eventBusBody.name = goodsId;
                            EventBus.getDefault().post(eventBusBody);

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

    /**
     * Removes the product from favorites. It mirrors addCollect: login is required, and on success
     * it clears the state, shows the server's message and posts GOODS_CANCLE with goodsId.
     */
    private void del() {
        String userKey = SharedPreferenceUtil.getStringData(this, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("goods_id", goodsId);

                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/delCollect", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (result.code == 200) {
                            imgAttention.setImageResource(R.drawable.guanzhu_gds_hou);
                            is_attention = 0;
                            showSuccessMessage(result.msg);

                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = "GOODS_CANCLE";
                            eventBusBody.name = goodsId;
                            EventBus.getDefault().post(eventBusBody);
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


    /**
     * Fetches the product's share data and hands it to Utils.share. No login is required, and the
     * key may be empty. A 200 response without data does nothing.
     */
    private void share() {
        String userKey = SharedPreferenceUtil.getStringData(this, "sesskey", "");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", userKey);
            jsonObject.put("goods_id", goodsId);
            loadingHud();
            TLog.e("VersonInfo", "goods_id " + goodsId);
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/goods/share_goods", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<GoodsDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<GoodsDetail>>() {
                    }.getType());
                    if (result.code == 200) {
                        if (null != result.data) {
                            Utils.share(result.data.goods_url, result.data.goods_name, result.data.goods_brief, result.data.goods_url, result.data.goods_thumb, GoodsDetailPinActivity.this);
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
     * Fetches a customer-service chat url for this product and supplier and opens it in
     * WebViewKeFuActivity. Login is required. supplier_id is null until the detail has loaded.
     */
    private void getKeFuUrl(String goods_id, String supplier_id) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("type", "goods");
                jsonObject.put("id", goods_id);
                jsonObject.put("supplier_id", supplier_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/chat/get_chat_url", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        hudDismiss();
                        Result<KeFu> result = JSON.parseObject(jsonString, new TypeReference<Result<KeFu>>() {
                        }.getType());
                        if (result.code == 200) {
                            Intent intent = new Intent(context, WebViewKeFuActivity.class);
                            intent.putExtra("web_url", result.data.chat_url);
                            ((BaseActivity) context).startActivity(intent);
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

    /**
     * Runs every second on the Timer thread and posts the work to the UI thread, because it
     * changes views and lists the adapter reads.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    // The countdown shows restTime and then lowers it, so it stops after showing
                    // 0. For example, restTime 2 shows 2, 1 and 0, then becomes -1 and the digits
                    // freeze at 00.
                    if (restTime >= 0) {
                        getTimer();
                        restTime--;
                    }

                    if (null != teamlist && teamlist.size() > 0) {
                        for (int i = 0; i < teamlist.size(); i++) {
                            // Every team's reset_time is lowered every tick, with no floor, and
                            // the adapter is refreshed so its rows redraw from the new values.
                            teamlist.get(i).reset_time = teamlist.get(i).reset_time - 1;
                        }


                        teamAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Splits restTime seconds into days, hours, minutes and seconds, each padded to two digits.
     * For example, 90061 gives 1 day, 1 hour, 1 minute and 1 second, shown as 01, 01, 01, 01. Days
     * of 100 or more print all their digits.
     */
    private void getTimer() {
        DAY = (int) (restTime / (60 * 60 * 24));
        HOUR = (int) (restTime % (60 * 60 * 24) / (60 * 60));
        MINUTE = (int) (restTime % (60 * 60) / 60);
        SECOND = (int) (restTime % 60);
        TLog.e("ss", DAY + "+++++" + HOUR + "+++++" + MINUTE + "+++++" + SECOND);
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


}
