/*
 * Shows one group-buy team that the user can join. getGoods loads the team and its goods, fills
 * the header views and sets groupId, the base price and the attribute list. A one-second timer
 * counts down the team's remaining seconds. Joining either confirms at once or, if the goods have
 * attributes, opens a bottom-sheet dialog; confirming there requests order confirmation and opens
 * JieSuanPinActivity. createDialog must run before any getGoods response arrives, because the
 * response path writes into the dialog's views, and goodsAttrArrayList is the same list instance
 * the dialog's adapter shows.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.garsalin.xianjisong.http.Bean.GoPinTuan;
import com.garsalin.xianjisong.http.Bean.GoodsAttribute;
import com.garsalin.xianjisong.http.Bean.GoodsAttrprice;
import com.garsalin.xianjisong.http.Bean.GoodsConfir;
import com.garsalin.xianjisong.http.Bean.GoodsDetailPinTuan;
import com.garsalin.xianjisong.http.Bean.GoodsParam;
import com.garsalin.xianjisong.http.Bean.OrderConfirm;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Shop;
import com.garsalin.xianjisong.http.Bean.TeamBean;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsAttrSelectAdatper;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as the click listener for the join button and both dialog buttons, and as the cancel
 * listener of its own dialog.
 */
public class PinTuanActivity extends BaseActivity implements View.OnClickListener , DialogInterface.OnCancelListener {

    /**
     * Built once in createDialog and reused for every join, so attribute selections persist
     * between openings.
     */
    private Dialog dialog;

    /**
     * Wraps goodsAttrArrayList itself, not a copy, so getGoods refills the list in place to keep
     * the adapter pointing at current data.
     */
    public GoodsAttrSelectAdatper attrSelectAdatper;

    /**
     * Intent extra key read in initView; callers must use this constant. The extra passed on to
     * JieSuanPinActivity uses the literal "TEAM_ID", which is not this constant's value.
     */
    public static final String TEAM_ID = "TEAD_ID";

    //列表
    private ExpandListView lvGoodsAttr;
    // 购物数量
    private EditText tvGoodsNum;
    //屏幕宽度
    private int displayWidth;

    private TextView tvShopName, tvGoodsName, tvDesc, tvGoodsPrice, tvTuanName, tvTuanTime;
    private ImageView imgGoods;
    private CircleImageView imgHead, imageDialogGoods;
    private TextView btnPindan;
    private TextView tv_dialog_select, tv_dialog_kucun, tvGuiGe1;
    private TextView tv_new_price;

    /**
     * teamId comes from the intent; goodsId and groupId only from a successful join_team response;
     * userKey is reread from the "sesskey" preference before each request so a login done
     * elsewhere is picked up.
     */
    private String teamId, goodsId, groupId, userKey;
    // 团剩余时间（秒）
    private long restTime = 0;
    /**
     * Count of members still missing; when above zero the countdown text is prefixed with it.
     */
    private int differ_num;
    /**
     * Drives the countdown task; cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * 商品规格
     */
    private String goods_attr = "";
    /**
     * 服务器返回的数据
     */
    public ArrayList<GoodsAttribute> goodsAttrArrayList = new ArrayList<>();
    //轮播图片列表
    private ArrayList<String> pictureList = new ArrayList<>();

    /**
     * Only pull-from-start is enabled, and each pull reloads the team.
     */
    private PullToRefreshScrollView scollView;

    // 拼团原价
    private double groupLowPirce;

    /**
     * Builds the main views and registers with EventBus; the registration is paired with the
     * unregister in onDestroy.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_pindan);
        setTitleText("去拼单");
        EventBus.getDefault().register(this);

        // Sent unchanged in every request; null if the extra is absent.
        teamId = getIntent().getStringExtra(TEAM_ID);
        // Used by createDialog as the dialog body width.
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();

        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        imgGoods = (ImageView) findViewById(R.id.img_goods);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        imgHead = (CircleImageView) findViewById(R.id.img_head);
        tvTuanName = (TextView) findViewById(R.id.tv_tuan_name);
        tvTuanTime = (TextView) findViewById(R.id.tv_tuan_time);
        btnPindan = (TextView) findViewById(R.id.btn_pindan);
        btnPindan.setOnClickListener(this);

        scollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Because only PULL_FROM_START is set, onPullUpToRefresh is never triggered and its body
        // stays empty.
        scollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Without a stored key the user is sent to login instead of reloading.
                userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if(TextUtils.isEmpty(userKey)){
                    startNewActivity(UserLoginActivity.class);
                }else {
                    getGoods(userKey, teamId);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });



    }

    /**
     * Another screen posting an event whose fromActivity is "Refurbish" makes this page reload
     * with the current key.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
            getGoods(userKey, teamId);
        }
    }

    /**
     * The timer starts before the first response, and the dialog is created before getGoods so its
     * views exist when the response fills them.
     */
    @Override
    protected void initData() {

        timer = new Timer();
        // First tick after one second, then one every second. A TimerTask instance can be
        // scheduled only once, so task is bound to this timer.
        timer.schedule(task, 1000, 1000);

        userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        createDialog();
        getGoods(userKey, teamId);
    }

