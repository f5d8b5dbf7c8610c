/*
 * Shows one product's detail page. The launching intent supplies the product id and kind, and
 * getGoodsDetail then fetches the product and fills the banner, price, name, sales, tags, shop
 * card and countdown. A bottom-sheet dialog lets the user pick one value per attribute; each pick
 * reprices the dialog and asks the server for that combination's stock and image. Only the confirm
 * button copies the picks and the quantity back to the page, into goods_attr and numGoods, which
 * the cart, buy-now and points-exchange requests send. Scrolling fades the title bar and reveals a
 * sticky copy of the three-tab bar, and EventBus messages keep the favourite icon in step across
 * screens; initView must run before initData.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.GoodsParam;
import com.garsalin.xianjisong.http.Bean.KeFu;
import com.garsalin.xianjisong.http.Bean.OrderConfirm;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsAttrSelectAdatper;
import com.garsalin.xianjisong.ui.fragment.GoodsContentFragment;
import com.garsalin.xianjisong.ui.fragment.GoodsDiscussFragment;
import com.garsalin.xianjisong.ui.fragment.GoodsParamFragment;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.CircleImageView;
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
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener, DialogInterface.OnCancelListener {

    /**
     * Title-bar icons whose drawables onScrollChanged swaps between a light set and a dark set.
     */
    private ImageView imgTitleBack;
    private ImageView imgTitleKeFu;
    private ImageView imgTitleShare;
    /**
     * Favourite heart; its drawable always mirrors is_attention (0 shows guanzhu_gds_hou, anything
     * else guaizhu_gds_qian).
     */
    private ImageView imgAttention;   //收藏
    /**
     * Image carousel filled from pictureList when the detail response carries a non-empty album.
     */
    private BannerLayout blGoods;
    private View viewTitleLine;
    /**
     * Main price: money text for goodsClass 0 and 2, the points string for goodsClass 1; onClick
     * and onCancel parse it back with Double.parseDouble.
     */
    private TextView tvNewPrice;
    private TextView tvOldPrice;
    private TextView tvGoodsName;
    private TextView tvGoodsElse;
    private RelativeLayout rlBottom;
    private RelativeLayout rlBottomTitle;
    private ObservableScrollView observableScrollView;

    /**
     * Row that opens the attribute dialog; tvGuiGe shows the confirmed spec names and tvNum the
     * confirmed quantity.
     */
    private RelativeLayout llSelect;//选择规格
    private TextView tvGuiGe;
    private TextView tvNum;

    /**
     * Banner container whose height initView sets to width * 550 / 750, so the banner keeps that
     * aspect ratio.
     */
    private RelativeLayout rlBlTitle;
    private RelativeLayout rl_title;
    /**
     * Display size in pixels, read in initView and used by createDialog to size the dialog body.
     */
    public int displayHeight;//屏幕高
    private int displayWidth;//屏幕宽

    /**
     * Host view that the tab fragments replace into.
     */
    private FrameLayout contentFrame;
    //底部标题
    private TextView tvHotSort, tvRecentSort, tvSmartSort;
    /**
     * Second copy of the tab bar (the sticky one shown while scrolled past top); every _view
     * widget mirrors its non-suffixed twin.
     */
    private TextView tvHotSort_view, tvRecentSort_view, tvSmartSort_view;
    private LinearLayout llSelect0, llSelect1, llSelect2;
    private LinearLayout llSelect0_view, llSelect1_view, llSelect2_view;
    private View line0, line1, line2, line0_view, line1_view, line2_view;
    /**
     * These four lists are indexed 0 to 2 in the same order as mFragments, and setCurrentTab walks
     * them together.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private ArrayList<TextView> textViews_view = new ArrayList<>();
    private ArrayList<View> viewLines = new ArrayList<>();
    private ArrayList<View> viewLines_view = new ArrayList<>();

    /**
     * Fragments in tab order: 0 content, 1 parameters, 2 reviews; built once in initAllFragment
     * and reused on every switch.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Last tab index passed to setIndex.
     */
    private int mIndex = 0;
    private GoodsContentFragment goodsContentFragment;
    private GoodsParamFragment goodsParamFragment;
    private GoodsDiscussFragment goodsDiscussFragment;
    private BaseFragment mCurrentFragment;
    private FragmentManager mFragmentManager;

    /**
     * Launching intent; initView reads GOODS_ID and GOODS_CLASS from it.
     */
    private Intent mIntent;

    //规格选择
    private Dialog dialog;
    /**
     * Adapter over the same goodsAttrArrayList instance, so the list must be cleared and refilled
     * in place, never reassigned, for the dialog to see new attributes.
     */
    public GoodsAttrSelectAdatper attrSelectAdatper;
    private ExpandListView lvGoodsAttr;

    /**
     * 0 and 2 use money pricing and the goods endpoint; 1 uses points and the exchange endpoint;
     * initView treats any other value like 1.
     */
    public int goodsClass = 0;//商品类型  1：积分

    /**
     * Taken from the intent extra; also compared against event.name to match favourite broadcasts.
     */
    public String goodsId = "";   //商品id
    /**
     * Each entry holds its attr_value list plus two indices: selected (live in the dialog) and
     * selectedSure (confirmed by the user).
     */
    public ArrayList<GoodsAttribute> goodsAttrArrayList = new ArrayList<>();
    /**
     * Confirmed attr_value_ids joined with commas, e.g. "5,9"; sent as attrvalue_id to the cart
     * and exchange requests and only rewritten when setGoodsAttrSelect finds at least one value.
     */
    private String goods_attr = "";

    /**
     * Scroll distance in pixels over which the title bar fades from transparent to opaque white.
     */
    private float height = 0;
    /**
     * Scroll offset at which the sticky tab bar appears; computed in onWindowFocusChanged once
     * layout positions are known.
     */
    private float top = 0;
    /**
     * Latest vertical scroll offset, kept so setIndex can tell whether the page is scrolled past
     * top.
     */
    private int scollTo = 0;

    /**
     * Album image URLs from the detail response; element 0 is the fallback picture in the dialog.
     */
    private ArrayList<String> pictureList = new ArrayList<>();
    /**
     * Confirmed quantity sent with cart requests; dialogNumGoods is the dialog's working copy,
     * copied back only on confirm.
     */
    private int numGoods = 1;
    private int dialogNumGoods = 1;
    /**
     * Countdown in seconds, decremented once per timer tick; the tick stops updating the labels
     * once it falls below 0.
     */
    private long restTime = 0;
    /**
     * Days, hours, minutes and seconds split out of restTime by getTimer.
     */
    private int DAY = 0;
    private int HOUR = 0;
    private int MINUTE = 0;
    private int SECOND = 0;

    /**
     * Two-digit countdown labels inside llTime.
     */
    private TextView tvDay;
    private TextView tvHour;
    private TextView tvMin;
    private TextView tvSec;
    private TextView tvGuiGe0;

    /**
     * Countdown row, hidden for points goods or when no positive remaining time came back.
     */
    private LinearLayout llTime;
    private RelativeLayout rlShop;
    private CircleImageView imgShop;
    private TextView tvShopName;
    private LinearLayout llXinYong;
    private TextView tvXiaoLiang;
    private TextView tvChanpin;
    private LinearLayout llShopTag;
    /**
     * -1 until the detail loads, then 0 or the server value; onClick adds a favourite only when it
     * is 0 and removes it otherwise.
     */
    private int is_attention = -1;    //是否收藏
    /**
     * Ticks every second on the Timer thread; cancelled through timer in onDestroy.
     */
    private TimerTask task;
    private Timer timer;

    /**
     * Widgets inside the attribute dialog, bound in createDialog, so createDialog must run before
     * any detail or attribute response arrives.
     */
    private CircleImageView imageDialogGoods;
    private TextView tv_dialog_select;
    private TextView tvClass;
    private TextView tv_new_price;
    private TextView tv_dialog_kucun;
    private TextView tvGuiGe1;

    /**
     * Points price as returned by the exchange endpoint; shown as the price for goodsClass 1 in
     * both the page and the dialog.
     */
    private String exchange_integral;
    /**
     * Editable quantity in the dialog; empty text is treated as 1 wherever it is read.
     */
    private EditText tvGoodsNum;

    /**
     * Intent extra keys; GOODS_ID doubles as the JSON field name in the detail, attribute and cart
     * requests.
     */
    public static final String GOODS_ID = "goods_id";
    public static final String GOODS_CLASS = "goods_class";

    /**
     * Base price parsed from price_low; every price computation starts here and adds the chosen
     * attribute values' prices.
     */
    private double shopLowPirce;
    /**
     * Shop id from the detail response; "0" prefixes the name with an image span, and null or
     * empty blocks opening the shop page.
     */
    private String supplier_id;//店铺ID


    /**
     * Binds the page views, reads the intent, picks money or points widgets, wires the click
     * listeners and starts the one-second countdown timer.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodsdetail);
        EventBus.getDefault().register(this);

        // Timer callbacks run on a background thread, so the label update is posted to the UI
        // thread.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The >= 0 check still lets restTime 0 show 00:00:00:00, after which
                        // restTime becomes -1 and the labels stop changing until a response sets a
                        // new value.
                        if (restTime >= 0) {
                            getTimer();
                            restTime--;
                        }
                    }
                });

            }
        };


        // Countdown views must be bound before the timer fires its first tick one second later.
        llTime = (LinearLayout) findViewById(R.id.ll_time);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvHour = (TextView) findViewById(R.id.tv_hour);
        tvMin = (TextView) findViewById(R.id.tv_min);
        tvSec = (TextView) findViewById(R.id.tv_sec);

        tvGuiGe0 = (TextView) findViewById(R.id.tv_guige_0);


        // Pixel size of the default display.
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        rlBlTitle = (RelativeLayout) findViewById(R.id.rl_bl_title_click);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlBlTitle.getLayoutParams();
        // Height follows width at 550:750; for example, a width of 1080 gives 1080 * 550 / 750 =
        // 792 pixels.
        layoutParams.height = screenWidth * 550 / 750;
        rlBlTitle.setLayoutParams(layoutParams);

        imgAttention = (ImageView) findViewById(R.id.img_attention);

        rlShop = (RelativeLayout) findViewById(R.id.rl_shop);
        imgShop = (CircleImageView) findViewById(R.id.img_shop);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        // Caps the shop name at the screen width minus fixed dimension allowances, so a long name
        // cannot push the neighbouring views off screen.
        float maxwid = getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimension(R.dimen.h_dp_80) - 2*getResources().getDimension(R.dimen.h_dp_10) - getResources().getDimension(R.dimen.h_dp_40);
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

        // Fade distance for onScrollChanged, in pixels resolved from the h_dp_350 dimension.
        height = getResources().getDimension(R.dimen.h_dp_350);

        rl_title = (RelativeLayout) findViewById(R.id.view_title);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rlBottomTitle = (RelativeLayout) findViewById(R.id.view_bottom_title);
        observableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        // Makes this activity receive every scroll offset through onScrollChanged.
        observableScrollView.setScrollViewListener(this);

        // Add-to-cart and buy-now both call addShopCart; only the goCar flag differs.
        findViewById(R.id.rl_add_car).setOnClickListener(this);   //加入购物车
        findViewById(R.id.rl_shop_car).setOnClickListener(this);  //立即购买
        findViewById(R.id.ll_shop_click).setOnClickListener(this);  //进入店铺


        tvGuiGe = (TextView) findViewById(R.id.tv_guige);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvNum.setText(numGoods+"件");
        tvClass = (TextView) findViewById(R.id.tv_class);
        llSelect = (RelativeLayout) findViewById(R.id.ll_select);
        llSelect.setOnClickListener(this);

        // goodsClass defaults to 0 (money goods) when the extra is absent.
        mIntent = getIntent();
        goodsId = mIntent.getStringExtra(GOODS_ID);
        goodsClass = mIntent.getIntExtra(GOODS_CLASS,0);       //商品类型

        // Money goods show the ¥ sign and the ll_boom button bar; anything else shows the points
        // label and the ll_boom_jf bar.
        if (goodsClass == 0 || goodsClass== 2) {
            tvClass.setText("¥");
            findViewById(R.id.ll_boom).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_boom_jf).setVisibility(View.GONE);
        } else {
            tvClass.setText("积分");
            findViewById(R.id.ll_boom).setVisibility(View.GONE);
            findViewById(R.id.ll_boom_jf).setVisibility(View.VISIBLE);
        }

        imgAttention.setOnClickListener(this);
        imgTitleKeFu.setOnClickListener(this);
        imgTitleShare.setOnClickListener(this);


        findViewById(R.id.rl_shop_car_jf).setOnClickListener(this);
        findViewById(R.id.rl_gocar).setOnClickListener(this);
        findViewById(R.id.rl_attention).setOnClickListener(this);

        // First tick after 1000 ms, then every 1000 ms, so restTime counts real seconds.
        timer = new Timer();
        timer.schedule(task, 1000, 1000);

    }

    /**
     * Layout positions are final once the window gains focus, so the sticky-bar threshold is
     * computed here rather than in initView; it is recomputed on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Example: if rlBottom's top is 1200 px, h_dp_10 is 30 px and h_dp_40 is 120 px, then top
        // = 1200 + 30 + 30 - 120 = 1140.
        top = rlBottom.getTop() + getResources().getDimension(R.dimen.h_dp_10)+getResources().getDimension(R.dimen.h_dp_10)- getResources().getDimension(R.dimen.h_dp_40);
        TLog.e("onWindowFocusChanged", "BottomtitleTop:" + rlBottom.getTop());
    }

    /**
     * Drives three scroll effects: the title background alpha, the icon set, and the visibility of
     * the sticky tab bar.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Stored for setIndex, which scrolls back to top when the page is further down.
        scollTo = y;
        // Alpha grows linearly with y; with height 1050 and y 525, scale is 0.5 and alpha is
        // 127.5, cast to 127. Past height the bar stays fully white and the divider line appears.
        if (y <= height) {
            float scale = (float) y / height;
            float alpha = (255 * scale);
            rl_title.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            viewTitleLine.setVisibility(View.GONE);
        } else {
            rl_title.setBackgroundColor(Color.argb(255, 255, 255, 255));
            viewTitleLine.setVisibility(View.VISIBLE);
        }

        // Icons switch to the second drawable set once y passes half the fade distance, e.g.
        // beyond 525 when height is 1050.
        if (y <= height * 2 / 4) {
            imgTitleBack.setImageResource(R.drawable.back_1);
            imgTitleKeFu.setImageResource(R.drawable.goods_kefu_1);
            imgTitleShare.setImageResource(R.drawable.goods_share_1);
        } else {
            imgTitleBack.setImageResource(R.drawable.back_2);
            imgTitleKeFu.setImageResource(R.drawable.goods_kefu_2);
            imgTitleShare.setImageResource(R.drawable.goods_share_2);
        }

        // The sticky tab copy shows once the scroll reaches top, where the in-content tab bar
        // would leave the screen.
        if (y < top) {
            rlBottomTitle.setVisibility(View.GONE);
        } else {
            rlBottomTitle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unregisters from EventBus and stops the countdown timer, so no further ticks post label
     * updates after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if(timer!=null){
            timer.cancel();
        }
    }

    /**
     * Handles three event tags: "Refurbish" reloads the detail with the stored session key;
     * "GOODS_ADD" and "GOODS_CANCLE" update the heart only when event.name equals goodsId. This
     * activity also receives the events it posts itself in addCollect and del.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
            getGoodsDetail(goodsId, userKey);
        }else if(event.fromActivity.equals("GOODS_ADD")){
            // Favourite changes for other products are ignored here.
            if(goodsId.equals(event.name)){
                imgAttention.setImageResource(R.drawable.guaizhu_gds_qian);
                is_attention = 1;
            }
        }else if(event.fromActivity.equals("GOODS_CANCLE")){
            // Sets the same not-favourited state that del sets after a successful removal.
            if(goodsId.equals(event.name)) {
                imgAttention.setImageResource(R.drawable.guanzhu_gds_hou);
                is_attention = 0;
            }
        }

    }


    /**
     * 初始化底部Fragment
     */
    private void initAllFragment() {
        //底部标题
        llSelect0 = (LinearLayout) findViewById(R.id.ll_select0);
        // Binds both tab bars: the in-content one (llSelect*) and the sticky one (llSelect*_view).
        // Both forward the same index to setIndex, so they stay identical.
        llSelect1 = (LinearLayout) findViewById(R.id.ll_select1);
        llSelect2 = (LinearLayout) findViewById(R.id.ll_select2);
        tvHotSort = (TextView) findViewById(R.id.tv_hot_sort);
        tvRecentSort = (TextView) findViewById(R.id.tv_recent_sort);
        tvSmartSort = (TextView) findViewById(R.id.tv_smart_sort);
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        line0 = findViewById(R.id.tv_hot_sort_underline);
        line1 = findViewById(R.id.tv_recent_sort_underline);
        line2 = findViewById(R.id.tv_smart_sort_underline);
        // Insertion order fixes the tab index; it must match the mFragments order and the index
        // used in each onClick case.
        textViews.add(tvHotSort);
        textViews.add(tvRecentSort);
        textViews.add(tvSmartSort);
        viewLines.add(line0);
        viewLines.add(line1);
        viewLines.add(line2);


        // Sticky copy of the three tab containers.
        llSelect0_view = (LinearLayout) findViewById(R.id.ll_select0_view);
        llSelect1_view = (LinearLayout) findViewById(R.id.ll_select1_view);
        llSelect2_view = (LinearLayout) findViewById(R.id.ll_select2_view);

        tvHotSort_view = (TextView) findViewById(R.id.tv_hot_sort_view);
        tvRecentSort_view = (TextView) findViewById(R.id.tv_recent_sort_view);
        tvSmartSort_view = (TextView) findViewById(R.id.tv_smart_sort_view);

        line0_view = findViewById(R.id.tv_hot_sort_underline_view);
        line1_view = findViewById(R.id.tv_recent_sort_underline_view);
        line2_view = findViewById(R.id.tv_smart_sort_underline_view);

        // Parallel to textViews so setCurrentTab can recolour both bars with one index.
        textViews_view.add(tvHotSort_view);
        textViews_view.add(tvRecentSort_view);
        textViews_view.add(tvSmartSort_view);


        // Parallel to viewLines for the sticky bar's underlines.
        viewLines_view.add(line0_view);
        viewLines_view.add(line1_view);
        viewLines_view.add(line2_view);

        // One instance per tab, kept for the activity's lifetime and swapped in by reference.
        goodsContentFragment = new GoodsContentFragment();
        goodsParamFragment = new GoodsParamFragment();
        goodsDiscussFragment = new GoodsDiscussFragment();

        // Index 0 content, 1 parameters, 2 reviews.
        mFragments.add(goodsContentFragment);
        mFragments.add(goodsParamFragment);
        mFragments.add(goodsDiscussFragment);
        // The in-content tab containers all route to onClick.
        llSelect0.setOnClickListener(this);
        llSelect1.setOnClickListener(this);
        llSelect2.setOnClickListener(this);

        llSelect0_view.setOnClickListener(this);
        llSelect1_view.setOnClickListener(this);
        llSelect2_view.setOnClickListener(this);
        // Needs mFragmentManager, which initData assigns before calling this method.
        setFistFragment(0);
    }

    /**
     * Shows the fragment at index without comparing to the current one, then highlights that tab.
     */
    private void setFistFragment(int index) {

        // mCurrentFragment is the reference switchFragment compares against.
        mCurrentFragment = mFragments.get(index);
        mFragmentManager.beginTransaction().replace(R.id.contentFrame, mCurrentFragment).commit();
        setCurrentTab(index);
    }

    /**
     * Replaces the content only when the target differs by identity from the current fragment;
     * clicking the active tab does nothing.
     */
    public void switchFragment(BaseFragment to) {
        // Reference comparison works because the three fragments are single reused instances.
        if (mCurrentFragment != to) {
            mFragmentManager.beginTransaction().addToBackStack(null);
            mFragmentManager.beginTransaction().replace(R.id.contentFrame, to).commit();
            mCurrentFragment = to;
        }
    }

    /**
     * Switches tabs from either bar. If the page is scrolled below top, it first scrolls back to
     * top, so the new fragment starts right under the tab bar instead of mid-content.
     */
    public void setIndex(int index) {
        mIndex = index;
        // Below the threshold the scroll position is left alone.
        if (scollTo > top) {
            observableScrollView.scrollTo(0, (int) top);
        }

        // index must be 0 to 2; mFragments.get throws for anything else.
        switchFragment(mFragments.get(mIndex));
        setCurrentTab(mIndex); // 点击按钮时底部字体变色
    }

    /**
     * Highlights tab index in green with its underline visible, and greys out the others with
     * underlines INVISIBLE, which keeps their space. Both bars change in the same pass.
     */
    private void setCurrentTab(int index) {
        // Loops over all three tabs; any index outside 0 to 2 leaves every tab grey.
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

    /**
     * Runs after initView. It sets up the fragments, builds the dialog, which needs displayWidth,
     * displayHeight and goodsClass, and then loads the product. The dialog must exist before the
     * response arrives, since the response writes into its views.
     */
    @Override
    protected void initData() {
        // Must be assigned before initAllFragment, because setFistFragment uses it.
        mFragmentManager = getSupportFragmentManager();
        initAllFragment();

        // Creates the dialog widgets that getGoodsDetail's response and setGoodsAttrByDiaolg write
        // to.
        createDialog();
        // An empty session key is still sent, so guests can view the page.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        getGoodsDetail(goodsId, userKey);
    }

    /**
     * Loads the product and fills the page. The endpoint depends on goodsClass, and a successful
     * response resets attributes, album, price, favourite state, countdown and shop card. It is
     * called again on a "Refurbish" event, so each step replaces what an earlier load set.
     */
    private void getGoodsDetail(String goods_id, String key) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(GOODS_ID, goods_id);
            jsonObject.put("key", key);

            // Money goods (0 or 2) use the goods info endpoint; everything else uses the
            // exchange-goods detail endpoint.
            String httpUrl;
            if (goodsClass == 0 || goodsClass == 2) {
                httpUrl = "https://shop.example/shopapi/index.php/Goods/goodsinfo";
            } else {
                httpUrl = "https://shop.example/shopapi/index.php/Exchange_goods/exchange_goodsDetail";
            }

            // Every request in this class pairs loadingHud with hudDismiss in both callbacks, so
            // the loading overlay never outlives the request.
            loadingHud();
            ShopHttpClient.getOnUi(httpUrl, jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    // Dismissed first, so later parsing exceptions cannot leave the overlay up.
                    hudDismiss();

                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    // TypeReference keeps the generic GoodsDetail type for fastjson.
                    Result<GoodsDetail> result = (Result<GoodsDetail>) JSON.parseObject(jsonString,
                            new TypeReference<Result<GoodsDetail>>() {
                            }.getType());


                    // Cleared before the code check, so an error response also leaves the
                    // attribute list empty.
                    goodsAttrArrayList.clear();
                    // Only code 200 updates the page; any other code goes to errorMsg.
                    if (result.code == 200) {
                        pictureList.clear();
                        // The banner is only refreshed when the album has at least one URL;
                        // otherwise it keeps what it showed before.
                        if (result.data != null && result.data.album != null && result.data.album.size() > 0) {
                            pictureList.addAll(result.data.album);
                            blGoods.setViewUrls(pictureList);
                        }

                        // From here on result.data is used without a null check.
                        is_attention = result.data.is_attention;
                        if (is_attention == 0) {
                            imgAttention.setImageResource(R.drawable.guanzhu_gds_hou);
                        } else {
                            imgAttention.setImageResource(R.drawable.guaizhu_gds_qian);
                        }

                        // Kept for the shop page, customer service and the name prefix below.
                        supplier_id = result.data.supplier_id;

                        SpannableStringBuilder builder;

                        builder = new SpannableStringBuilder();

                        // Only supplier "0" gets the image span before the product name.
                        if("0".equals(supplier_id)){
                            builder.append(BitmapUtil.setImageSpan(context));
                        }
                        builder.append(""+result.data.goods_name);

                        tvGoodsName.setText(builder);

                        // Example: sales 12 with tags "A" and "B" gives "已售：12件  A  B".
                        StringBuffer goodsElse = new StringBuffer();
                        goodsElse.append("已售：" + result.data.sales + "件");

                        // Tags are appended with two spaces each; a null or empty tag list leaves
                        // only the sales text.
                        if (result.data.goods_tag != null && result.data.goods_tag.size() > 0) {
                            for (int i = 0; i < result.data.goods_tag.size(); i++) {
                                goodsElse.append("  " + result.data.goods_tag.get(i).tag_name);
                            }
                        }
                        tvGoodsElse.setText(goodsElse);
                        // The attribute list stays empty when the response has none, which takes
                        // the no-attribute branch below.
                        if (result.data.attribute != null) {
                            goodsAttrArrayList.addAll(result.data.attribute);
                        }

                        //设置价格
                        double shopPirce = 0;
                        // An empty price_low adds nothing, but shopLowPirce then keeps its
                        // previous value for later price computations.
                        if(!TextUtils.isEmpty(result.data.price_low)) {
                            shopLowPirce = Double.parseDouble(result.data.price_low);
                            shopPirce += shopLowPirce;
                        }

                        // Start price = price_low + the first value's price of each attribute.
                        // Example: price_low "10.5" with first values priced "2" and "" gives
                        // 12.5.
                        if (goodsAttrArrayList.size() > 0) {
                            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                                // Reads attr_value.get(0) directly, so each non-null value list is
                                // expected to be non-empty; empty price strings are skipped.
                                if(goodsAttrArrayList.get(i).attr_value!=null&&goodsAttrArrayList.get(i).attr_value.get(0)!=null&&!TextUtils.isEmpty(goodsAttrArrayList.get(i).attr_value.get(0).attr_value_price)) {
                                    shopPirce += Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(0).attr_value_price);
                                }
                            }
                        setGoodsAttrByDiaolg();
                        setGoodsAttrSelect();
                        tvGuiGe0.setVisibility(View.VISIBLE);

                        } else {
                            // No attributes: both spec labels are cleared, the dialog shows the
                            // first album image, and stock comes straight from goods_number, since
                            // no attribute request is made.
                            tvGuiGe0.setText("");
                            tvGuiGe0.setVisibility(View.GONE);
                            tvGuiGe1.setText("");
                            if (pictureList.size() > 0) {
                                ImageLoader.getInstance().displayImage(pictureList.get(0), imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));
                            }
                            tv_dialog_kucun.setText("库存：" + result.data.goods_number + "件");
                        }

                        // Points goods hide the countdown, show the points string as the price,
                        // and strike through shop_price as the old price.
                        if (goodsClass == 1) {
                            llTime.setVisibility(View.GONE);
                            exchange_integral = result.data.exchange_integral;
                            tvNewPrice.setText(result.data.exchange_integral);//积分
                            setTextDle(tvOldPrice, "¥" + result.data.shop_price);
                        } else {
                            tvNewPrice.setText(Utils.getMoeny(shopPirce));

                            // goods_promote is applied after goods_is_buy, so when both are
                            // positive the promote value wins. Example: 100 and 50 give restTime
                            // 50. When neither is positive, restTime keeps its earlier value.
                            if (result.data.goods_is_buy > 0) {
                                restTime = result.data.goods_is_buy;
                            }
                            // Both fields are treated as seconds by getTimer.
                            if (result.data.goods_promote > 0) {
                                restTime = result.data.goods_promote;
                            }

                            // The countdown row is only shown while time remains; the timer itself
                            // keeps running either way.
                            if (restTime > 0) {
                                llTime.setVisibility(View.VISIBLE);
                            } else {
                                llTime.setVisibility(View.GONE);
                            }

                            // The struck-through old price is market_price for goodsClass 0 and
                            // shop_price for goodsClass 2.
                            if (goodsClass == 0) {
                                setTextDle(tvOldPrice, "¥" + result.data.market_price);
                            } else if (goodsClass == 2) {
                                setTextDle(tvOldPrice, "¥" + result.data.shop_price);
                            }
                        }



                        // The shop card is shown only when supplier_info exists and has a
                        // non-empty value (shop name); otherwise the whole card is hidden.
                        if (result.data.supplier_info != null && !TextUtils.isEmpty(result.data.supplier_info.value)) {
                            ImageLoader.getInstance().displayImage(result.data.supplier_info.shop_logo, imgShop, Utils.getOptions(R.drawable.defalt_shop));//店铺logo
                            tvShopName.setText(result.data.supplier_info.value);//店名
                            // Cleared first, so a reload through "Refurbish" does not stack a
                            // second row of stars.
                            llXinYong.removeAllViews();
                            BitmapUtil.starLine(context, llXinYong, result.data.supplier_info.star, (int) getResources().getDimension(R.dimen.txtSize_14), (int) getResources().getDimension(R.dimen.txtSize_14));//信用度
                            tvXiaoLiang.setText("销量 " + result.data.supplier_info.sale_num);//销量
                            tvChanpin.setText("产品 " + result.data.supplier_info.product_num);//产品

                            // Same for the tag row; tag itself is expected to be non-null here,
                            // since its size is read directly.
                            llShopTag.removeAllViews();

                            if(result.data.supplier_info.tag.size()>0) {
                                BitmapUtil.shopTagLine(context, llShopTag, result.data.supplier_info.tag.size(), (int) getResources().getDimension(R.dimen.txtSize_9), (int) getResources().getDimension(R.dimen.txtSize_9), result.data.supplier_info.tag);//店铺标签
                            }
                            rlShop.setVisibility(View.VISIBLE);
                        }else{
                            rlShop.setVisibility(View.GONE);
                        }

                    } else {
                        // Non-200 codes are reported through BaseActivity's errorMsg with the
                        // parsed result.
                        errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Strikes through the whole string from 0 to its length; an empty string gets a zero-length
     * span.
     */
    private void setTextDle(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    /**
     * Builds the attribute bottom sheet once. The body is 3/4 of the display height, the window
     * sits at the bottom at full width, and the adapter callback reprices the dialog on each pick.
     */
    private void createDialog() {
        // Example: on a 1080 x 1920 display the body is 1080 x 1440 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayHeight * 3 / 4);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_goodsdetail, null);
        LinearLayout llBody = (LinearLayout) view.findViewById(R.id.ll_body);
        tvGuiGe1 = (TextView) view.findViewById(R.id.tv_guige_dialog0);
        llBody.setLayoutParams(params);
        TextView tvClass1 = (TextView) view.findViewById(R.id.tv_class1);

        // Currency label inside the dialog; values of goodsClass other than 0, 1 or 2 leave the
        // layout's text.
        if (goodsClass == 0 || goodsClass == 2) {
            tvClass1.setText("¥");
        } else if (goodsClass == 1) {
            tvClass1.setText("积分");
        }


        lvGoodsAttr = (ExpandListView) view.findViewById(R.id.lv_goods_attr);
        tv_dialog_select = (TextView) view.findViewById(R.id.tv_select_guige);
        tv_dialog_kucun = (TextView) view.findViewById(R.id.tv_dialog_kucun);
        tv_new_price = (TextView) view.findViewById(R.id.tv_newprice);
        imageDialogGoods = (CircleImageView) view.findViewById(R.id.img_dialog_goods);
        // The dialog thumbnail uses ratio 1.85 and radius 1 on this CircleImageView.
        imageDialogGoods.setRatio(1.85f);
        imageDialogGoods.setImageRadius(1);
        tvGoodsNum = (EditText) view.findViewById(R.id.tv_goods_num);

        view.findViewById(R.id.tv_goods_num_jian).setOnClickListener(this);
        view.findViewById(R.id.tv_goods_num_jia).setOnClickListener(this);

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.rl_queding).setOnClickListener(this);

        // The callback ignores its arguments and recomputes everything from the selected indices
        // in goodsAttrArrayList, which the adapter is expected to have updated before calling.
        attrSelectAdatper = new GoodsAttrSelectAdatper(context, goodsAttrArrayList) {
            @Override
            public void setSelelct(String attr_name, GoodsParam goodsParamSelect) {
                setGoodsAttrByDiaolg();
            }
        };
        lvGoodsAttr.setAdapter(attrSelectAdatper);

        // The cancel listener fires on back press or dialog.cancel(), not on the dismiss() used by
        // the confirm button, so only discarded edits are rolled back in onCancel.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        // Routes cancellation to this activity's onCancel.
        dialog.setOnCancelListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Removing the decor padding lets the sheet reach the screen edges; width MATCH_PARENT and
        // height WRAP_CONTENT are applied below.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高
        dialogWindow.setAttributes(lp);
    }

    /**
     * Single click dispatcher for the page, both tab bars and the dialog. Actions that need a
     * session key redirect to UserLoginActivity when the stored key is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select0:
            case R.id.ll_select0_view:
                setIndex(0);
                break;
            case R.id.ll_select1:
            case R.id.ll_select1_view:
                setIndex(1);
                break;
            // Refreshes the adapter so it redraws the current indices, and copies the page price
            // into the dialog, reformatted through Double.parseDouble and Utils.getMoeny, before
            // showing it.
            case R.id.ll_select:
                attrSelectAdatper.notifyDataSetChanged();
                tv_new_price.setText(Utils.getMoeny(Double.parseDouble(tvNewPrice.getText().toString())));
                dialog.show();
                break;
            // The cart screen opens only with a session key; otherwise the login screen opens.
            case R.id.rl_gocar:
                String userKe = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(userKe)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    startNewActivity(ShopCarActivity.class);
                }
                break;
            // The row and the heart icon both toggle: add when is_attention is 0, remove
            // otherwise.
            case R.id.rl_attention:
            case R.id.img_attention:
                if (is_attention == 0) {
                    addCollect();
                } else {
                    del();
                }
                break;
            // Sends the confirmed goods_attr and numGoods and stays on this page after success.
            case R.id.rl_add_car:
                String userKey1 = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(userKey1)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    addShopCart(goodsId, goods_attr, userKey1, numGoods, false);
                }
                break;
            // The same request as add-to-cart, but goCar true opens the cart after a successful
            // add.
            case R.id.rl_shop_car:
                String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(userKey)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    addShopCart(goodsId, goods_attr, userKey, numGoods, true);
                }
                break;
            // Points exchange sends only the goods id and the confirmed attribute ids; no quantity
            // is sent.
            case R.id.rl_shop_car_jf:
                String userKey2 = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(userKey2)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    getJiFenBuy(goodsId, goods_attr);
                }
                break;

            // Confirm: commit the selected indices into selectedSure first, because
            // setGoodsAttrSelect reads selectedSure to update tvGuiGe, tvNewPrice and goods_attr.
            case R.id.rl_queding:
                sureGuiGe();
                setGoodsAttrSelect();

                // Empty input is treated as 1 before parsing, so parseDouble never sees an empty
                // string.
                if(TextUtils.isEmpty(tvGoodsNum.getText().toString())){
                    tvGoodsNum.setText("1");
                }

                // Points goods are capped at one; larger input is reset to "1" with a message.
                if (goodsClass == 1) {
                    if (Double.parseDouble(tvGoodsNum.getText().toString()) > 1) {
                        tvGoodsNum.setText("1");
                        showErrorMessage("此为积分商品，只能兑换一件");
                    }
                }
                // Parsed as double and truncated, then clamped to at least 1; e.g. "0" becomes 1.
                dialogNumGoods = (int) Double.parseDouble(tvGoodsNum.getText().toString());
                if (dialogNumGoods < 1) {
                    dialogNumGoods = 1;
                }

                // Only here does the dialog's quantity become the page quantity sent with cart
                // requests.
                numGoods = dialogNumGoods;

                tvNum.setText(numGoods+"件");
                // dismiss(), not cancel(), so onCancel does not undo the confirmed values.
                dialog.dismiss();
                break;
            // Closing through the button counts as a cancel, which restores the dialog from the
            // page in onCancel.
            case R.id.dialog_close:
                dialog.cancel();
                break;
            // Decrements the dialog quantity but never below 1: "3" becomes "2", "1" stays "1".
            case R.id.tv_goods_num_jian:
                TLog.e("Num", tvGoodsNum.getText().toString());

                if(TextUtils.isEmpty(tvGoodsNum.getText().toString())){
                    tvGoodsNum.setText("1");
                }

                // The pre-decrement writes the reduced value back to the field.
                dialogNumGoods = (int) Double.parseDouble(tvGoodsNum.getText().toString());
                if (dialogNumGoods > 1) {
                    tvGoodsNum.setText(--dialogNumGoods+"");
                }
                break;
            // Money goods increment the field by one; points goods only show the one-item message.
            case R.id.tv_goods_num_jia:
                if (goodsClass == 0 || goodsClass == 2) {

                    if(TextUtils.isEmpty(tvGoodsNum.getText().toString())){
                        tvGoodsNum.setText("1");
                    }

                    TLog.e("Num", tvGoodsNum.getText().toString());
                    dialogNumGoods = (int) Double.parseDouble(tvGoodsNum.getText().toString());
                    tvGoodsNum.setText((++dialogNumGoods)+"");
                } else if (goodsClass == 1) {
                    showErrorMessage("此为积分商品，只能兑换一件");
                }
                break;
            case R.id.ll_select2:
            case R.id.ll_select2_view:
                setIndex(2);
                break;
            // Opens the shop page with the supplier id from the last detail response; null or
            // empty before loading shows "无店铺id".
            case R.id.ll_shop_click://进入店铺
                if(TextUtils.isEmpty(supplier_id)){
                    showErrorMessage("无店铺id");
                }else{
                    Intent intent = new Intent(context,ShopDetailNewActivity.class);

                    intent.putExtra("Shop_id",supplier_id);
                    startActivity(intent);
                }
                break;
            // Requests a chat URL for this product and its shop, then opens it in
            // WebViewKeFuActivity.
            case R.id.img_goods_kefu://客服
                getKeFuUrl(goodsId, supplier_id);
                break;
            case R.id.img_goods_share://分享
                share();
                break;
            default:
                break;

        }
    }

    /**
     * Reprices the dialog from the live selected index of every attribute. Example: price_low 10,
     * picks "红" (id 5, price "3") and "L" (id 9, price ""), gives label "红、L", ids "5,9" and price
     * 13.0. It then requests stock and image for "5,9"; with no attributes it does nothing.
     */
    public void setGoodsAttrByDiaolg() {

        StringBuffer selectedName = new StringBuffer();
        StringBuffer selectAttrId = new StringBuffer();

        // Starts from the base price, so repeated calls never accumulate surcharges.
        double shopPirce = shopLowPirce;
        TLog.e("价格","1:"+shopPirce);
        // With an empty list, neither the label nor the price is touched and no request is sent.
        if (goodsAttrArrayList.size() > 0) {
            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                // Attributes without a value list add no name, id or price.
                if (goodsAttrArrayList.get(i).attr_value == null) {
                    continue;
                }
                // selected must be a valid index into attr_value; names end with "、" and ids with
                // ",", trimmed after the loop.
                selectedName.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_name + "、");
                selectAttrId.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_id + ",");
                TLog.e("选择的规格", ":" + goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_name + "价格:" + goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price);
                TLog.e("价格","2:"+shopPirce);
                // Empty price strings add nothing.
                if(goodsAttrArrayList.get(i).attr_value!=null&&!TextUtils.isEmpty(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price)) {
                    shopPirce += Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price);
                }
            }

            TLog.e("价格","3:"+shopPirce);
            // Money goods show the summed price; points goods show the fixed points string
            // whatever was selected.
            if (goodsClass == 0 || goodsClass == 2) {
                tv_new_price.setText(Utils.getMoeny(shopPirce));
            } else if (goodsClass == 1) {
                tv_new_price.setText(exchange_integral);
            }
            // Skipped when nothing was appended, because substring(0, length - 1) would fail on an
            // empty buffer.
            if (selectedName.toString().length() > 0) {
                setDialogTextView(selectedName.toString().substring(0, selectedName.toString().length() - 1));
            }
            TLog.e("selectAttrId", ":" + selectAttrId.toString());

            // Trailing comma removed: "5,9," becomes "5,9"; stays empty when no attribute had
            // values.
            String AttrId = "";
            if (selectAttrId.length() > 0) {
                AttrId = selectAttrId.substring(0, selectAttrId.length() - 1);
            }

            TLog.e("selectAttrId", ":" + AttrId);
            // Sent even when AttrId is empty, e.g. when every attribute has a null value list.
            getGoodsAttrParam(goodsId, AttrId);
        }
    }

    /**
     * Same computation as setGoodsAttrByDiaolg but from selectedSure, writing to the page instead:
     * tvGuiGe, tvNewPrice and goods_attr. It makes no network request.
     */
    public void setGoodsAttrSelect() {

        StringBuffer selectedName = new StringBuffer();
        StringBuffer selectAttrId = new StringBuffer();

        //设置价格
        double shopPirce = shopLowPirce;
        // An empty attribute list leaves the page price, label and goods_attr as they were.
        if (goodsAttrArrayList.size() > 0) {
            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                if (goodsAttrArrayList.get(i).attr_value == null) {
                    continue;
                }
                // selectedSure must index into attr_value; it equals selected after sureGuiGe.
                selectedName.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_name + "、");
                selectAttrId.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_id + ",");
                if(goodsAttrArrayList.get(i).attr_value!=null&&!TextUtils.isEmpty(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_price)) {
                    shopPirce += Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_price);
                }
            }

            if (goodsClass == 0 || goodsClass == 2) {
                tvNewPrice.setText(Utils.getMoeny(shopPirce));
            } else if (goodsClass == 1) {
                tvNewPrice.setText(exchange_integral);
            }

            // Guards substring against an empty buffer, as in the dialog version.
            if (selectedName.toString().length() > 0) {
                setGuiGeTextView(selectedName.toString().substring(0, selectedName.toString().length() - 1));
            }
            // goods_attr keeps its previous value when no id was collected.
            if (selectAttrId.length() > 0) {
                goods_attr = selectAttrId.substring(0, selectAttrId.length() - 1);
            }
        }
    }

    /**
     * Runs when the dialog is cancelled (back press or close button) and rolls the dialog's label,
     * quantity and price back to the confirmed page values.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        TLog.e("DialogInterface", "onCancel");
        // The page's confirmed spec text replaces whatever the dialog showed during editing.
        setDialogTextView(tvGuiGe.getText().toString());

        // Discards the typed quantity; numGoods holds the last confirmed value.
        dialogNumGoods = numGoods;
        tvGoodsNum.setText(""+dialogNumGoods);

        // Copies the page price back, reformatted through parseDouble and getMoeny, matching what
        // the ll_select click does before showing.
        tv_new_price.setText(Utils.getMoeny(Double.parseDouble(tvNewPrice.getText().toString())));
    }


    /**
     * Commits the dialog picks: copies each attribute's selected index into selectedSure; must run
     * before setGoodsAttrSelect.
     */
    public void sureGuiGe() {
        if (goodsAttrArrayList.size() > 0) {
            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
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


    /**
     * @param goods_id     商品id
     * @param goods_attrid 规格id
     */
    private void getGoodsAttrParam(String goods_id, String goods_attrid) {
        // getGoodsAttrParam asks the server for the stock and gallery of one attribute-value
        // combination and shows them in the dialog. The picture falls back to the first album
        // image, or "" without an album, whenever the response has no gallery or the request
        // fails.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(GOODS_ID, goods_id);
            jsonObject.put("goods_attr", goods_attrid);

            // The overlay shows for every attribute change, since the adapter callback leads here.
            loadingHud();
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods/attrprice", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();

                    String s;

                    // On failure, the stock text is left as it was and only the image is reset to
                    // the fallback.
                    if (pictureList != null && pictureList.size() > 0) {
                        s = pictureList.get(0);
                    } else {
                        s = "";
                    }

                    ImageLoader.getInstance().displayImage(s, imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();

                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    Result<GoodsAttrprice> result = (Result<GoodsAttrprice>) JSON.parseObject(jsonString,
                            new TypeReference<Result<GoodsAttrprice>>() {
                            }.getType());

                    String s;

                    if (pictureList != null && pictureList.size() > 0) {
                        s = pictureList.get(0);
                    } else {
                        s = "";
                    }

                    // Success replaces the fallback with the first gallery image, if any, and
                    // shows product_num as stock.
                    if (result.code == 200) {
                        if (result.data.goods_gallery != null && result.data.goods_gallery.size() > 0) {
                            s = result.data.goods_gallery.get(0).img_url;
                        }
                        tv_dialog_kucun.setText("库存：" + result.data.product_num + "件");
                    } else {
                        errorMsg(result);
                    }

                    // Runs for both success and error codes, so the thumbnail always shows either
                    // the gallery image or the fallback.
                    ImageLoader.getInstance().displayImage(s, imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * @param goods_id   商品id
     * @param goods_attr 规格id
     */
    private void addShopCart(String goods_id, String goods_attr, String key, int numGoods, boolean goCar) {
        // Posts the item to the cart with the confirmed attribute ids, session key and quantity.
        // The numGoods parameter is used here, not the field, and goCar decides whether the cart
        // opens after success.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(GOODS_ID, goods_id);
            jsonObject.put("attrvalue_id", goods_attr);
            jsonObject.put("key", key);
            jsonObject.put("num", numGoods);

            loadingHud();
            // A POST request, unlike the detail and attribute lookups, which use getOnUi.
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
                    Result<String> result = (Result<String>) JSON.parseObject(jsonString,
                            new TypeReference<Result<String>>() {
                            }.getType());
                    // Success shows the server message; when goCar is true, the cart opens.
                    if (result.code == 200) {
                        showSuccessMessage(result.msg);

                        // goCar is an effectively final parameter, so the anonymous callback can
                        // read it.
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
     * 添加收藏
     */
    private void addCollect() {
        // Adds the product to favourites after a login check; on success it updates is_attention
        // and the heart, then broadcasts GOODS_ADD with goodsId so other screens and this one stay
        // in step.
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
                        Result<Integer> result = (Result<Integer>) JSON.parseObject(jsonString,
                                new TypeReference<Result<Integer>>() {
                                }.getType());
                        // State changes only after the server confirms with code 200.
                        if (result.code == 200) {
                            is_attention = 1;
                            imgAttention.setImageResource(R.drawable.guaizhu_gds_qian);
                            // The event tag and name must match what onEventMainThread compares:
                            // "GOODS_ADD" and the goods id.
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
     * 删除收藏
     */
    private void del() {
        // Removes the product from favourites; same flow as addCollect, but with no message before
        // the login redirect and a success message afterwards. It broadcasts GOODS_CANCLE with
        // goodsId.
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
                        Result<Integer> result = (Result<Integer>) JSON.parseObject(jsonString,
                                new TypeReference<Result<Integer>>() {
                                }.getType());
                        // The heart and state change only after code 200, then the removal is
                        // announced to subscribers.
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
     * 分享
     */
    private void share() {
        // Fetches share data for this product and passes it to Utils.share. No login check is
        // made, so an empty session key is sent for guests.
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
                    Result<GoodsDetail> result = (Result<GoodsDetail>) JSON.parseObject(jsonString,
                            new TypeReference<Result<GoodsDetail>>() {
                            }.getType());
                    // A null data with code 200 does nothing; otherwise goods_url is passed twice
                    // along with the name, brief and thumbnail.
                    if (result.code == 200) {
                        if (result.data != null) {
                            Utils.share(result.data.goods_url, result.data.goods_name, result.data.goods_brief, result.data.goods_url, result.data.goods_thumb, GoodsDetailActivity.this);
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
     * Starts a points exchange: it posts the product and confirmed attribute ids, then opens
     * JieSuanActivity with the returned order data, GOODS_CLASS 1 and a rec_id.
     */
    private void getJiFenBuy(String goods_id, String attrvalue_id) {
        // The key is read again here, so the method works even when called without onClick's
        // check.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put(GOODS_ID, goods_id);
                jsonObject.put("attrvalue_id", attrvalue_id);
                loadingHud();
                // The exchange call is a POST and carries no quantity, matching the one-item limit
                // enforced in the dialog.
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/exchange_goods/buy", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        hudDismiss();
                        Result<OrderConfirm> result = (Result<OrderConfirm>) JSON.parseObject(jsonString,
                                new TypeReference<Result<OrderConfirm>>() {
                                }.getType());
                        if (result.code == 200) {

                            // The whole OrderConfirm is passed as an intent extra below, so it
                            // goes through Intent serialization.
                            OrderConfirm orderConfirm = result.data;
                            String rec_id = "";
                            // rec_id comes from the first goods of the first cart group and stays
                            // "" when cart_list is null or empty.
                            if (orderConfirm.cart_list != null && orderConfirm.cart_list.size() > 0) {
                                for (int i = 0; i < orderConfirm.cart_list.size(); i++) {
                                    rec_id = orderConfirm.cart_list.get(0).goods_list.get(0).rec_id;

                                }
                            }

                            // The checkout screen receives the class flag, rec_id and the full
                            // order data under fixed extra keys.
                            Intent intent = new Intent(context, JieSuanActivity.class);
                            intent.putExtra("GOODS_CLASS", 1);
                            intent.putExtra("rec_id", rec_id);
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

    }


    /**
     * Requests a customer-service chat URL of type "goods" for this product and shop, and opens it
     * in a web view. A login is required first.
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
                // supplier_id is the value from the last detail response and is null before that
                // response arrives.
                jsonObject.put("id", goods_id);
                jsonObject.put("supplier_id", supplier_id);
                loadingHud();
                // On success, result.data.chat_url is passed as the "web_url" extra.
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
                        Result<KeFu> result = (Result<KeFu>) JSON.parseObject(jsonString,
                                new TypeReference<Result<KeFu>>() {
                                }.getType());
                        if (result.code == 200) {


                            // context is cast to BaseActivity to start the chat screen.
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
     * Splits restTime into days, hours, minutes and seconds and zero-pads each below 10. Example:
     * 90061 gives 1 day (90061 / 86400), 3661 left, so 1 hour, 1 minute, 1 second, shown as 01 01
     * 01 01.
     */
    private void getTimer() {
        // Integer division by 86400; 100 days or more print three digits, since padding applies
        // only below 10.
        DAY = (int) (restTime / (60 * 60 * 24));
        HOUR = (int) (restTime % (60 * 60 * 24) / (3600));
        MINUTE = (int) (restTime % 3600 / 60);
        SECOND = (int) (restTime % 60);
        TLog.e("ss", DAY + "+++++" + HOUR + "+++++" + MINUTE + "+++++" + SECOND);
        // Each unit is padded separately, so 5 shows as "05" and 12 as "12".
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
