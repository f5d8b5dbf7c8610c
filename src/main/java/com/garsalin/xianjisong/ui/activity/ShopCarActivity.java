/*
 * Shows the signed-in user's shopping cart grouped into CarList shops, keeps a running total of
 * checked goods, and sends the checked items to order confirmation. The cart is fetched on start
 * and again whenever an EventBusBody with fromActivity "Refurbish" arrives. Each fetch refills
 * carLists, which ShopCarAdatper shares and whose check flags it changes. The adapter calls back
 * into this activity to update the select-all icon, recompute totals and delete goods, and every
 * path that changes items or check state ends with jiSuanMoney. Any action that needs the
 * "sesskey" preference opens UserLoginActivity when that preference is empty.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Bonus;
import com.garsalin.xianjisong.http.Bean.CarList;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.OrderConfirm;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.ShopCar;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.ShopCarAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShopCarActivity extends BaseActivity implements View.OnClickListener {
    private ListView lvShopCar;
    private RelativeLayout rlCheckAll, rlNotice;
    private TextView tvNotice;
    /**
     * The one list instance handed to the adapter. It is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the current data.
     */
    private ArrayList<CarList> carLists = new ArrayList<>();
    private TextView tvAllMoney, tvHeJiNum;
    private View emptyView;
    private ImageView imgCheckAll;
    private ShopCarAdatper carAdatper;
    /**
     * Mirrors the select-all icon; the adapter's callbacks set it and the select-all click toggles
     * it.
     */
    private boolean isAllSelect = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_car);
        setTitleText("购物车");
        // Registered here and unregistered in onDestroy, so refresh events reach onEventMainThread
        // only while the screen exists.
        EventBus.getDefault().register(this);
        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        lvShopCar = (ListView) findViewById(R.id.lv_shop_car);
        rlCheckAll = (RelativeLayout) findViewById(R.id.rl_select_all);
        imgCheckAll = (ImageView) findViewById(R.id.check_all);
        tvAllMoney = (TextView) findViewById(R.id.tv_all_money);
        tvHeJiNum = (TextView) findViewById(R.id.tv_heji_num);
        rlCheckAll.setOnClickListener(this);
        findViewById(R.id.rl_jiesuan).setOnClickListener(this);
        // The anonymous subclass supplies the hooks the adapter calls when check state or
        // deletions change. The all-checked and not-all-checked hooks update the icon and flag,
        // checkedJiSuan recomputes totals, and delShopGoods runs the server delete.
        carAdatper = new ShopCarAdatper(context, carLists) {
            @Override
            public void isAllChecked() {
                TLog.e("isAllShopChecked", "所有的商店都选择的");
                isAllSelect = true;
                imgCheckAll.setImageResource(R.drawable.check_true_1);
            }

            @Override
            public void isNoAllChecked() {
                isAllSelect = false;
                imgCheckAll.setImageResource(R.drawable.check_no_1);
            }

            @Override
            public void checkedJiSuan() {
                jiSuanMoney();
            }

            @Override
            public void delShopGoods(String goodsId, String recId) {
                delCar(goodsId, recId);
            }
        };
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无购买商品信息");
        lvShopCar.setAdapter(carAdatper);
    }

    /**
     * Sums quantities, and quantity times unit price, over checked goods in every shop, skipping
     * shops with no goods list. For example, checked goods of 2 at 3.5 and 1 at 10 give a count of
     * 3 and a total of 17.0, formatted by Utils.getMoenyString.
     */
    private void jiSuanMoney() {
        int checkedNum = 0;
        double checkedMoney = 0;
        for (int i = 0; i < carLists.size(); i++) {
            CarList carList = carLists.get(i);
            if (carList.goods_list != null) {
                for (int y = 0; y < carList.goods_list.size(); y++) {
                    if (carList.goods_list.get(y).isChecked) {
                        checkedNum = checkedNum + carList.goods_list.get(y).goods_number;
                        double goods_price = carList.goods_list.get(y).goods_price;
                        checkedMoney = checkedMoney + (carList.goods_list.get(y).goods_number * goods_price);
                    }
                }
            }
        }
        tvAllMoney.setText(Utils.getMoenyString(checkedMoney));
        tvHeJiNum.setText("(" + checkedNum + ")");
    }

    @Override
    protected void initData() {
        // The cart loads only when a session key is saved; otherwise the login screen opens and
        // the list stays empty.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getShopCart(userKey, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody body) {
        // Only the "Refurbish" tag triggers a reload, with the HUD shown; events from other
        // screens are ignored here.
        if (body.fromActivity.equals("Refurbish")) {
            String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
            if (TextUtils.isEmpty(userKey)) {
                startNewActivity(UserLoginActivity.class);
            } else {
                getShopCart(userKey, true);
            }
        }
    }

    /**
     * 删除商品
     */
    private void delCar(final String goodsId, final String rec_id) {
        // The request carries only the session key and rec_id; goodsId is not part of it.
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("rec_id", rec_id);
                loadingHud();
                // This call uses ShopHttpClient.getOnUi, whereas the cart list and order
                // confirmation requests use postOnUi.
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Cart/cart_del", jsonObject,
                        new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        Result<String> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<String>>() {
                                }.getType());
                        // On code 200 the item is removed locally instead of fetching the cart
                        // again.
                        if (result.code == 200) {
                            // Both loops walk backwards so that remove(index) does not shift
                            // elements still to be visited, and a shop whose goods list becomes
                            // empty is dropped too. For a shop holding rec_ids 5 and 7, deleting 5
                            // leaves 7 and the shop stays.
                            for (int i = carLists.size() - 1; i >= 0; i--) {
                                CarList carList = carLists.get(i);
                                if (carList.goods_list != null) {
                                    for (int y = carList.goods_list.size() - 1; y >= 0; y--) {
                                        if (carList.goods_list.get(y).rec_id.equals(rec_id)) {
                                            carList.goods_list.remove(y);
                                        }
                                    }
                                }
                                if (carList.goods_list.isEmpty()) {
                                    carLists.remove(i);
                                }
                            }
                            // Refresh the list and recompute so the totals no longer include the
                            // deleted item.
                            carAdatper.notifyDataSetChanged();
                            jiSuanMoney();
                            showSuccessMessage(result.msg);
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
     * 购物车查询
     */
    private void getShopCart(String key, final boolean isShow) {
        // isShow controls only the HUD. It is true from initData and refresh events, and false for
        // the quiet reload after the checkout check returns code 600.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            if (isShow) {
                loadingHud();
            }
            ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/Cart/cart_list", jsonObject,
                    new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    if (isShow) {
                        hudDismiss();
                    }
                }

                @Override
                public void onResponse(String jsonString) {
                    if (isShow) {
                        hudDismiss();
                    }
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    Result<ShopCar> result = JSON.parseObject(jsonString,
                            new TypeReference<Result<ShopCar>>() {
                            }.getType());
                    // On success the cart is replaced wholesale and the empty view is attached, so
                    // the empty view appears only once data has loaded. The notice bar shows only
                    // when the server sends non-empty notice text.
                    if (result.code == 200) {
                        carLists.clear();
                        carLists.addAll(result.data.cart_list);
                        lvShopCar.setEmptyView(emptyView);
                        if (TextUtils.isEmpty(result.data.notice)) {
                            rlNotice.setVisibility(View.GONE);
                        } else {
                            rlNotice.setVisibility(View.VISIBLE);
                            tvNotice.setText(result.data.notice);
                        }
                    } else {
                        errorMsg(result);
                    }
                    // Runs on both success and error codes; after an error code the previous
                    // contents are redrawn and the totals recomputed.
                    carAdatper.notifyDataSetChanged();
                    jiSuanMoney();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户是否可以跳入结算页面
     */
    private void getJieSuanDate(final String rec_id) {
        // Asks the server whether the comma-separated rec_ids can be checked out. If so, it opens
        // JieSuanActivity with the returned OrderConfirm.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("rec_id", rec_id);
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/buy/confirm_order", jsonObject,
                        new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        hudDismiss();
                        Result<OrderConfirm> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<OrderConfirm>>() {
                                }.getType());
                        if (result.code == 200) {
                            OrderConfirm orderConfirm = result.data;
                            // For each shop that offers coupons, a placeholder entry meaning no
                            // coupon, with money "0", is inserted at index 0 so it heads the list
                            // passed on. Shops with no coupons get no placeholder.
                            if (orderConfirm.cart_list != null && orderConfirm.cart_list.size() > 0) {
                                for (int i = 0; i < orderConfirm.cart_list.size(); i++) {
                                    if (orderConfirm.cart_list.get(i).bonus != null && orderConfirm.cart_list.get(i)
                                            .bonus.size() > 0) {
                                        Bonus bonus = new Bonus();
                                        bonus.bonus_id = "不使用优惠券";
                                        bonus.type_name = "不使用优惠券";
                                        bonus.type_money = "0";
                                        orderConfirm.cart_list.get(i).bonus.add(0, bonus);
                                    }
                                }
                            }
                            // Passes rec_id, GOODS_CLASS 0 and the OrderConfirm as "jiesuan_data";
                            // OrderConfirm must be Serializable or Parcelable for putExtra to
                            // accept it.
                            Intent intent = new Intent(context, JieSuanActivity.class);
                            intent.putExtra("rec_id", rec_id);
                            intent.putExtra("GOODS_CLASS", 0);
                            intent.putExtra("jiesuan_data", orderConfirm);
                            startActivity(intent);
                        } else if (result.code == 600) {
                            String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                            if (TextUtils.isEmpty(userKey)) {
                                startNewActivity(UserLoginActivity.class);
                            } else {
                                getShopCart(userKey, false);
                            }
                            errorMsg(result);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_all:
                // Toggles the flag, then sets every shop and every good to the new state so
                // adapter rows and totals match the icon.
                isAllSelect = !isAllSelect;
                if (isAllSelect) {
                    imgCheckAll.setImageResource(R.drawable.check_true_1);
                    for (int i = 0; i < carLists.size(); i++) {
                        CarList carList = carLists.get(i);
                        carList.isChecked = true;
                        if (carList.goods_list != null) {
                            for (int y = 0; y < carList.goods_list.size(); y++) {
                                carList.goods_list.get(y).isChecked = true;
                            }
                        }
                    }
                    carAdatper.notifyDataSetChanged();
                } else {
                    imgCheckAll.setImageResource(R.drawable.check_no_1);
                    for (int i = 0; i < carLists.size(); i++) {
                        CarList carList = carLists.get(i);
                        carList.isChecked = false;
                        if (carList.goods_list != null) {
                            for (int y = 0; y < carList.goods_list.size(); y++) {
                                carList.goods_list.get(y).isChecked = false;
                            }
                        }
                    }
                    carAdatper.notifyDataSetChanged();
                }
                jiSuanMoney();
                break;
            case R.id.rl_jiesuan:
                // Builds the checked rec_ids as a comma list and strips the trailing comma;
                // checked goods 12 and 15 give "12,15". If nothing is checked the string is empty,
                // and a prompt is shown instead of sending a request.
                StringBuffer recId = new StringBuffer();
                for (int i = 0; i < carLists.size(); i++) {
                    CarList carList = carLists.get(i);
                    if (carList.goods_list != null) {
                        for (int y = 0; y < carList.goods_list.size(); y++) {
                            if (carList.goods_list.get(y).isChecked) {
                                recId.append(carList.goods_list.get(y).rec_id + ",");
                            }
                        }
                    }
                }
                String rec_id = "";
                if (recId.length() > 0) {
                    rec_id = recId.substring(0, recId.length() - 1);
                }
                if (TextUtils.isEmpty(rec_id)) {
                    showErrorMessage("请选择商品");
                } else {
                    getJieSuanDate(rec_id);
                }
                break;
        }
    }
}
