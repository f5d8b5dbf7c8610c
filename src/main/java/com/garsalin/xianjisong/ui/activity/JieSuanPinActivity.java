/*
 * Runs the checkout screen for a group-buy order. It shows the order confirmation passed in the
 * launching intent and lets the user choose an address or pickup point, shop coupons, an invoice,
 * and value-card or balance payment. It keeps the displayed amount due in step with those choices,
 * then submits the purchase. initView binds views and listeners and reads the intent extras;
 * initData then reads the OrderConfirm and fills the screen through setDate and pickView. Later
 * changes come from the coupon dialog, the two payment switches and EventBus events posted by the
 * address, invoice, pickup and password screens, and each ends by recomputing the due amount
 * through payMenoy. Submitting goes through creatOrderBefor, which may ask for a payment password,
 * and then creatOrder posts the order and routes to payment or to the group pages.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Address;
import com.garsalin.xianjisong.http.Bean.Bonus;
import com.garsalin.xianjisong.http.Bean.CreateOrder;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.EventBusPickUp;
import com.garsalin.xianjisong.http.Bean.FaPiao;
import com.garsalin.xianjisong.http.Bean.OrderConfirm;
import com.garsalin.xianjisong.http.Bean.OrderMoney;
import com.garsalin.xianjisong.http.Bean.OrderSurplus;
import com.garsalin.xianjisong.http.Bean.OrderValuecard;
import com.garsalin.xianjisong.http.Bean.Payment;
import com.garsalin.xianjisong.http.Bean.PickUpAddress;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Shop;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.BonusListAdatper;
import com.garsalin.xianjisong.ui.adapter.ShopJieSuanAdatper;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.garsalin.xianjisong.view.switchbutton.SwitchButton;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller and its own click listener; the rows, the commit button and the coupon
 * dialog's close button all route to onClick.
 */