    /**
     * Handles the join button, the dialog's confirm area and the dialog's close button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pindan:
                userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if(TextUtils.isEmpty(userKey)){
                    startNewActivity(UserLoginActivity.class);
                }else {
                    // groupId is set only after a successful join_team response that carried
                    // goods, so joining stays blocked until then.
                    if(TextUtils.isEmpty(groupId)) {
                        showErrorMessage("请下拉刷新数据");
                        return;
                    }
                    // With attributes the user picks values in the dialog; without any,
                    // confirmation is requested at once with attrvalue_id "0".
                    if(goodsAttrArrayList.size() > 0) {
                        dialog.show();
                    }else{
                        GoJieSuan(groupId, "0", userKey, teamId);
                    }
                }
                break;
            // Order matters: sureGuiGe copies selected into selectedSure, setGoodsAttrSelect
            // rebuilds goods_attr from selectedSure, and only then is goods_attr sent.
            case R.id.rl_queding:
                sureGuiGe();
                setGoodsAttrSelect();
                TLog.e("queding", "goods_attr :" + goods_attr);
                GoJieSuan(groupId, goods_attr, userKey, teamId);
                break;
            case R.id.dialog_close:
                // Cancelling calls onCancel, which does nothing, so the dialog's selected indexes
                // remain while the confirmed selectedSure ones are unchanged.
                dialog.cancel();
                break;
        }
    }

    /**
     * Commits the dialog choices: each attribute's confirmed index becomes its currently
     * highlighted index.
     */
    public void sureGuiGe(){
        if (goodsAttrArrayList.size() > 0) {
            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                goodsAttrArrayList.get(i).selectedSure = goodsAttrArrayList.get(i).selected;
            }
        }
    }

    //产生对话框
    private void createDialog() {
        // Body is full width and three quarters of displayHeight; for example a height of 1920
        // gives 1440.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayHeight * 3 / 4);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_dialog_goodsdetail_pin, null);
        LinearLayout llBody = (LinearLayout) view.findViewById(R.id.ll_body);
        tvGuiGe1 = (TextView) view.findViewById(R.id.tv_guige_dialog0);
        llBody.setLayoutParams(params);
        TextView tv_class1 = (TextView) view.findViewById(R.id.tv_class1);
        tv_class1.setText("\u00A5");

        lvGoodsAttr = (ExpandListView) view.findViewById(R.id.lv_goods_attr);

        tv_dialog_select = (TextView) view.findViewById(R.id.tv_select_guige);
        tv_dialog_kucun = (TextView) view.findViewById(R.id.tv_dialog_kucun);
        tv_new_price = (TextView) view.findViewById(R.id.tv_newprice);
        imageDialogGoods = (CircleImageView) view
                .findViewById(R.id.img_dialog_goods);

        imageDialogGoods.setRatio(1.85f);
        imageDialogGoods.setImageRadius(1);
        tvGoodsNum = (EditText) view.findViewById(R.id.tv_goods_num);

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.rl_queding).setOnClickListener(this);

        // Any pick in the list recomputes the dialog label and price and re-queries stock; the
        // callback's arguments are ignored because the method rereads every attribute's selected
        // index.
        attrSelectAdatper = new GoodsAttrSelectAdatper(context, goodsAttrArrayList) {
            @Override
            public void setSelelct(String attr_name,
                                   GoodsParam goodsParamSelect) {
                setGoodsAttrByDiaolg();
            }
        };
        lvGoodsAttr.setAdapter(attrSelectAdatper);

        // The window loses its decor padding and is anchored bottom-left with MATCH_PARENT width,
        // so the sheet spans the screen edge to edge at the bottom.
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
     * 请求网络请求参数
     * @param group_id
     * @param goods_attr
     * @param key
     * @param team_id
     */
    private void GoJieSuan(String group_id, String goods_attr, String key, String team_id) {
        // Posts the confirmation request; goods_attr is the comma-joined attribute value ids, or
        // "0" when the goods have none.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("attrvalue_id", goods_attr);
            jsonObject.put("key", key);
            jsonObject.put("team_id", team_id);
            // The loading indicator is dismissed in both callbacks.
            loadingHud();
            ShopHttpClient.postOnUi("https://api.shop.example/shopapi/index.php/pintuan/pintuan_confirm", jsonObject, new OkHttpCallBack() {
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
                    // On success the response's group_info is reshaped into a cart_list holding
                    // one Shop with one GoodsConfir before being handed to JieSuanPinActivity;
                    // other codes go to errorMsg.
                    if (result.code == 200) {
                        OrderConfirm orderConfirm = result.data;
                        Intent mIntent = new Intent(context, JieSuanPinActivity.class);
                        // An empty or null team_id is passed as "0".
                        mIntent.putExtra("TEAM_ID" , TextUtils.isEmpty(orderConfirm.team_id) ? "0" : orderConfirm.team_id);
                        // cart_list is always replaced, so it ends up empty when group_info is
                        // absent.
                        orderConfirm.cart_list = new ArrayList<Shop>();
                        if(orderConfirm.group_info != null) {
                            mIntent.putExtra("GROUP_ID" , orderConfirm.group_info.group_id);
                            mIntent.putExtra("attrvalue_id" , TextUtils.isEmpty(orderConfirm.group_info.attrvalue_id) ? "0" : orderConfirm.group_info.attrvalue_id);
                            Shop shop = new Shop();
                            shop.shop_name = orderConfirm.group_info.supplier_name;
                            shop.supplier_id = orderConfirm.group_info.supplier_id;
                            shop.shipping = orderConfirm.shipping;
                            shop.shipping_fee = orderConfirm.shipping.shipping_fee;

                            ArrayList<GoodsConfir> goods_list = new ArrayList<GoodsConfir>();
                            GoodsConfir goodsConfir = new GoodsConfir();
                            goodsConfir.goods_name = orderConfirm.group_info.group_name;
                            // group_price is turned into its String form for the item price.
                            goodsConfir.goods_price = String.valueOf(orderConfirm.group_info.group_price);
                            goodsConfir.goods_thumb = orderConfirm.group_info.goods_thumb_url;
                            goodsConfir.goods_number = orderConfirm.group_info.default_num;
                            goodsConfir.goods_attr = orderConfirm.group_info.goods_attr;
                            goods_list.add(goodsConfir);

                            shop.goods_list = goods_list;
                            orderConfirm.cart_list.add(shop);
                        }
                        // putExtra with an object requires OrderConfirm to be Serializable or
                        // Parcelable.
                        mIntent.putExtra("jiesuan_data",orderConfirm);
                        startActivity(mIntent);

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
     * 请求网络
     * @param team_id
     */
    private void getGoods(String key, String team_id) {
        // Loads the team and goods for the key and team id; the refresh indicator is completed on
        // both success and failure, so a pull never stays spinning.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("team_id", team_id);
            loadingHud();
            ShopHttpClient.getOnUi("https://api.shop.example/shopapi/index.php/pintuan/join_team", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                    scollView.onRefreshComplete();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    scollView.onRefreshComplete();
                    Result<GoPinTuan> result = JSON.parseObject(jsonString, new TypeReference<Result<GoPinTuan>>() {
                    }.getType());
                    if (result.code == 200) {
                        // A 200 code is taken to carry data; goods and team are each checked for
                        // null on their own.
                        GoodsDetailPinTuan goodsDetailPinTuan = result.data.goods;
                        if(goodsDetailPinTuan != null) {
                            tvShopName.setText(goodsDetailPinTuan.supplier_name);
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            // Goods whose supplier_id is "0" get an image span from BitmapUtil
                            // before the group name.
                            if("0".equals(goodsDetailPinTuan.supplier_id)) {
                                builder.append(BitmapUtil.setImageSpan(context));
                            }
                            builder.append(goodsDetailPinTuan.group_name);
                            tvGoodsName.setText(builder);
                            tvGoodsPrice.setText(Utils.getMoenyString(goodsDetailPinTuan.group_price));
                            // Base price onto which both attribute sums add their value prices.
                            groupLowPirce = goodsDetailPinTuan.group_price;
                            goodsId = goodsDetailPinTuan.goods_id;
                            groupId = goodsDetailPinTuan.group_id;

                            ImageLoader.getInstance().displayImage(goodsDetailPinTuan.goods_thumb_url, imgGoods, Utils.getOptions(R.drawable.default_nopic));
                        }
                        TeamBean team = result.data.team;
                        if(team != null) {
                            tvTuanName.setText(team.user_name);
                            // Shop price is appended only when goods were returned.
                            tvDesc.setText(team.group_num + "人团·" + (goodsDetailPinTuan != null ? " 单买价" + goodsDetailPinTuan.shop_price + "元" : ""));
                            // Remaining seconds come from two server values, so the device clock
                            // plays no part; for example end_time 1000 and server_time 400 give
                            // 600, shown as 600000 ms.
                            restTime = team.end_time - team.server_time;
                            differ_num = team.differ_num;
                            if (differ_num > 0) {
                                tvTuanTime.setText("还差" + differ_num + "人,剩余" + TimeUtils.shouFormatDuringIOne((restTime) * 1000));
                            }else {
                                tvTuanTime.setText("剩余" + TimeUtils.shouFormatDuringIOne((restTime) * 1000));
                            }

                            ImageLoader.getInstance().displayImage(team.headimg_url, imgHead, Utils.getOptions(R.drawable.head));

                            // is_join 1 enables the button with the join label; 2 disables it and
                            // shows the server's notice; any other value leaves the button as it
                            // was.
                            if(1 == team.is_join) {
                                btnPindan.setEnabled(true);
                                btnPindan.setClickable(true);
                                btnPindan.setBackgroundResource(R.drawable.bg_stroke_green_fill);
                                btnPindan.setText("拼  单");
                            }else if(2 == team.is_join) {
                                btnPindan.setEnabled(false);
                                btnPindan.setClickable(false);
                                btnPindan.setBackgroundResource(R.drawable.bg_stroke_gray_fill_new);
                                btnPindan.setText(team.notice);
                            }
                        }

                        // Clearing and refilling keeps the list shared with the adapter; a missing
                        // goods_attr leaves it empty, so the join button skips the dialog.
                        goodsAttrArrayList.clear();
                        if(result.data.goods_attr != null) {
                            goodsAttrArrayList.addAll(result.data.goods_attr);
                        }
                        // Dialog label, price and stock follow selected, while the main price and
                        // goods_attr follow selectedSure.
                        setGoodsAttrByDiaolg();
                        setGoodsAttrSelect();
                    }else{
                        errorMsg(result);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread but posts its work to the UI thread, so restTime is read and
     * decremented on the same thread that getGoods writes it from.
     */
    private TimerTask task = new TimerTask() {
        public void run () {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While restTime is zero or more it is shown and then decremented; starting at
                    // 2 the ticks show 2, 1 and 0, and the fourth tick takes the ended branch.
                    if(restTime >= 0){
                        if (differ_num > 0) {
                            tvTuanTime.setText("还差" + differ_num + "人,剩余" + TimeUtils.shouFormatDuringIOne((restTime) * 1000));
                        }else {
                            tvTuanTime.setText("剩余" + TimeUtils.shouFormatDuringIOne((restTime) * 1000));
                        }
                        restTime--;
                    }else{
                        // Once negative, every later tick shows zero and keeps the button disabled
                        // with "已结束".
                        if (differ_num > 0) {
                            tvTuanTime.setText("还差" + differ_num + "人,剩余" + TimeUtils.shouFormatDuringIOne(0L));
                        }else {
                            tvTuanTime.setText("剩余" + TimeUtils.shouFormatDuringIOne(0L));
                        }
                        btnPindan.setEnabled(false);
                        btnPindan.setClickable(false);
                        btnPindan.setBackgroundResource(R.drawable.bg_stroke_gray_fill_new);
                        btnPindan.setText("已结束");
                    }
                }
            });
        }
    };


    /**
     * Cancelling stops ticks from posting updates to a destroyed activity, and unregistering
     * matches the register in initView.
     */
    @Override
    protected void onDestroy() {
        if(timer !=null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called when the dialog is cancelled by its close button or back; it does nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Sets the dialog's label of chosen attribute value names.
     */
    private void setDialogTextView(String text) {
        tv_dialog_select.setText(text);
    }

    /**
     * Uses each attribute's selected index: names are joined with "、", ids with ",", and the price
     * is the base plus every non-empty value price. For example a base of 20.0 with value prices
     * "3" and "" gives 23.0. With an empty list nothing is updated and no stock request is made.
     */
    public void setGoodsAttrByDiaolg() {
        StringBuffer selectedName = new StringBuffer();
        StringBuffer selectAttrId = new StringBuffer();
        double groupPirce = groupLowPirce;
        TLog.e("价格", "1:" + groupPirce);
        if (goodsAttrArrayList.size() > 0) {

            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                // Attributes without a value list add neither name, id nor price.
                if (goodsAttrArrayList.get(i).attr_value == null) {
                    continue;
                }
                // selected is used directly as an index into attr_value, so it must lie within
                // that list.
                selectedName.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_name + "、");
                selectAttrId.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_id + ",");
                TLog.e("选择的规格", ":" + goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_name + "价格:" + goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price);
                TLog.e("价格", "2:" + groupPirce);
                if (goodsAttrArrayList.get(i).attr_value != null && !TextUtils.isEmpty(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price)) {
                    groupPirce += Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selected).attr_value_price);
                }
            }
            TLog.e("价格", "3:" + groupPirce);
            tv_new_price.setText(Utils.getMoeny(groupPirce));
            if (selectedName.toString().length() > 0) {
                // Drops the trailing separator, so "红、大、" becomes "红、大".
                setDialogTextView(selectedName.toString().substring(0, selectedName.toString().length() - 1));
            }
            TLog.e("selectAttrId", ":" + selectAttrId.toString());
            String AttrId = "";
            if (selectAttrId.length() > 0) {
                // Likewise "12,15," becomes "12,15" before being sent.
                AttrId = selectAttrId.substring(0, selectAttrId.length() - 1);
            }
            TLog.e("selectAttrId", ":" + AttrId);
            // Every recomputation, including each pick in the dialog, starts a new stock request.
            getGoodsAttrParam(goodsId, AttrId);
        }
    }

    /**
     * Same sums as setGoodsAttrByDiaolg but over selectedSure; it writes the main price and
     * goods_attr instead of the dialog views, and leaves goods_attr unchanged when no ids were
     * collected.
     */
    public void setGoodsAttrSelect() {
        StringBuffer selectedName = new StringBuffer();
        StringBuffer selectAttrId = new StringBuffer();
        double groupPirce = groupLowPirce;
        if (goodsAttrArrayList.size() > 0) {

            for (int i = 0; i < goodsAttrArrayList.size(); i++) {
                if (goodsAttrArrayList.get(i).attr_value == null) {
                    continue;
                }
                selectedName.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_name + "、");
                selectAttrId.append(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_id + ",");
                if (goodsAttrArrayList.get(i).attr_value != null && !TextUtils.isEmpty(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_price)) {
                    groupPirce += Double.parseDouble(goodsAttrArrayList.get(i).attr_value.get(goodsAttrArrayList.get(i).selectedSure).attr_value_price);
                }
            }
            // The summed price is shown as the "¥" sign followed by the raw double, unlike the
            // dialog price, which goes through Utils.getMoeny.
            tvGoodsPrice.setText("¥" + groupPirce);
            if (selectAttrId.length() > 0) {
                goods_attr = selectAttrId.substring(0, selectAttrId.length() - 1);
            }
        }
    }

    /**
     * 进入界面必须联网获取属性前联网
     */
    private void getGoodsAttrParam(String goods_id, String goods_attr) {
        // Queries the stock and gallery for the goods id and the comma-joined attribute ids, then
        // shows the stock count and a picture in the dialog.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_id", goods_id);
            jsonObject.put("goods_attr", goods_attr);

            loadingHud();
            ShopHttpClient.getOnUi("http://api.shop.example/shopapi/index.php/Goods/attrprice", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                    // Even on failure the dialog image is set, from the first pictureList entry or
                    // "".
                    String s = pictureList != null && pictureList.size() > 0 ? pictureList.get(0) : "";
                    ImageLoader.getInstance().displayImage(s, imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));

                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    Result<GoodsAttrprice> result = JSON.parseObject(jsonString, new TypeReference<Result<GoodsAttrprice>>() {
                    }.getType());
                    // Default image is the first pictureList entry; a non-empty gallery in a 200
                    // response replaces it with its first img_url.
                    String dialogPic = pictureList != null && pictureList.size() > 0 ? pictureList.get(0) : "";
                    if (result.code == 200) {
                        if (result.data.goods_gallery != null && result.data.goods_gallery.size() > 0) {
                            dialogPic = result.data.goods_gallery.get(0).img_url;
                        }

                        tv_dialog_kucun.setText("库存：" + result.data.product_num + "件");

                    } else {
                        errorMsg(result);
                    }
                    // The image is displayed whatever the result code, so an error still refreshes
                    // the picture.
                    ImageLoader.getInstance().displayImage(dialogPic, imageDialogGoods, Utils.getOptions(R.drawable.default_nopic));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
