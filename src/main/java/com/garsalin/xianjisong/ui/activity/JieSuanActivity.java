/*
 * Runs the order confirmation screen: initData reads an OrderConfirm passed in the Intent, and
 * setDate fills the address, per-supplier goods list, invoice, stored-value card and balance
 * sections from it. The amount still to pay is recomputed by payMenoy (goods total minus each
 * supplier's chosen coupon, plus invoice tax and shipping) and split across the card and balance
 * toggles by afterSelectBouns and the two switch listeners. EventBus messages from the address,
 * invoice, pay-password and pick-up screens update shared fields such as selectaddress_id, have,
 * rate and pickUpAddress, and an address change asks the server for fresh shipping per supplier.
 * Submitting asks for a pay password when a chosen fund needs one, then posts the order and moves
 * on to payment or the order list.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the address row, invoice row, submit row, the two "set
 * password" links and the coupon dialog's close button; onClick tells them apart by view id.
 */
public class JieSuanActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Kept from initView because initData later reads the CONFIRM payload from this same Intent,
     * so it must be set before initData runs.
     */
    private Intent intent;
    /**
     * Intent extra key under which the caller puts the Serializable OrderConfirm that seeds the
     * whole screen.
     */
    public static final String CONFIRM = "jiesuan_data";

    /**
     * Intent extra key for the goods type: 0 means goods priced in money, 1 means goods paid with
     * points; a missing extra leaves -1, which creatOrder refuses.
     */
    public static final String GOODS_CLASS = "GOODS_CLASS";
    /**
     * Used as the Intent action when opening OrderPayActivity after a successful order.
     */
    public static final String Tag = JieSuanActivity.class.getSimpleName();
    /**
     * Cart record ids from the REC_ID extra, sent unchanged in the create-order request.
     */
    private String rec_id = "";
    /**
     * The address the order is actually sent with; it changes only when setDate or a successful
     * change_address response confirms an address.
     */
    private String address_id = "";
    /**
     * The address the user last picked, sent to change_address; it can differ from address_id
     * until the server answers.
     */
    private String selectaddress_id = "";
    private LinearLayout llAddressHave;
    private RelativeLayout llAddressNo;
    private TextView tvAddressName, tvAddressPhone, tvAddress;
    private TextView tvGoodsNum, tvGoodsTotalPrice;

    /**
     * Defaults to 0 here but initView overwrites it with the GOODS_CLASS extra before the adapter
     * is built, since the adapter receives it.
     */
    private int goodsclass = 0;

    /**
     * One Shop per supplier, shared by the adapter, payMenoy, getDate and creatOrder; it is
     * cleared and refilled in place so the adapter keeps seeing the same list.
     */
    private ArrayList<Shop> shopArrayList = new ArrayList<Shop>();
    private ShopJieSuanAdatper adatper;
    public static final String REC_ID = "rec_id";
    private ExpandListView expandListView;
    /**
     * Payment methods from the confirm payload; an empty list switches the pay label to the "not
     * supported" text.
     */
    public ArrayList<Payment> payments = new ArrayList<Payment>();
    private TextView tvPay;
    private RelativeLayout rlFaPiao;
    private TextView tvFaPiao;
    private TextView tvMoneyDai;

    /**
     * True when the invoice screen reported that an invoice is wanted; it turns on the tax term in
     * payMenoy and the invoice block in creatOrder.
     */
    private boolean have = false;
    /**
     * Invoice tax as a percentage parsed from invoice.rate, e.g. 6 means 6% of the goods total.
     */
    private double rate = 0;
    /**
     * Invoice payee type returned by the invoice screen and sent back to it so it can prefill; 0
     * until the user has chosen.
     */
    private int leixing = 0;
    private String name_fapiao = "";
    /**
     * Allowed invoice content options from the payload; contents_select starts as the first one
     * and later follows the invoice screen's choice.
     */
    private ArrayList<String> contents_fapiao = new ArrayList<String>();
    private String contents_select = "";
    private EditText edLiuYan;
    private double toPayMoney = 0.00;
    /**
     * Lets onResume show the payload's first server error only once, not on every return to this
     * screen.
     */
    private boolean showError = true;
    private ScrollView scrollView;



    //Dialog 优惠券列表
    private Dialog dialogBonus;
    private ExpandListView lvBonus;
    private BonusListAdatper bonusListAdatper;
    /**
     * Screen size captured in initView before createBonusDialog, which uses it to size the coupon
     * sheet body.
     */
    public int displayHeight;
    private int displayWidth;

    //余额，储值卡

    private RelativeLayout rlValueCard;
    private SwitchButton switchButtonValueCard;
    private RelativeLayout rlValueCardSwitch;
    private TextView tvCanUseValue, tvPayValue;
    private LinearLayout llOpen0;
    private RelativeLayout rlSurplus;
    private SwitchButton switchButtonSurplus;
    private RelativeLayout rlSurplusSwitch;
    private TextView tvCanUseSurplus, tvPaySurplus;
    private LinearLayout llOpen1;
    private LinearLayout llPay;

    /**
     * 自提相关
     *
     */

    private EditText edtName, edtPhone;
    /**
     * 0 for delivery to an address, 1 for self pick-up; it becomes 1 only in pickView when the
     * payload says so, and it decides which fields creatOrder sends.
     */
    private int is_pickup = 0;
    private int pickupID;
    private TextView tvZiTiShop, tvZiTiAddress;
    /**
     * Pick-up point chosen on PickUpAddressActivity and delivered by EventBusPickUp; while null,
     * creatOrder refuses a pick-up order.
     */
    private PickUpAddress pickUpAddress;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jiesuan);
        setTitleText("确认订单");
        // Read here because createBonusDialog, called further down this method, sizes the dialog
        // from these values.
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Registered before any other screen is opened so address, invoice, password and pick-up
        // events sent while away are received; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        intent = getIntent();
        rec_id = intent.getStringExtra(REC_ID);
        // -1 marks a missing goods type and is rejected when the order is created.
        goodsclass = intent.getIntExtra(GOODS_CLASS, -1);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        llAddressHave = (LinearLayout) findViewById(R.id.ll_address_have);
        llAddressNo = (RelativeLayout) findViewById(R.id.ll_address_no);
        tvAddressName = (TextView) findViewById(R.id.tv_address_name);
        tvAddressPhone = (TextView) findViewById(R.id.tv_address_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvFaPiao = (TextView) findViewById(R.id.tv_fapiao);
        tvMoneyDai = (TextView) findViewById(R.id.tv_dai_money);

        tvGoodsNum = (TextView) findViewById(R.id.tv_goods_num);
        tvGoodsTotalPrice = (TextView) findViewById(R.id.tv_goods_total_price);
        edLiuYan = (EditText) findViewById(R.id.ed_liuyan);

        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        rlValueCard = (RelativeLayout) findViewById(R.id.rl_valuecard);
        switchButtonValueCard = (SwitchButton) findViewById(R.id.button_valuecard_switch);
        rlValueCardSwitch = (RelativeLayout) findViewById(R.id.rl_valuecard_switch);
        tvCanUseValue = (TextView) findViewById(R.id.tv_can_use_valuecard);
        tvPayValue = (TextView) findViewById(R.id.tv_can_use_pay);
        llOpen0 = (LinearLayout) findViewById(R.id.ll_open0);
        rlSurplus = (RelativeLayout) findViewById(R.id.rl_surplus);
        switchButtonSurplus = (SwitchButton) findViewById(R.id.button_surplus_switch);
        rlSurplusSwitch = (RelativeLayout) findViewById(R.id.rl_surplus_switch);
        tvCanUseSurplus = (TextView) findViewById(R.id.tv_can_use_surplus);
        tvPaySurplus = (TextView) findViewById(R.id.tv_pay_surplus);
        llOpen1 = (LinearLayout) findViewById(R.id.ll_open1);

        llOpen0.setOnClickListener(this);
        llOpen1.setOnClickListener(this);

        // Shows how the stored-value card covers the amount due: it pays min(card, due), and if
        // the balance switch is also on, the balance pays what is left. Example: due 100, card 60,
        // balance 50 gives card 60, balance 40, 0 left; with balance 30 it gives balance 30 and 10
        // left to pay.
        switchButtonValueCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // valuecard is only set in setDate when the card holds more than 0, so without it
                // the switch is forced back off.
                if (valuecard != null) {
                    if (isChecked) {
                        rlValueCardSwitch.setVisibility(View.VISIBLE);
                        tvCanUseValue.setText(valuecard.valuecard_money + "");
                        if (money != null) {
                            // The due amount is recomputed through payMenoy every time, so current
                            // coupons, tax and shipping are included.
                            if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                                tvPayValue.setText(String.format("%.2f", payMenoy(money.total_goods_price)) + "");
                                tvMoneyDai.setText("¥0.00");

                            } else {
                                tvPayValue.setText(valuecard.valuecard_money + "");
                                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money));
                            }
                            // The card takes its share first, so the balance shown here only
                            // covers what the card leaves; this keeps the card-then-balance order
                            // used everywhere else.
                            if (switchButtonSurplus.isChecked()) {
                                tvCanUseSurplus.setText(surplus.user_money + "");
                                if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                                    tvPaySurplus.setText("0.00");
                                    tvMoneyDai.setText("¥0.00");
                                } else if (surplus.user_money >= payMenoy(money.total_goods_price) - valuecard.valuecard_money) {
                                    tvPaySurplus.setText(String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money) + "");
                                    tvMoneyDai.setText("¥0.00");
                                } else {
                                    tvPaySurplus.setText(surplus.user_money + "");
                                    tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money - surplus.user_money));
                                }
                            }
                        }
                        // is_surplus_open 0 is treated as "pay password not set", so the link to
                        // set one is shown; creatOrderBefor asks for a password only when this is
                        // 1.
                        if (valuecard.is_surplus_open == 0) {
                            llOpen0.setVisibility(View.VISIBLE);
                        } else {
                            llOpen0.setVisibility(View.GONE);
                        }
                    } else {
                        // Turning the card off hands the whole amount back to the balance if it is
                        // on, otherwise the full due amount is shown as left to pay.
                        if (switchButtonSurplus.isChecked()) {
                            if (surplus.user_money >= payMenoy(money.total_goods_price)) {
                                tvPaySurplus.setText(String.format("%.2f", payMenoy(money.total_goods_price)) + "");
                                tvMoneyDai.setText("¥0.00");
                            } else {
                                tvPaySurplus.setText(surplus.user_money + "");
                                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - surplus.user_money));
                            }
                        } else {
                            tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price)));
                        }
                        rlValueCardSwitch.setVisibility(View.GONE);
                        llOpen0.setVisibility(View.GONE);
                    }
                } else {
                    switchButtonValueCard.setChecked(false);
                }
            }
        });
        // Mirror of the card listener for the account balance; the card is still applied first and
        // the balance covers only the rest.
        switchButtonSurplus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (surplus != null) {
                    if (isChecked) {
                        rlSurplusSwitch.setVisibility(View.VISIBLE);
                        tvCanUseSurplus.setText(surplus.user_money + "");
                        if (switchButtonValueCard.isChecked()) {
                            if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                                tvPayValue.setText(String.format("%.2f", payMenoy(money.total_goods_price)) + "");
                                tvPaySurplus.setText("0.00");
                                tvMoneyDai.setText("¥0.00");
                            } else {
                                tvPayValue.setText(valuecard.valuecard_money + "");
                                if (surplus.user_money >= payMenoy(money.total_goods_price) - valuecard.valuecard_money) {
                                    tvPaySurplus.setText(String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money) + "");
                                    tvMoneyDai.setText("¥0.00");
                                } else {
                                    tvPaySurplus.setText(surplus.user_money + "");
                                    tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money - surplus.user_money));
                                }
                            }
                        } else {
                            if (surplus.user_money >= payMenoy(money.total_goods_price)) {
                                tvPaySurplus.setText(String.format("%.2f", payMenoy(money.total_goods_price)) + "");
                                tvMoneyDai.setText("¥0.00");
                            } else {
                                tvPaySurplus.setText(surplus.user_money + "");
                                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - surplus.user_money));
                            }
                        }
                        // Same password rule as the card: 0 shows the link to set a pay password,
                        // any other value hides it.
                        if (surplus.is_surplus_open == 0) {
                            llOpen1.setVisibility(View.VISIBLE);
                        } else {
                            llOpen1.setVisibility(View.GONE);
                        }
                    } else {
                        // Switching the balance off reuses afterSelectBouns, which now sees the
                        // balance unchecked and splits the amount with the card alone.
                        afterSelectBouns();
                        rlSurplusSwitch.setVisibility(View.GONE);
                        llOpen1.setVisibility(View.GONE);
                    }
                } else {
                    // No balance data (setDate sets surplus only when user_money is above 0), so
                    // the switch cannot stay on.
                    switchButtonSurplus.setChecked(false);
                }
            }
        });
        expandListView = (ExpandListView) findViewById(R.id.lv_shop);
        createBonusDialog("选择优惠券");
        // The goods adapter calls selectBonus when a supplier's coupon row is tapped; the coupon
        // sheet is then filled for that one supplier and shown.
        adatper = new ShopJieSuanAdatper(context, shopArrayList, goodsclass) {
            @Override
            public void selectBonus(Shop shop, String bonus_id) {
                if (shop.bonus != null) {
                    // Marks only the coupon whose bonus_id matches as checked and clears every
                    // other one in that supplier's list, so the sheet shows a single selection.
                    for (int i = 0; i < shop.bonus.size(); i++) {
                        if (bonus_id.equals(shop.bonus.get(i).bonus_id)) {
                            shop.bonus.get(i).isCheck = true;
                        } else {
                            shop.bonus.get(i).isCheck = false;
                        }
                    }
                }

                // A new coupon adapter is built per tap; the dialog itself was created once by
                // createBonusDialog.
                bonusListAdatper = new BonusListAdatper(context, shop) {
                    @Override
                    public void setSelect(Shop shop, Bonus position) {
                        // The pick is stored on the list entry with the same supplier_id, so
                        // payMenoy and creatOrder read it from shopArrayList, then totals are
                        // recomputed.
                        for (int i = 0; i < shopArrayList.size(); i++) {
                            if (shop.supplier_id.equals(shopArrayList.get(i).supplier_id)) {
                                shopArrayList.get(i).bonusSelect = position;
                                afterSelectBouns();
                            }
                        }
                        // Refreshes the goods list so the supplier row shows its new coupon.
                        adatper.notifyDataSetChanged();
                    }
                };
                lvBonus.setAdapter(bonusListAdatper);
                dialogBonus.show();

            }
        };
        expandListView.setAdapter(adatper);

        findViewById(R.id.rl_address_click).setOnClickListener(this);
        rlFaPiao = (RelativeLayout) findViewById(R.id.rl_fa_piao);
        rlFaPiao.setOnClickListener(this);
        findViewById(R.id.rl_commite).setOnClickListener(this);
    }

    /**
     * Recomputes the card, balance and remaining amounts from the current switch states, in the
     * same card-then-balance order as the switch listeners. It is called after a coupon, invoice
     * or address change and when the balance is switched off. Example: due 80, only balance on
     * with 100 gives balance 80.00 and ¥0.00 left.
     */
    private void afterSelectBouns() {
        if (switchButtonValueCard.isChecked()) {
            // Card alone covers the amount, so the balance pays nothing whether or not its switch
            // is on.
            if (valuecard.valuecard_money >= payMenoy(money.total_goods_price)) {
                tvPayValue.setText(String.format("%.2f", payMenoy(money.total_goods_price)) + "");
                tvPaySurplus.setText("0.00");
                tvMoneyDai.setText("¥0.00");
            } else {
                tvPayValue.setText(valuecard.valuecard_money + "");
                if (switchButtonSurplus.isChecked()) {
                    if (surplus.user_money >= payMenoy(money.total_goods_price) - valuecard.valuecard_money) {
                        tvPaySurplus.setText(String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money) + "");
                        tvMoneyDai.setText("¥0.00");
                    } else {
                        tvPaySurplus.setText(surplus.user_money + "");
                        tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money - surplus.user_money));
                    }
                } else
                    tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - valuecard.valuecard_money));
            }
        } else if (switchButtonSurplus.isChecked()) {
            if (surplus.user_money >= payMenoy(money.total_goods_price)) {
                tvPaySurplus.setText(String.format("%.2f", payMenoy(money.total_goods_price)) + "");
                tvMoneyDai.setText("¥0.00");
            } else {
                tvPaySurplus.setText(surplus.user_money + "");
                tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price) - surplus.user_money));
            }
        } else {
            // Neither fund is used, so the whole amount due is shown.
            tvMoneyDai.setText("¥" + String.format("%.2f", payMenoy(money.total_goods_price)) + "");
        }
    }

    /**
     * 计算应付总价：减去优惠券，加上税额和运费
     */
    private double payMenoy(double payMoney) {
        double bonusPrice = 0.00;
        double money_tax = 0.00;
        double shipping_fee = 0.00;
        // Sums every supplier's selected coupon and shipping fee; a supplier without a selected
        // coupon adds only its shipping.
        for (int i = 0; i < shopArrayList.size(); i++) {
            if (shopArrayList.get(i).bonusSelect != null) {
                bonusPrice += Double.parseDouble(shopArrayList.get(i).bonusSelect.type_money);
            }
            shipping_fee += shopArrayList.get(i).shipping_fee;
        }
        if (have) {
            // Tax is taken from the goods total in money, before coupons and shipping, no matter
            // what payMoney is passed.
            money_tax = money.total_goods_price * rate / 100.0;
        }
        TLog.e("bonusPrice", "bonusPrice:" + bonusPrice);
        return payMoney - bonusPrice + money_tax + shipping_fee;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the payload's first error message once, the first time the screen resumes with
        // errors present.
        if (showError) {
            if (orderConfirm != null && orderConfirm.error != null && orderConfirm.error.size() > 0) {
                showErrorMessage(orderConfirm.error.get(0).error_msg + "");
                showError = false;
            }
        }
    }

    @Override
    protected void initData() {
        // setDate must run before pickView, because pickView reads the orderConfirm field set
        // here.
        orderConfirm = (OrderConfirm) intent.getSerializableExtra(CONFIRM);
        setDate(orderConfirm);
        pickView();
    }

    /**
     * 自提区域
     *
     */
    private void pickView() {
        if( orderConfirm != null) {
            if( 1 == orderConfirm.is_pickup) {
                // is_pickup is only ever raised to 1 here, so delivery stays the default whenever
                // the payload does not ask for pick-up.
                is_pickup = orderConfirm.is_pickup;
                findViewById(R.id.ll_ziti).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_address_click).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_ziti).setVisibility(View.GONE);
                findViewById(R.id.rl_address_click).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.ll_ziti).setVisibility(View.GONE);
            findViewById(R.id.rl_address_click).setVisibility(View.VISIBLE);
        }
        TextView tvZiTiMsg = (TextView) findViewById(R.id.tv_msg_ziti);
        tvZiTiMsg.setText(orderConfirm.pickup_message);

        edtName = (EditText) findViewById(R.id.edt_ziti_name);
        edtPhone = (EditText) findViewById(R.id.edt_ziti_phone);
        tvZiTiShop = (TextView) findViewById(R.id.tv_ziti_shop);
        tvZiTiAddress = (TextView) findViewById(R.id.tv_ziti_shop_address);
        findViewById(R.id.ll_pick_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PickUpAddressActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Receives the pick-up point chosen on the other screen and shows its shop name and address; a
     * null point keeps the previous one.
     */
    @Subscribe
    public void onEventMainThread(EventBusPickUp event) {
        if( event.pickUpAddress != null) {
            pickUpAddress = event.pickUpAddress;
            tvZiTiShop.setText(pickUpAddress.shop_name);
            tvZiTiAddress.setText(pickUpAddress.address);
        }
    }
    /**
     * Re-requests delivery details for selectaddress_id with each supplier's shipping template,
     * freight and area arrays; on success it updates the address view and every supplier's
     * shipping and fee, then recomputes the totals. Without a stored session key it opens the
     * login screen.
     */
    private void getDate() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < shopArrayList.size(); i++) {
                    JSONObject object1 = new JSONObject();
                    object1.put("supplier_id", shopArrayList.get(i).supplier_id);
                    object1.put("shipping_tpl_arr", shopArrayList.get(i).shipping_tpl_arr);
                    object1.put("shipping_freight_arr", shopArrayList.get(i).shipping_freight_arr);
                    object1.put("shipping_area_arr", shopArrayList.get(i).shipping_area_arr);
                    jsonArray.put(object1);
                }
                jsonObject.put("supplier_list", jsonArray);
                // Sends the newly picked address, not address_id, so the server prices shipping
                // for the user's latest choice.
                jsonObject.put("address_id", selectaddress_id);

                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/buy/change_address", jsonObject,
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
                                // Only a 200 code changes the address and shipping; other codes go
                                // to errorMsg and leave the current data as it was.
                                if (result.code == 200) {
                                    OrderConfirm orderConfirm = result.data;
                                    Address address = orderConfirm.address;
                                    if (address != null && !TextUtils.isEmpty(address.address_id)) {
                                        llAddressNo.setVisibility(View.GONE);
                                        llAddressHave.setVisibility(View.VISIBLE);
                                        tvAddressName.setText(address.consignee);
                                        tvAddressPhone.setText(address.mobile);
                                        tvAddress.setText("收货地址:" + address.address_detail);
                                        // address_id follows the server's confirmed address, which
                                        // is the value creatOrder later sends.
                                        address_id = address.address_id;
                                    } else {
                                        llAddressNo.setVisibility(View.VISIBLE);
                                        llAddressHave.setVisibility(View.GONE);
                                    }
                                    // Shipping is copied by matching supplier_id; a supplier
                                    // missing from the response keeps its previous shipping and
                                    // fee.
                                    for (int i = 0; i < shopArrayList.size(); i++) {
                                        if (orderConfirm.cart_list != null) {
                                            for (int y = 0; y < orderConfirm.cart_list.size(); y++) {
                                                if (shopArrayList.get(i).supplier_id.equals(orderConfirm.cart_list.get(y).supplier_id)) {
                                                    shopArrayList.get(i).shipping = orderConfirm.cart_list.get(y).shipping;
                                                    shopArrayList.get(i).shipping_fee = orderConfirm.cart_list.get(y).shipping_fee;
                                                }
                                            }
                                        }
                                    }
                                    adatper.notifyDataSetChanged();
                                    // Shipping fees feed payMenoy, so the split and remaining
                                    // amount are recalculated after the copy.
                                    afterSelectBouns();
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
     * Payload and its money, card and balance parts, read by the listeners and payMenoy; valuecard
     * and surplus stay null unless their amounts are above 0.
     */
    private OrderConfirm orderConfirm;
    private OrderMoney money;
    private OrderValuecard valuecard;
    private OrderSurplus surplus;

    /**
     * Fills the screen from a confirm payload: address, suppliers with a default coupon, payment
     * label, invoice row, card and balance sections, and the initial totals.
     */
    private void setDate(OrderConfirm orderConfirm) {
        Address address = orderConfirm.address;
        if (address != null && !TextUtils.isEmpty(address.address_id)) {
            llAddressNo.setVisibility(View.GONE);
            llAddressHave.setVisibility(View.VISIBLE);
            tvAddressName.setText("收货人:" + address.consignee);
            tvAddressPhone.setText(address.mobile);
            tvAddress.setText("收货地址:" + address.address_detail);
            address_id = address.address_id;
            // Both ids start equal, since the payload's address is the one in use and the one
            // selected.
            selectaddress_id = address.address_id;
        } else {
            llAddressNo.setVisibility(View.VISIBLE);
            llAddressHave.setVisibility(View.GONE);
        }
        shopArrayList.clear();
        if (orderConfirm.cart_list != null && orderConfirm.cart_list.size() > 0) {
            for (int i = 0; i < orderConfirm.cart_list.size(); i++) {
                // Each supplier with coupons starts with the first coupon in its list selected, so
                // payMenoy deducts it at once.
                if (orderConfirm.cart_list.get(i).bonus != null && orderConfirm.cart_list.get(i).bonus.size() > 0) {
                    orderConfirm.cart_list.get(i).bonusSelect = orderConfirm.cart_list.get(i).bonus.get(0);
                }
            }
        }
        // The refilled list is the same object the adapter holds, so notifyDataSetChanged is
        // enough to show it.
        shopArrayList.addAll(orderConfirm.cart_list);
        adatper.notifyDataSetChanged();
        payments.clear();
        payments.addAll(orderConfirm.payment);
        if (payments.size() > 0) {
            tvPay.setText("在线支付");
        } else {
            tvPay.setText("暂不支持在线支付");
        }

        // The invoice row appears only when the payload gives a tax rate; the string rate is
        // parsed to a double, e.g. "6" becomes 6.0.
        if (orderConfirm.invoice != null && !TextUtils.isEmpty(orderConfirm.invoice.rate)) {
            rlFaPiao.setVisibility(View.VISIBLE);
            rate = Double.parseDouble(orderConfirm.invoice.rate);
            contents_fapiao.clear();
            contents_fapiao.addAll(orderConfirm.invoice.content);
            if (contents_fapiao.size() > 0) {
                contents_select = contents_fapiao.get(0);
            }
        } else {
            rlFaPiao.setVisibility(View.GONE);
        }
        // The card section and pay area appear only for a card balance above 0; otherwise
        // valuecard stays null and its switch turns itself back off.
        if (orderConfirm.valuecard != null) {
            if (orderConfirm.valuecard.valuecard_money > 0) {
                rlValueCard.setVisibility(View.VISIBLE);
                llPay.setVisibility(View.VISIBLE);
                valuecard = orderConfirm.valuecard;
                if (valuecard == null) {
                    TLog.e("setDate", "valuecard is null");
                } else {
                    TLog.e("setDate", "valuecard is NOT null");
                }
            }
        }
        // Same rule for the account balance: shown and kept only when user_money is above 0.
        if (orderConfirm.surplus != null) {
            if (orderConfirm.surplus.user_money > 0) {
                llPay.setVisibility(View.VISIBLE);
                rlSurplus.setVisibility(View.VISIBLE);
                surplus = orderConfirm.surplus;
                if (surplus == null) {
                    TLog.e("setDate", "surplus is null");
                } else {
                    TLog.e("setDate", "surplus is NOT null");
                }
            }
        }
        money = orderConfirm.money;
        if (money != null) {

            toPayMoney = money.total_goods_price;
            // Initial amount due through payMenoy, with the default coupons and shipping from the
            // payload already included.
            tvMoneyDai.setText(String.format("%.2f", payMenoy(money.total_goods_price)) + "");
            tvGoodsNum.setText("共" + money.total_num + "件商品");
            // Type 0 shows the money total, type 1 shows the points needed; any other value leaves
            // the label unchanged.
            if (goodsclass == 0) {
                tvGoodsTotalPrice.setText("¥" + String.format("%.2f", money.total_goods_price));
            } else if (goodsclass == 1) {
                tvGoodsTotalPrice.setText("积分" + money.exchange_integral);
            }
        }
        // Returns to the top after the content has been refilled.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches on the sending screen's tag: an address choice stores the id and refreshes
     * shipping, "Refurbish" refreshes with the current choice, the invoice screen stores its
     * settings and recomputes totals, and the password screen marks both funds as
     * password-protected.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals(AddressListActivity.Tag)) {
            selectaddress_id = event.addressId;
            getDate();
        } else if (event.fromActivity.equals("Refurbish")) {
            getDate();
        } else if (event.fromActivity.equals(FaPiaoActivity.Tag)) {
            FaPiao faPiao = event.faPiao;
            if (faPiao != null) {
                have = faPiao.have;
                if (have) {
                    // A rate of 0 shows the plain label without a tax percentage.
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
                // Turning the invoice on or off adds or removes the tax term, so the totals are
                // recomputed.
                afterSelectBouns();
            }
        } else if (event.fromActivity.equals(UserPassWordSetActivity.Tag)) {
            // Once a pay password is set, both funds are marked with is_surplus_open 1, so the
            // next submit asks for the password and the set-password links disappear.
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
                Intent intent = new Intent(context, AddressListActivity.class);
                // The chosen address comes back as an EventBusBody tagged with
                // AddressListActivity.Tag, handled in onEventMainThread.
                intent.putExtra("isFromJieSuan", true);
                startActivity(intent);
                break;
            case R.id.rl_fa_piao:
                Intent intentf = new Intent(context, FaPiaoActivity.class);
                // Current invoice settings and options are passed so the invoice screen can
                // prefill; its result returns as an EventBusBody tagged FaPiaoActivity.Tag.
                intentf.putExtra("LEI_XING", leixing);
                intentf.putExtra("NAME", name_fapiao);
                intentf.putExtra("CONTENTS", contents_fapiao);
                intentf.putExtra("SELECT_CONTENTS", contents_select);
                startActivity(intentf);
                break;
            case R.id.ll_open0:
                // Setting a pay password needs the phone number from the card data, so without it
                // an error is shown instead.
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
        }
    }

    /**
     * 优惠券弹出框
     */
    private void createBonusDialog(String Title) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayHeight * 3 / 4);
        // 创建自定义样式的Dialog
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_bonus, null);
        LinearLayout llBody = (LinearLayout) view.findViewById(R.id.ll_body);
        llBody.setLayoutParams(params);
        lvBonus = (ExpandListView) view.findViewById(R.id.lv_bonus);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(Title);
        dialogBonus = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialogBonus.setContentView(view);
        // 获取当前Activity所在的窗体
        Window dialogWindow = dialogBonus.getWindow();
        // Removing the decor padding lets the sheet reach both screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 窗口的宽度充满屏幕
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 窗口高度为包裹内容
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        // The close button routes through onClick, which dismisses this dialog.
        view.findViewById(R.id.rl_close).setOnClickListener(this);

    }


    /**
     * Asks for a pay password only when a switched-on fund has is_surplus_open 1; otherwise the
     * order is created at once with an empty password, which creatOrder leaves out of the request.
     */
    private void creatOrderBefor() {
        if (surplus == null) {
            TLog.e("creatOrderBefor", "surplus is null");
        }
        if (valuecard == null) {
            TLog.e("creatOrderBefor", "valuecard is null");
        }
        if ((switchButtonValueCard.isChecked() && valuecard != null && valuecard.is_surplus_open == 1)
                || (switchButtonSurplus.isChecked() && surplus != null && surplus.is_surplus_open == 1)) {
            //密码验证
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_edit_pwd, null);
            ((TextView) v.findViewById(R.id.tv_dialog_title)).setText("请输入支付密码");
            final EditText editText1 = (EditText) v.findViewById(R.id.et_dialog_edit);
            // Uses the shared emoji filters so emoji cannot be typed into the password field.
            editText1.setFilters(DialogUtils.emojiFilters);
            builder.setView(v);
            builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = editText1.getText().toString();
                    // An empty entry shows an error and creates no order; the user has to submit
                    // again.
                    if (!TextUtils.isEmpty(text)) {
                        creatOrder(text);
                    } else
                        showErrorMessage("支付密码不能为空");
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(false).show();
        } else {
            creatOrder("");
        }
    }

    /**
     * Checks the session and goods type, builds the create-order request (delivery or pick-up
     * data, coupons, shipping, invoice, fund switches, note, password) and posts it; any
     * validation failure shows a message and returns before anything is sent.
     */
    private void creatOrder(String pwd) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else if (goodsclass == -1) {
            showErrorMessage("商品类型错误");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("rec_id", rec_id);
                jsonObject.put("is_pickup", is_pickup);
                // Pick-up orders need a name, a phone and a chosen point, checked in that order;
                // the first missing one stops the order.
                if( 1 == is_pickup) {
                    if( TextUtils.isEmpty(edtName.getText().toString()) ){
                        showErrorMessage("请填写自提人姓名");
                        return;
                    } else {
                        jsonObject.put("contacts", edtName.getText().toString());
                    }
                    if( TextUtils.isEmpty(edtPhone.getText().toString()) ){
                        showErrorMessage("请填写自提人电话");
                        return;
                    } else {
                        jsonObject.put("mobile", edtPhone.getText().toString());
                    }
                    if( pickUpAddress == null ){
                        showErrorMessage("请选择自提点");
                        return;
                    } else {
                        jsonObject.put("pickup_id", pickUpAddress.id);
                    }
                } else {
                    // Delivery orders send the confirmed address_id, not the merely selected one.
                    jsonObject.put("address_id", address_id);
                }
                JSONArray jsonBonus = new JSONArray();
                JSONArray jsonShipping = new JSONArray();
                for (int i = 0; i < shopArrayList.size(); i++) {
                    // A supplier with no coupon, or with the no-coupon placeholder entry selected,
                    // adds nothing to the coupon array.
                    if (shopArrayList.get(i).bonusSelect != null && !shopArrayList.get(i).bonusSelect.bonus_id.equals("不使用优惠券")) {
                        JSONObject bonus = new JSONObject();
                        bonus.put("supplier_id", shopArrayList.get(i).supplier_id);
                        bonus.put("bonus_id", shopArrayList.get(i).bonusSelect.bonus_id);
                        jsonBonus.put(bonus);
                    }
                    // Only suppliers whose shipping has a non-empty shipping_id count as
                    // deliverable.
                    if (shopArrayList.get(i).shipping != null && !TextUtils.isEmpty(shopArrayList.get(i).shipping.shipping_id)) {
                        JSONObject ship = new JSONObject();
                        ship.put("supplier_id", shopArrayList.get(i).supplier_id);
                        ship.put("shipping_id", shopArrayList.get(i).shipping.shipping_id);
                        jsonShipping.put(ship);
                    }
                }
                // The coupon array is sent only when at least one supplier uses a coupon.
                if (jsonBonus.length() > 0) {
                    jsonObject.put("bonus", jsonBonus);
                }
                // Every supplier must be deliverable: e.g. 3 suppliers but 2 shipping entries
                // aborts the order with the "not deliverable" message.
                if (jsonShipping.length() < shopArrayList.size()) {
                    showErrorMessage("存在不支持配送的商品！");
                    return;
                } else {
                    jsonObject.put("shipping", jsonShipping);
                }
                if (have) {
                    JSONObject invoice = new JSONObject();
                    // leixing 2 (personal, as FaPiao defines it) is sent as an individual payee, and 1 (company) as a unit.
                    invoice.put("inv_payee_type", leixing == 2 ? "individual" : "unit");
                    invoice.put("inv_payee", name_fapiao);
                    invoice.put("inv_content", contents_select);
                    jsonObject.put("invoice", invoice);
                }
                // Fund choices go as the strings "1" or "0" taken from the switches at the moment
                // of sending.
                jsonObject.put("valuecard", switchButtonValueCard.isChecked() ? "1" : "0");
                jsonObject.put("surplus", switchButtonSurplus.isChecked() ? "1" : "0");
                jsonObject.put("message", edLiuYan.getText().toString());
                // The password is sent only when creatOrderBefor collected one.
                if (!TextUtils.isEmpty(pwd)) {
                    jsonObject.put("password", pwd);
                }

                loadingHud();
                // Type 0 posts to the normal buy endpoint, anything else to the points exchange
                // endpoint.
                ShopHttpClient.postOnUi((goodsclass == 0 ? "https://shop.example/shopapi/index.php/buy/create_order" : "https://shop.example/shopapi/index.php/exchange_goods/create_order"), jsonObject,
                        new OkHttpCallBack() {
                            @Override
                            public void onFailure(Request request, ApiException e) {
                                hudDismiss();
                                showErrorMessage("请检查网络");
                            }

                            @Override
                            public void onResponse(String jsonString) {
                                hudDismiss();
                                TLog.e("photoCommit", jsonString);
                                Result<CreateOrder> result = JSON.parseObject(jsonString,
                                        new TypeReference<Result<CreateOrder>>() {
                                        }.getType());
                                if (200 == result.code) {
                                    CreateOrder createOrder = result.data;
                                    if (createOrder != null) {
                                        // if_pay true opens the payment screen with the log id,
                                        // amount and payment methods; otherwise the order needs no
                                        // further payment and the order list opens.
                                        if (createOrder.if_pay) {
                                            Intent intent = new Intent(context, OrderPayActivity.class);
                                            intent.setAction(Tag);
                                            intent.putExtra("LOG_ID", createOrder.log_id);
                                            intent.putExtra("MONEY", createOrder.order_amount);
                                            intent.putExtra("PAY_WAY", orderConfirm.payment);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(context, OrderListActivty.class);
                                            startActivity(intent);
                                        }
                                        // After either path this screen and the cart screen are
                                        // closed, so Back does not lead to the finished checkout.
                                        AppManager.getAppManager().finishActivity(JieSuanActivity.class.getSimpleName());
                                        AppManager.getAppManager().finishActivity(ShopCarActivity.class.getSimpleName());
                                    }
                                } else {
                                    // A non-200 code is handed to errorMsg and the user stays on
                                    // this screen.
                                    errorMsg(result);
                                }

                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