public class JieSuanPinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag is also set as the action of the intent that opens OrderPayActivity after a successful
     * order.
     */
    public static final String Tag = JieSuanPinActivity.class.getSimpleName();
    /**
     * Intent extra keys read in initView and initData; CONFIRM carries the serialized OrderConfirm
     * that setDate renders.
     */
    public static final String CONFIRM = "jiesuan_data";
    public static final String GOODS_CLASS = "GOODS_CLASS";
    public static final String GROUPID = "GROUP_ID";
    public static final String TEAMID = "TEAM_ID";
    public static final String ATTRVALUE_ID = "attrvalue_id";

    private Intent intent;
    /**
     * group_id, team_id and attrvalue_id come from the launching intent unchanged. group_id is
     * sent with both the address-change and buy requests, the other two only with the buy request.
     */
    private String group_id = "";
    private String team_id;
    /**
     * Address the order is delivered to, taken from setDate or from a successful getDate response;
     * creatOrder sends it only when is_pickup is not 1, and it stays empty when no address exists.
     */
    private String address_id = "";

    /**
     * Address id sent to the address-change request; it starts as the confirmed address and is
     * replaced when AddressListActivity posts a new choice.
     */
    private String selectaddress_id = "";
    /**
     * 0 shows a money total, 1 shows a points total, and -1 is rejected in creatOrder before any
     * request is built.
     */
    private int goodsclass = 0;
    private String attrvalue_id;
    private OrderConfirm orderConfirm;
    private ArrayList<Shop> shopArrayList = new ArrayList<>();
    private ShopJieSuanAdatper adatper;
    private ExpandListView expandListView;
    private TextView tvAddressName, tvAddressPhone, tvAddress, tvPay, tvFaPiao, tvMoneyDai, tvGoodsNum, tvGoodsTotalPrice;
    private RelativeLayout llAddressNo, rlFaPiao, rlValueCard, rlSurplus, rlSurplusSwitch, rlValueCardSwitch;
    private LinearLayout llAddressHave, llPay, llOpen0, llOpen1;
    private ExpandListView lvBonus;
    private Dialog dialogBonus;
    private int displayWidth;
    public int displayHeight;
    public ArrayList<Payment> payments = new ArrayList<>();
    private EditText edLiuYan, edtName, edtPhone;
    /**
     * Invoice state: have switches tax on in payMenoy, rate is the percentage parsed in setDate,
     * and leixing, name_fapiao and contents_select are sent as the invoice block in creatOrder.
     */
    private boolean have = false;
    private double rate = 0;
    private int leixing = 0;
    private String name_fapiao = "";
    private ArrayList<String> contents_fapiao = new ArrayList<>();
    private String contents_select = "";
    private BonusListAdatper bonusListAdatper;
    private SwitchButton switchButtonValueCard, switchButtonSurplus;
    private TextView tvCanUseValue, tvPayValue, tvCanUseSurplus, tvPaySurplus;
    /**
     * valuecard and surplus stay null unless the server reports a positive balance; while null,
     * the matching switch unchecks itself as soon as it is turned on.
     */
    private OrderValuecard valuecard;
    private OrderSurplus surplus;
    private OrderMoney money;
    private double toPayMoney = 0.0;
    /**
     * One-shot flag so onResume shows the server's first error only on the first resume, not each
     * time the user returns from a sub-screen.
     */
    private boolean showError = true;
    /**
     * Becomes 1 only in pickView; it decides whether creatOrder sends pickup fields or address_id.
     */
    private int is_pickup = 0;
    private PickUpAddress pickUpAddress;
    private ScrollView scrollView;
    private TextView tvZiTiShop, tvZiTiAddress;
    /**
     * Reads the intent extras, binds views and wires listeners. The display size is measured
     * before createBonusDialog runs because the dialog body is sized from it. EventBus
     * registration here is paired with the unregister in onDestroy.
     */
    @Override
    protected void initView() {

        setContentView(R.layout.activity_jiesuan);
        setTitleText("确认订单");

        displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        EventBus.getDefault().register(this);
        intent = getIntent();
        group_id = intent.getStringExtra(GROUPID);
        team_id = intent.getStringExtra(TEAMID);
        attrvalue_id = intent.getStringExtra(ATTRVALUE_ID);
        goodsclass = intent.getIntExtra(GOODS_CLASS, 0);
        scrollView = findViewById(R.id.scroll_view);

        llAddressHave = findViewById(R.id.ll_address_have);
        llAddressNo = findViewById(R.id.ll_address_no);
        tvAddressName = findViewById(R.id.tv_address_name);
        tvAddressPhone = findViewById(R.id.tv_address_phone);
        tvAddress = findViewById(R.id.tv_address);
        tvPay = findViewById(R.id.tv_pay);
        tvFaPiao = findViewById(R.id.tv_fapiao);
        tvMoneyDai = findViewById(R.id.tv_dai_money);
        tvGoodsNum = findViewById(R.id.tv_goods_num);
        tvGoodsTotalPrice = findViewById(R.id.tv_goods_total_price);
        edLiuYan = findViewById(R.id.ed_liuyan);
        llPay = findViewById(R.id.ll_pay);
        rlValueCard = findViewById(R.id.rl_valuecard);
        switchButtonValueCard = findViewById(R.id.button_valuecard_switch);
        rlValueCardSwitch = findViewById(R.id.rl_valuecard_switch);
        tvCanUseValue = findViewById(R.id.tv_can_use_valuecard);
        tvPayValue = findViewById(R.id.tv_can_use_pay);

        llOpen0 = findViewById(R.id.ll_open0);
        rlSurplus = findViewById(R.id.rl_surplus);
        switchButtonSurplus = findViewById(R.id.button_surplus_switch);
        rlSurplusSwitch = findViewById(R.id.rl_surplus_switch);
        tvCanUseSurplus = findViewById(R.id.tv_can_use_surplus);
        tvPaySurplus = findViewById(R.id.tv_pay_surplus);
        llOpen1 = findViewById(R.id.ll_open1);

        llOpen0.setOnClickListener(this);
        llOpen1.setOnClickListener(this);

        // Recomputes the payment split when the value card is toggled. The card is applied first,
        // up to the amount due, and the balance covers only what the card leaves.
        switchButtonValueCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (valuecard != null) {
                    if (b) {
                        rlValueCardSwitch.setVisibility(View.VISIBLE);
                        tvCanUseValue.setText("" + valuecard.valuecard_money);
                        if (money != null) {
                            // Example: due 99 and card 120 gives card pays 99.00 and due 0.00;
                            // with a card of 50 the card pays 50 and due is 49.00.
                            if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                                tvPayValue.setText("" + String.format("%.2f", payMenoy(money.total_goods_price)));
                                tvMoneyDai.setText("¥" + "0.00");
                            } else {
                                tvPayValue.setText("" + valuecard.valuecard_money);
                                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money));
                            }

                            // When the balance is also on, it takes the remainder after the card.
                            // Example: due 99, card 50, balance 30 gives balance pays 30 and due
                            // 19.00; with a balance of 60 it pays 49.00 and due is 0.00.
                            if (switchButtonSurplus.isChecked()) {
                                tvCanUseSurplus.setText("" + surplus.user_money);
                                if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                                    tvPaySurplus.setText("0.00");
                                    tvMoneyDai.setText("¥" + "0.00");
                                } else if (surplus.user_money >= payMenoy(money.total_goods_price) - valuecard.valuecard_money) {
                                    tvPaySurplus.setText("" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money));
                                    tvMoneyDai.setText("¥" + "0.00");
                                } else {
                                    tvPaySurplus.setText("" + surplus.user_money);
                                    tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money - surplus.user_money));
                                }
                            }
                        }

                        // An is_surplus_open of 0 means no payment password is set yet, so the
                        // set-password prompt llOpen0 is shown; its click is handled in onClick.
                        if (valuecard.is_surplus_open == 0) {
                            llOpen0.setVisibility(View.VISIBLE);
                        } else {
                            llOpen0.setVisibility(View.GONE);
                        }
                    } else {
                        // With the card off, the balance alone covers the due amount, or nothing
                        // does and the full amount from payMenoy is shown.
                        if (switchButtonSurplus.isChecked()) {
                            if (surplus.user_money >= payMenoy(money.total_goods_price)) {
                                tvPaySurplus.setText("" + String.format("%.2f", payMenoy(money.total_goods_price)));
                                tvMoneyDai.setText("¥" + "0.00");
                            } else {
                                tvPaySurplus.setText("" + surplus.user_money);
                                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - surplus.user_money));
                            }
                        } else {
                            tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price)));
                        }
                        rlValueCardSwitch.setVisibility(View.GONE);
                        llOpen0.setVisibility(View.GONE);
                    }
                } else {
                    // Without a value card the toggle is undone at once; that re-enters this
                    // listener with false and the null check stops there again.
                    switchButtonValueCard.setChecked(false);
                }
            }
        });
        switchButtonSurplus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Mirror of the value-card listener for the account balance; the card is still
                // applied first whenever it is checked.
                if (surplus != null) {
                    if (b) {
                        rlSurplusSwitch.setVisibility(View.VISIBLE);
                        tvCanUseSurplus.setText("" + surplus.user_money);
                        if (switchButtonValueCard.isChecked()) {
                            if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                                tvPayValue.setText("" + String.format("%.2f", payMenoy(money.total_goods_price)));
                                tvPaySurplus.setText("0.00");
                                tvMoneyDai.setText("¥" + "0.00");
                            } else {
                                tvPayValue.setText("" + valuecard.valuecard_money);
                                if (surplus.user_money >= payMenoy(money.total_goods_price) - valuecard.valuecard_money) {
                                    tvPaySurplus.setText("" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money));
                                    tvMoneyDai.setText("¥" + "0.00");
                                } else {
                                    tvPaySurplus.setText("" + surplus.user_money);
                                    tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money - surplus.user_money));
                                }
                            }
                        } else {
                            // Balance only. Example: due 99 and balance 120 gives balance pays
                            // 99.00 and due 0.00; a balance of 40 gives due 59.00.
                            if (surplus.user_money >= payMenoy(money.total_goods_price)) {
                                tvPaySurplus.setText("" + String.format("%.2f", payMenoy(money.total_goods_price)));
                                tvMoneyDai.setText("¥" + "0.00");
                            } else {
                                tvPaySurplus.setText("" + surplus.user_money);
                                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - surplus.user_money));
                            }
                        }

                        // The same password-setup rule as the value card, shown through llOpen1.
                        if (surplus.is_surplus_open == 0) {
                            llOpen1.setVisibility(View.VISIBLE);
                        } else {
                            llOpen1.setVisibility(View.GONE);
                        }
                    } else {
                        // Recompute the amount due, keeping a still-checked value card deducted
                        afterSelectBouns();

                        rlSurplusSwitch.setVisibility(View.GONE);
                        llOpen1.setVisibility(View.GONE);
                    }
                } else {
                    // With no balance record, turning the switch on is reverted immediately.
                    switchButtonSurplus.setChecked(false);
                }
            }
        });
        expandListView = findViewById(R.id.lv_shop);
        createBonusDialog("选择优惠券");
        // Shop list adapter in mode 1; selectBonus runs when the user opens a shop's coupon
        // choice, and opens the shared coupon dialog filled with that shop's coupons.
        adatper = new ShopJieSuanAdatper(context, shopArrayList, goodsclass, 1) {
            @Override
            public void selectBonus(Shop shop, String bonusId) {
                // Only the coupon whose id matches bonusId is flagged isCheck, so the dialog marks
                // exactly the current choice.
                if (shop.bonus != null) {
                    for (int i = 0; i < shop.bonus.size(); i++) {
                        if (bonusId.equals(shop.bonus.get(i).bonus_id)) {
                            shop.bonus.get(i).isCheck = true;
                        } else {
                            shop.bonus.get(i).isCheck = false;
                        }
                    }
                }

                // A new adapter is built on each opening for the tapped shop. setSelect stores the
                // picked Bonus on the shop in shopArrayList with the same supplier_id, so payMenoy
                // subtracts it, then recomputes the due amount and refreshes the shop list.
                bonusListAdatper = new BonusListAdatper(context, shop) {
                    @Override
                    public void setSelect(Shop shop, Bonus position) {
                        for (int i = 0; i < shopArrayList.size(); i++) {
                            if (shop.supplier_id.equals(shopArrayList.get(i).supplier_id)) {
                                shopArrayList.get(i).bonusSelect = position;
                                afterSelectBouns();
                            }
                        }
                        adatper.notifyDataSetChanged();
                    }
                };
                // lvBonus and dialogBonus exist here only because createBonusDialog ran earlier in
                // initView.
                lvBonus.setAdapter(bonusListAdatper);
                dialogBonus.show();
            }
        };
        expandListView.setAdapter(adatper);
        findViewById(R.id.rl_address_click).setOnClickListener(this);
        rlFaPiao = findViewById(R.id.rl_fa_piao);
        rlFaPiao.setOnClickListener(this);
        findViewById(R.id.rl_commite).setOnClickListener(this);
    }

    /**
     * Shared recompute used after a coupon choice, an invoice change, an address refresh and the
     * balance switch turning off. It reads both switch states, applies the card first and the
     * balance second, and writes the remainder to tvMoneyDai. Example: due 99, card 30 and balance
     * switch off gives card 30 and due 69.00.
     */
    private void afterSelectBouns() {
        if (switchButtonValueCard.isChecked()) {
            // When the card covers everything, the balance line is forced to 0.00 even if the
            // balance switch is on.
            if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                tvPayValue.setText("" + String.format("%.2f", payMenoy(money.total_goods_price)));
                tvPaySurplus.setText("0.00");
                tvMoneyDai.setText("¥" + "0.00");
            } else {
                tvPayValue.setText("" + valuecard.valuecard_money);
                if (switchButtonSurplus.isChecked()) {
                    if (surplus.user_money >= payMenoy(money.total_goods_price) - valuecard.valuecard_money) {
                        tvPaySurplus.setText("" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money));
                        tvMoneyDai.setText("¥" + "0.00");
                    } else {
                        tvPaySurplus.setText("" + surplus.user_money);
                        tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money - surplus.user_money));
                    }
                } else {
                    tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money));
                }
            }
        } else {
            if (switchButtonSurplus.isChecked()) {
                if (surplus.user_money >= payMenoy(money.total_goods_price)) {
                    tvPaySurplus.setText("" + String.format("%.2f", payMenoy(money.total_goods_price)));
                    tvMoneyDai.setText("¥" + "0.00");
                } else {
                    tvPaySurplus.setText("" + surplus.user_money);
                    tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - surplus.user_money));
                }
            } else {
                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price)));
            }
        }
    }

    // Amount due: goods price minus selected coupons, plus invoice tax and shipping fees
    private double payMenoy(double payMoney) {
        // Example: goods 100, two shops with coupons 10 and 5, shipping 8 and 0, invoice at rate 6
        // gives tax 6 and a result of 100 - 15 + 6 + 8 = 99. Coupon amounts are parsed from the
        // type_money string, so a non-numeric value throws NumberFormatException.
        double bonusPrice = 0.0;
        double taxPrice = 0.0;
        double shippingPrice = 0.0;
        // Shipping is summed over every shop, and a coupon is subtracted for each shop that has
        // one selected.
        for (int i = 0; i < shopArrayList.size(); i++) {
            if (shopArrayList.get(i).bonusSelect != null) {
                bonusPrice += Double.parseDouble(shopArrayList.get(i).bonusSelect.type_money);
            }
            shippingPrice += shopArrayList.get(i).shipping_fee;
        }

        // Tax is always taken on money.total_goods_price, not on the parameter; every caller here
        // passes that same value, so the two agree.
        if (have) {
            taxPrice = money.total_goods_price * rate / 100;
        }
        TLog.e("bonusPrice", "bonusPrice:" + bonusPrice);
        return payMoney - bonusPrice + taxPrice + shippingPrice;
    }

    /**
     * Shows the first error message the server attached to the confirmation, once only, guarded by
     * showError.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (showError && orderConfirm != null && orderConfirm.error != null && orderConfirm.error.size() > 0) {
            showErrorMessage("" + orderConfirm.error.get(0).error_msg);
            showError = false;
        }
    }

    /**
     * Depends on initView having run first, since it reads the intent field and fills views bound
     * there.
     */
    @Override
    protected void initData() {
        orderConfirm = (OrderConfirm) intent.getSerializableExtra(CONFIRM);
        setDate(orderConfirm);
        pickView();
    }

    /**
     * Pickup mode 1 shows the pickup section and hides the delivery address row; any other value
     * keeps delivery and leaves is_pickup at 0.
     */
    private void pickView() {
        if (orderConfirm != null && 1 == orderConfirm.is_pickup) {
            is_pickup = orderConfirm.is_pickup;
            findViewById(R.id.ll_ziti).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_address_click).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_ziti).setVisibility(View.GONE);
            findViewById(R.id.rl_address_click).setVisibility(View.VISIBLE);
        }
        TextView tvZiTiMsg = findViewById(R.id.tv_msg_ziti);
        tvZiTiMsg.setText(orderConfirm.pickup_message);
        edtName = findViewById(R.id.edt_ziti_name);
        edtPhone = findViewById(R.id.edt_ziti_phone);
        tvZiTiShop = findViewById(R.id.tv_ziti_shop);
        tvZiTiAddress = findViewById(R.id.tv_ziti_shop_address);
        // The pickup point is chosen on another screen and comes back as an EventBusPickUp event.
        findViewById(R.id.ll_pick_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PickUpAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Stores the chosen pickup point for creatOrder's pickup_id and shows its name and address; a
     * null point is ignored, so any earlier choice stays.
     */
    @Subscribe
    public void onEventMainThread(EventBusPickUp event) {
        if (event.pickUpAddress != null) {
            pickUpAddress = event.pickUpAddress;
            tvZiTiShop.setText(pickUpAddress.shop_name);
            tvZiTiAddress.setText(pickUpAddress.address);
        }
    }

    /**
     * Asks the server to recompute the group order for selectaddress_id. With no stored session
     * key it opens the login screen instead. A successful response refreshes the address block and
     * the first shop's shipping, then recomputes the due amount.
     */
    private void getDate() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("address_id", selectaddress_id);
                jsonObject.put("group_id", group_id);
                // The loading indicator shown here is dismissed in both callbacks.
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/pintuan/pintuan_change_address", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("address_", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("address_", "onResponse " + jsonString);
                        hudDismiss();
                        Result<OrderConfirm> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderConfirm>>() {
                        }.getType());
                        // Only code 200 counts as success; anything else goes to errorMsg and
                        // leaves the screen unchanged.
                        if (result.code == 200) {
                            OrderConfirm orderConfirm = result.data;
                            Address address = orderConfirm.address;
                            // Without an address id in the response, the no-address view is shown
                            // and address_id keeps its previous value.
                            if (address == null || TextUtils.isEmpty(address.address_id)) {
                                llAddressNo.setVisibility(View.VISIBLE);
                                llAddressHave.setVisibility(View.GONE);
                            } else {
                                llAddressNo.setVisibility(View.GONE);
                                llAddressHave.setVisibility(View.VISIBLE);

                                tvAddressName.setText(address.consignee);
                                tvAddressPhone.setText(address.mobile);
                                tvAddress.setText("收货地址:" + address.address_detail);
                                address_id = address.address_id;
                            }

                            // Shipping is written only to the first shop; because payMenoy sums
                            // shipping_fee over all shops, the new fee is counted in the
                            // afterSelectBouns call below.
                            if (shopArrayList != null && shopArrayList.size() > 0 && orderConfirm.shipping != null) {
                                shopArrayList.get(0).shipping = orderConfirm.shipping;
                                shopArrayList.get(0).shipping_fee = orderConfirm.shipping.shipping_fee;
                            }
                            adatper.notifyDataSetChanged();
                            afterSelectBouns();
                        } else {
                            errorMsg(result);
                        }
                    }
                });
            } catch (Exception e) {
                // Errors while building the request body are only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the whole screen from one confirmation object: address, shops, payment label, invoice
     * row, balance rows and totals.
     */
    private void setDate(OrderConfirm orderConfirm) {
        Address address = orderConfirm.address;
        if (address == null || TextUtils.isEmpty(address.address_id)) {
            llAddressNo.setVisibility(View.VISIBLE);
            llAddressHave.setVisibility(View.GONE);
        } else {
            llAddressNo.setVisibility(View.GONE);
            llAddressHave.setVisibility(View.VISIBLE);
            tvAddressName.setText("收货人:" + address.consignee);
            tvAddressPhone.setText(address.mobile);
            tvAddress.setText("收货地址:" + address.address_detail);
            address_id = address.address_id;
            selectaddress_id = address.address_id;
        }

        // Each shop that has coupons gets its first coupon preselected, so the first due amount
        // already subtracts one coupon per shop.
        shopArrayList.clear();
        if (orderConfirm.cart_list != null && orderConfirm.cart_list.size() > 0) {
            for (int i = 0; i < orderConfirm.cart_list.size(); i++) {
                if (orderConfirm.cart_list.get(i).bonus != null && orderConfirm.cart_list.get(i).bonus.size() > 0) {
                    orderConfirm.cart_list.get(i).bonusSelect = orderConfirm.cart_list.get(i).bonus.get(0);
                }
            }
        }

        shopArrayList.addAll(orderConfirm.cart_list);
        adatper.notifyDataSetChanged();

        // This copy drives only the payment label; the pay screen later receives
        // orderConfirm.payment directly.
        payments.clear();
        payments.addAll(orderConfirm.payment);
        if (payments.size() > 0) {
            tvPay.setText("在线支付");
        } else {
            tvPay.setText("暂不支持在线支付");
        }
        // With no invoice rate the invoice row is hidden and rate stays 0, so have can only change
        // through an invoice event.
        if (orderConfirm.invoice == null || TextUtils.isEmpty(orderConfirm.invoice.rate)) {
            rlFaPiao.setVisibility(View.GONE);
        } else {
            rlFaPiao.setVisibility(View.VISIBLE);
            rate = Double.parseDouble(orderConfirm.invoice.rate);
            contents_fapiao.clear();
            contents_fapiao.addAll(orderConfirm.invoice.content);
            if (contents_fapiao.size() > 0) {
                contents_select = contents_fapiao.get(0);
            }
        }

        // A source is kept only when its balance is positive; a zero balance leaves the field null
        // and the row hidden, which makes the switch revert itself.
        if (orderConfirm.valuecard != null && orderConfirm.valuecard.valuecard_money > 0) {
            llPay.setVisibility(View.VISIBLE);
            rlValueCard.setVisibility(View.VISIBLE);
            valuecard = orderConfirm.valuecard;
            if (valuecard == null) {
                TLog.e("setDate", "valuecard is null");
            } else {
                TLog.e("setDate", "valuecard is NOT null");
            }
        }

        if (orderConfirm.surplus != null && orderConfirm.surplus.user_money > 0) {
            llPay.setVisibility(View.VISIBLE);
            rlSurplus.setVisibility(View.VISIBLE);
            surplus = orderConfirm.surplus;
            if (surplus == null) {
                TLog.e("setDate", "surplus is null");
            } else {
                TLog.e("setDate", "surplus is NOT null");
            }
        }

        // When money is null, neither the due amount nor the totals are written.
        money = orderConfirm.money;
        if (money != null) {
            toPayMoney = money.total_goods_price;

            tvMoneyDai.setText("" + String.format("%.2f", (payMenoy(money.total_goods_price))));
            tvGoodsNum.setText("共" + money.total_num + "件商品");
            // goodsclass 0 shows the money total, 1 shows points, and any other value leaves the
            // total text unset.
            if (goodsclass == 0) {
                tvGoodsTotalPrice.setText("¥" + String.format("%.2f", money.total_goods_price));
            } else if (goodsclass == 1) {
                tvGoodsTotalPrice.setText("积分" + money.exchange_integral);
            }
        }
        // Scrolls back to the top after the content is refilled.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Unregisters from EventBus to match the registration in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes results from other screens by the fromActivity tag: address choice, refresh request,
     * invoice choice and password setup.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // A new address id is stored and then sent to the server through getDate.
        if (event.fromActivity.equals(AddressListActivity.Tag)) {
            selectaddress_id = event.addressId;
            getDate();
        } else if (event.fromActivity.equals("Refurbish")) {
            getDate();
        } else if (event.fromActivity.equals(FaPiaoActivity.Tag)) {
            FaPiao faPiao = event.faPiao;
            if (faPiao != null) {
                // have decides whether payMenoy adds tax; the label shows the rate only when it is
                // non-zero, and afterSelectBouns puts the tax into the displayed due amount.
                have = faPiao.have;

                if (have) {
                    if (rate == 0) {
                        tvFaPiao.setText("普通发票");
                    } else {
                        tvFaPiao.setText("普通发票（税额:" + rate + "%）");
                    }
                } else {
                    tvFaPiao.setText("不开发票");
                }
                leixing = faPiao.leixing;
                name_fapiao = faPiao.name_fapiao;
                contents_select = faPiao.contents_select;
                afterSelectBouns();
            }
        } else if (event.fromActivity.equals(UserPassWordSetActivity.Tag)) {
            // Once a payment password is set, both sources are marked open and both prompts
            // hidden, so creatOrderBefor will ask for the password on submit.
            if ("ZF_PWD_OPEN".equals(event.name)) {
                if (surplus != null) {
                    surplus.is_surplus_open = 1;
                }
                if (valuecard != null) {
                    valuecard.is_surplus_open = 1;
                }
                llOpen0.setVisibility(View.GONE);
                llOpen1.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Handles this screen's clickable rows and the coupon dialog's close button, which
     * createBonusDialog wires to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close:
                dialogBonus.dismiss();
                break;
            case R.id.rl_commite:
                creatOrderBefor();
                break;
            case R.id.rl_address_click:
                // The chosen address returns as an EventBusBody tagged with
                // AddressListActivity.Tag.
                Intent intent = new Intent(context, AddressListActivity.class);
                intent.putExtra("isFromJieSuan", true);
                startActivity(intent);
                break;
            case R.id.rl_fa_piao:
                // Passes the current invoice state so the invoice screen opens with the earlier
                // choice; its result returns as an EventBusBody tagged with FaPiaoActivity.Tag.
                Intent intentf = new Intent(context, FaPiaoActivity.class);
                intentf.putExtra("LEI_XING", leixing);
                intentf.putExtra("NAME", name_fapiao);
                intentf.putExtra("CONTENTS", contents_fapiao);
                intentf.putExtra("SELECT_CONTENTS", contents_select);
                startActivity(intentf);
                break;
            case R.id.ll_open0:
                // Password setup needs the phone number held on the balance record; without one an
                // error is shown instead.
                if (valuecard == null || TextUtils.isEmpty(valuecard.mobile_phone)) {
                    showErrorMessage("无法设置支付密码");
                } else {
                    Intent intent1 = new Intent(context, UserPassWordSetActivity.class);
                    intent1.putExtra("phone_num", valuecard.mobile_phone);
                    startActivity(intent1);
                }
                break;
            case R.id.ll_open1:
                if (surplus == null || TextUtils.isEmpty(surplus.mobile_phone)) {
                    showErrorMessage("无法设置支付密码");
                } else {
                    Intent intent2 = new Intent(context, UserPassWordSetActivity.class);
                    intent2.putExtra("phone_num", surplus.mobile_phone);
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the reusable bottom-sheet coupon dialog once. Example: on a 1080 x 1920 display the
     * body is 1080 x 1440 (three quarters of the height), and the window is bottom-aligned at full
     * width.
     */
    private void createBonusDialog(String Title) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, 3 * displayHeight / 4);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_bonus, null);
        LinearLayout llBody = view.findViewById(R.id.ll_body);
        llBody.setLayoutParams(params);
        lvBonus = view.findViewById(R.id.lv_bonus);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(Title);
        dialogBonus = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialogBonus.setContentView(view);
        Window dialogWindow = dialogBonus.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.rl_close).setOnClickListener(this);
    }

    /**
     * A password dialog appears only when a checked source has is_surplus_open 1; otherwise the
     * order is sent without a password.
     */
    private void creatOrderBefor() {

        if (surplus == null) {
            TLog.e("creatOrderBefor", "surplus is null");
        }
        if (valuecard == null) {
            TLog.e("creatOrderBefor", "valuecard is null");
        }
        if ((switchButtonValueCard.isChecked() && valuecard != null && valuecard.is_surplus_open == 1) || (switchButtonSurplus.isChecked() && surplus != null && surplus.is_surplus_open == 1)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_edit_pwd, null);
            ((TextView) v.findViewById(R.id.tv_dialog_title)).setText("请输入支付密码");
            final EditText editText1 = v.findViewById(R.id.et_dialog_edit);
            editText1.setFilters(DialogUtils.emojiFilters);
            builder.setView(v);
            builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String text = editText1.getText().toString();
                    // An empty entry shows an error and sends nothing; the dialog still closes, as
                    // AlertDialog buttons do by default.
                    if (!TextUtils.isEmpty(text)) {
                        creatOrder(text);
                    } else {
                        showErrorMessage("支付密码不能为空");
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(false).show();

        } else {
            creatOrder("");
        }
    }

    /**
     * Validates the input, builds the buy request from the screen state and posts it; a missing
     * session key sends the user to login.
     */
    private void creatOrder(String pwd) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            if (goodsclass == -1) {
                showErrorMessage("商品类型错误");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("group_id", group_id);
                jsonObject.put("is_pickup", is_pickup);
                // Pickup orders need a contact name, a phone number and a pickup point, and each
                // missing item returns before any request is made.
                if (1 == is_pickup) {
                    if (TextUtils.isEmpty(edtName.getText().toString())) {
                        showErrorMessage("请填写自提人姓名");
                        return;
                    } else {
                        jsonObject.put("contacts", edtName.getText().toString());
                    }
                    if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                        showErrorMessage("请填写自提人电话");
                        return;
                    } else {
                        jsonObject.put("mobile", edtPhone.getText().toString());
                    }

                    if (pickUpAddress == null) {
                        showErrorMessage("请选择自提点");
                        return;
                    } else {
                        jsonObject.put("pickup_id", pickUpAddress.id);
                    }
                } else {
                    jsonObject.put("address_id", address_id);
                }
                // Shipping is sent only for the first shop, and only when it has a shipping id.
                if (shopArrayList != null && shopArrayList.size() > 0 && shopArrayList.get(0).shipping != null && !TextUtils.isEmpty(shopArrayList.get(0).shipping.shipping_id)) {
                    JSONObject ship = new JSONObject();
                    ship.put("supplier_id", shopArrayList.get(0).supplier_id);
                    ship.put("shipping_id", shopArrayList.get(0).shipping.shipping_id);
                    jsonObject.put("shipping", ship);
                }

                if (have) {
                    JSONObject invoice = new JSONObject();
                    // leixing 2 (personal, as FaPiao defines it) means an individual payee; 1 (company) is sent as "unit".
                    invoice.put("inv_payee_type", leixing == 2 ? "individual" : "unit");
                    invoice.put("inv_payee", name_fapiao);
                    invoice.put("inv_content", contents_select);
                    jsonObject.put("invoice", invoice);
                }

                // Both switches are sent as the strings "1" or "0", whatever the balances are.
                jsonObject.put("valuecard", switchButtonValueCard.isChecked() ? "1" : "0");
                jsonObject.put("surplus", switchButtonSurplus.isChecked() ? "1" : "0");

                if (!TextUtils.isEmpty(edLiuYan.getText().toString())) {
                    jsonObject.put("message", edLiuYan.getText().toString());
                }

                // The password is added only when one was entered, so creatOrder("") sends none.
                if (!TextUtils.isEmpty(pwd)) {
                    jsonObject.put("password", pwd);
                }
                jsonObject.put("team_id", team_id);
                jsonObject.put("attrvalue_id", attrvalue_id);
                // Keep the session key and payment password out of the log
                JSONObject logObject = new JSONObject(jsonObject.toString());
                logObject.remove("key");
                logObject.remove("password");
                TLog.e("jsonString", "请求:" + logObject.toString());
                TLog.e("jsonString", "URLs:https://shop.example/shopapi/index.php/pintuan/pintuan_buy");
                loadingHud();
                // The same loading indicator is dismissed in both callbacks; a transport failure
                // shows a network message.
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/pintuan/pintuan_buy", jsonObject, new OkHttpCallBack() {

                    @Override
                    public void onFailure(Request request, ApiException e) {
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("photoCommit", jsonString);
                        Result<CreateOrder> result = JSON.parseObject(jsonString, new TypeReference<Result<CreateOrder>>() {
                        }.getType());
                        if (200 == result.code) {
                            CreateOrder createOrder = result.data;
                            if (createOrder != null) {
                                // if_pay true opens the pay screen with the payment log id, the
                                // amount, the payment methods and the team id; otherwise a
                                // positive team_id opens that group's detail page, else the group
                                // list opens.
                                if (createOrder.if_pay == true) {
                                    Intent intent = new Intent(context, OrderPayActivity.class);
                                    intent.setAction(Tag);
                                    intent.putExtra("LOG_ID", createOrder.log_id);
                                    intent.putExtra("MONEY", createOrder.order_amount);
                                    intent.putExtra("PAY_WAY", orderConfirm.payment);
                                    intent.putExtra("TEAM_ID", createOrder.team_id);
                                    intent.putExtra("IS_PINDAN", true);
                                    startActivity(intent);
                                } else if (createOrder.team_id > 0) {
                                    Intent intent = new Intent(context, PintuanDetailActivity.class);
                                    intent.putExtra("team_id", "" + createOrder.team_id);
                                    TLog.e("createOrder", "createOrder team_id:" + createOrder.team_id);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, FightGroupActivity.class);
                                    startActivity(intent);
                                }
                                // When an order object came back, both the group-buy screen and
                                // this checkout are finished by their simple class names after
                                // whichever screen was opened.
                                AppManager.getAppManager().finishActivity(PinTuanActivity.class.getSimpleName());
                                AppManager.getAppManager().finishActivity(JieSuanPinActivity.class.getSimpleName());
                            }
                        }
                        else {
                            errorMsg(result);
                        }
                    }
                });
            } catch (IOException e) {
                // Exceptions from building or posting the request are only printed; the user sees
                // no message.
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
