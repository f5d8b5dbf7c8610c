/*
 * Shows one order's details, loaded from the server by the order id passed in the launching
 * intent, and lets the user act on it. getOrders requests the order and copies its fields into the
 * views, hiding price rows that are zero and showing either the delivery address or the pickup
 * point. The same callback sets up each action button (pay, cancel, confirm receipt, refund,
 * review, logistics) from the order's if_* flags. The retained order, supplier_id and restTime
 * fields tie these handlers, the once-a-second countdown timer and the EventBus subscriber
 * together. Each cancel, confirm or expired countdown reloads the order and notifies other screens
 * through EventBus.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.http.Bean.KeFu;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.OrderDetail;
import com.garsalin.xianjisong.http.Bean.PayList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.WuLiu;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckCallPhoneListener;
import com.garsalin.xianjisong.ui.adapter.OrderDetailShopItemAdatper;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.DialogFragmentWindow;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class OrderAcitvity extends BaseActivity implements OnClickListener {
    public static final String Tag = OrderAcitvity.class.getSimpleName();
    /**
     * Intent extra key for the goods id when a row in the goods list opens GoodsDetailActivity.
     */
    public static final String GOODS_ID = "goods_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String ORDER_ID = "orderId";

    /**
     * Set from the "orderId" intent extra in initView and sent as order_id by getOrders; the
     * review and customer-service requests also use it.
     */
    private String orderId = "";
    /**
     * Copied from each loaded order; used both as the shop id for the shop-name click and as a
     * parameter of the customer-service chat request.
     */
    private String supplier_id = "";

    //物流

    private TextView tvWuliu1;
    private TextView TvWuliuTime;
    private RelativeLayout tvWuliu;

    private RelativeLayout rlFukuan, rlCanlce, rlTuikuan, rlSure, rlPingjia;
    private TextView tvShouName, tvShouPhone, tvAddress;
    private Intent intent;
    private PullToRefreshScrollView refreshListView;
    private TextView tvOrderTag;
    private TextView tvOrderContent;
    private ImageView imgWuliuArrows;
    private RelativeLayout rlWuliu;
    private TextView tvShopName;
    private ExpandListView elvOrdersItem;
    private RelativeLayout rlZong;
    private TextView tvZong;
    private RelativeLayout rlRed;
    private TextView tvRed;
    private RelativeLayout rlKa;
    private TextView tvKa;
    private RelativeLayout rlYuE;
    private TextView tvYuE;
    private RelativeLayout rlYouFee;
    private TextView tvYouFee;
    private RelativeLayout rlFaPiao;
    private TextView tvFaPiao;
    private RelativeLayout rlJiFen;
    private TextView tvJiFen;
    private RelativeLayout rlShi;
    private TextView tvShi;
    private RelativeLayout rlDai;
    private TextView tvDai;
    private TextView tvOrderNo;
    private TextView tvCreateTime;
    private TextView tvFukuanTime;
    private TextView tvFahuoTime;
    private OrderDetailShopItemAdatper adatper;
    /**
     * Pattern used for the creation, payment and shipping timestamps shown at the bottom of the
     * order.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The same list object is handed to the adapter in initView, so getOrders must refill it in
     * place (clear then addAll), not replace it, for notifyDataSetChanged to show the new rows.
     */
    private ArrayList<GoodsJifen> goods_list = new ArrayList<>();

    /**
     * Latest order returned by getOrders; the button listeners read this field when clicked, not
     * when attached, so they always act on the most recently loaded order.
     */
    private Order order;
    /**
     * Seconds left before automatic receipt confirmation, decremented once per timer tick; 0 means
     * no countdown is running.
     */
    private long restTime = 0;
    /**
     * Created in initData and cancelled in onDestroy, so the ticking task cannot outlive the
     * activity.
     */
    private Timer timer;
    private String phoneNum;
    private final int MY_PERMISSIONS_CALL = 123;

    // 自提点
    private RelativeLayout rlOne;
    private RelativeLayout rlZiti;
    private TextView tvNameNew;
    private TextView tvPhoneNew;
    private RelativeLayout rlSinceSomeNum;
    private LinearLayout llZiti;
    private TextView tvSinceSomeName;
    private TextView tvSinceSomeAddress;
    private TextView tvNum;
    private TextView tvSinceSomeBtn;
    private ImageView imgPhone;
    public static String ORDER_STATE = "orderState";

    /**
     * Inflates the layout, registers for EventBus events, reads the order id and looks up every
     * view; no network request is made here.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_orderdetail);
        setTitleText("订单详情");
        // Registration is paired with the unregister in onDestroy; without that pairing the bus
        // would keep delivering events to a destroyed activity.
        EventBus.getDefault().register(this);

        intent = getIntent();
        // The literal key matches the ORDER_ID constant's value; if the key changes, the screens
        // that launch this one must change with it.
        orderId = intent.getStringExtra("orderId");
        TLog.e("订单详情", orderId);

        tvWuliu1 = (TextView) findViewById(R.id.tv_wuliu_1);
        TvWuliuTime = (TextView) findViewById(R.id.tv_wuliu_time);
        tvWuliu = (RelativeLayout) findViewById(R.id.tv_wuliu);
        tvShouName = (TextView) findViewById(R.id.tv_shouhuoren);
        tvShouPhone = (TextView) findViewById(R.id.tv_shouhuo_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        rlFukuan = (RelativeLayout) findViewById(R.id.rl_fukuan);
        rlCanlce = (RelativeLayout) findViewById(R.id.rl_canlce);
        rlTuikuan = (RelativeLayout) findViewById(R.id.rl_tuikuan);
        rlSure = (RelativeLayout) findViewById(R.id.rl_sure);
        rlPingjia = (RelativeLayout) findViewById(R.id.rl_pingjia);

        refreshListView = (PullToRefreshScrollView) findViewById(R.id.refresh_list_view);
        tvOrderTag = (TextView) findViewById(R.id.tv_order_tag);
        tvOrderContent = (TextView) findViewById(R.id.tv_order_content);
        imgWuliuArrows = (ImageView) findViewById(R.id.img_wuliu_arrows);
        rlWuliu = (RelativeLayout) findViewById(R.id.rl_wuliu);
        rlWuliu.setOnClickListener(this);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        elvOrdersItem = (ExpandListView) findViewById(R.id.elv_orders_item);
        rlZong = (RelativeLayout) findViewById(R.id.rl_zong);
        tvZong = (TextView) findViewById(R.id.tv_zong);
        rlRed = (RelativeLayout) findViewById(R.id.rl_red);
        tvRed = (TextView) findViewById(R.id.tv_red);
        rlKa = (RelativeLayout) findViewById(R.id.rl_ka);
        tvKa = (TextView) findViewById(R.id.tv_ka);
        rlYuE = (RelativeLayout) findViewById(R.id.rl_yu_e);
        tvYuE = (TextView) findViewById(R.id.tv_yu_e);
        rlYouFee = (RelativeLayout) findViewById(R.id.rl_you_fee);
        tvYouFee = (TextView) findViewById(R.id.tv_you_fee);
        rlFaPiao = (RelativeLayout) findViewById(R.id.rl_fa_piao);
        tvFaPiao = (TextView) findViewById(R.id.tv_fa_piao);
        rlJiFen = (RelativeLayout) findViewById(R.id.rl_ji_fen);
        tvJiFen = (TextView) findViewById(R.id.tv_ji_fen);
        rlShi = (RelativeLayout) findViewById(R.id.rl_shi);
        tvShi = (TextView) findViewById(R.id.tv_shi);
        rlDai = (RelativeLayout) findViewById(R.id.rl_dai);
        tvDai = (TextView) findViewById(R.id.tv_dai);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvFukuanTime = (TextView) findViewById(R.id.tv_fukuan_time);
        tvFahuoTime = (TextView) findViewById(R.id.tv_fahuo_time);
        // The adapter also receives orderId, so it is tied to the order this activity was opened
        // for.
        adatper = new OrderDetailShopItemAdatper(context, goods_list, orderId);
        elvOrdersItem.setAdapter(adatper);
        // The clicked position indexes goods_list directly, which holds because the adapter is
        // built on that same list.
        elvOrdersItem.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra(GOODS_ID, goods_list.get(position).goods_id);
                startActivity(intent);
            }
        });
        tvShopName.setOnClickListener(this);
        imgWuliuArrows.setOnClickListener(this);

        findViewById(R.id.rl_kefu).setOnClickListener(this);
        // img_phone is registered here with this activity, but onClick has no case for it, so
        // until a pickup order is rendered and getOrders installs its own listener, a tap reaches
        // the default branch and does nothing.
        findViewById(R.id.img_phone).setOnClickListener(this);


        // 自提代码
        rlOne = (RelativeLayout) findViewById(R.id.rl_one);

        rlZiti = (RelativeLayout) findViewById(R.id.rl_shouhuo_new);
        tvNameNew = (TextView) findViewById(R.id.tv_shouhuoren_new);
        tvPhoneNew = (TextView) findViewById(R.id.tv_shouhuo_phone_new);
        llZiti = (LinearLayout) findViewById(R.id.ll_ziti_add);
        tvSinceSomeName = (TextView) findViewById(R.id.tv_since_some_name);
        tvSinceSomeAddress = (TextView) findViewById(R.id.tv_since_some_address);
        imgPhone = (ImageView) findViewById(R.id.img_phone);
        rlSinceSomeNum = (RelativeLayout) findViewById(R.id.rl_since_some_num);
        tvNum = (TextView) findViewById(R.id.tv_pick_num);
        tvSinceSomeBtn = (TextView) findViewById(R.id.tv_btn);
    }

    /**
     * Finishes the screen through AppManager by this class's simple name instead of calling
     * finish() directly.
     */
    @Override
    public void back(View v) {
        AppManager.getAppManager().finishActivity(OrderAcitvity.class.getSimpleName());
    }


    /**
     * The back key finishes the screen the same way back(View) does; the method returns true for
     * every key code, so every key event is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(OrderAcitvity.class.getSimpleName());
        }
        return true;
    }

    /**
     * First load uses false, so no order-state event is broadcast on entry; only the countdown
     * expiring or a refund or repair event passes true.
     */
    @Override
    protected void initData() {
        getData(false);
        timer = new Timer();
        // Ticks every second after a one-second delay; a TimerTask can be scheduled only once, so
        // this call must not run twice on the same task field.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Without a stored session key the user is sent to login and no request is made; isFlashList
     * is passed through to decide whether getOrders broadcasts the new order state.
     */
    private void getData(boolean isFlashList) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getOrders(userKey, isFlashList);
        }
    }

    /**
     * Requests the order by session key and order id, then in the callback renders every section
     * of the screen and rebuilds the goods list. The final notifyDataSetChanged runs on success
     * and on error, so on an error the list redraws with its previous contents.
     */
    private void getOrders(String key, final boolean isFlashList) {
        String url = "https://shop.example/shopapi/index.php/order/order_info";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("key", key);
            jsonObject.put("order_id", orderId);
            // The loading indicator is shown only after the JSON body is built, so if a put
            // throws, the catch below runs without leaving an indicator on screen.
            loadingHud();
            ShopHttpClient.getOnUi(url, jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("getOrders", "onResponse " + jsonString);
                    hudDismiss();
                    Result<OrderDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>() {
                    }.getType());
                    // Only code 200 is rendered; any other code goes to errorMsg and the views
                    // stay as they were.
                    if (result.code == 200) {
                        order = result.data.order_detail;
                        // When true, the freshly loaded order is posted on EventBus before the
                        // screen is redrawn, so other screens see the state change first.
                        if (isFlashList) {
                            refreshOrderState(order, "ORDER");
                        }
                        supplier_id = order.supplier_id;
                        tvOrderTag.setText(order.order_state_name);

                        // A positive receive_time_left starts or resets the countdown; for
                        // example, 3 makes the next three ticks show 2, 1 and 0 seconds, and the
                        // tick that reaches 0 reloads the order. Zero or less stops it and clears
                        // the countdown label.
                        if (order.receive_time_left > 0) {
                            restTime = order.receive_time_left;
                        } else {
                            restTime = 0;
                            tvOrderContent.setText("");
                        }
                        TLog.e("delivery_info", "order.delivery_info:" + order.delivery_info);
                        // The rl_wuliu row is hidden on every load, whatever delivery_info holds;
                        // logistics are reached through the tvWuliu row set up further down.
                        rlWuliu.setVisibility(View.GONE);

                        // is_pickup 1 shows the pickup block, and 0 shows the delivery address
                        // block; any other value runs neither branch and leaves both blocks as
                        // they were.
                        if (1 == order.is_pickup) {
                            rlOne.setVisibility(View.GONE);
                            rlZiti.setVisibility(View.VISIBLE);
                            tvPhoneNew.setText(order.mobile);
                            tvNameNew.setText(order.consignee);
                            // The pickup-number row is only made visible here and is not hidden
                            // again in this branch when the number is empty.
                            if (!TextUtils.isEmpty(order.pickup_num)) {
                                rlSinceSomeNum.setVisibility(View.VISIBLE);
                            }
                            tvNum.setText(order.pickup_num);
                            // Status 1 draws the button as picked up in gray, and 0 draws it as
                            // not picked up in green; other values keep the previous text and
                            // style.
                            if (1 == order.pickup_status) {
                                tvSinceSomeBtn.setText("已提货");
                                tvSinceSomeBtn.setTextColor(getResources().getColor(R.color.gray_1));
                                tvSinceSomeBtn.setBackgroundResource(R.drawable.bg_stroke_gray_fill_new);
                            } else if (order.pickup_status == 0) {
                                tvSinceSomeBtn.setText("未提货");
                                tvSinceSomeBtn.setTextColor(getResources().getColor(R.color.white));
                                tvSinceSomeBtn.setBackgroundResource(R.drawable.bg_stroke_green_fill);
                            }

                            llZiti.setVisibility(View.VISIBLE);
                            tvSinceSomeName.setText(order.pick_name);
                            tvSinceSomeAddress.setText(order.pick_add);
                            // Replaces the listener attached to img_phone in initView, so from now
                            // on taps open this dialog instead of going to onClick.
                            imgPhone.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With no pickup-point number an error message is shown
                                    // instead of the dialog; with one, confirming runs
                                    // callWithCheck, which calls back callPhone or onFail.
                                    if (!TextUtils.isEmpty(order.pick_mobile)) {
                                        DialogUtils.getAlertDialog(context, "\n自提点电话：" + order.pick_mobile + "\n")
                                                .setTitle("联系自提点")
                                                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ((BaseActivity) context).callWithCheck(new CheckCallPhoneListener() {
                                                            @Override
                                                            public void callPhone() {
                                                                // Builds a direct ACTION_CALL to the pickup point's
                                                                // number; onFail below does nothing, so a failed
                                                                // check ends silently.
                                                                Intent intent = new Intent();
                                                                intent.setAction(Intent.ACTION_CALL);
                                                                intent.setData(Uri.parse("tel:" + order.pick_mobile));
                                                                ((BaseActivity) context).startActivity(intent);
                                                            }

                                                            @Override
                                                            public void onFail() {

                                                            }
                                                        });
                                                    }
                                                })
                                                .setNegativeButton("取消", null).show();
                                    } else {
                                        ((BaseActivity) context).showErrorMessage("无联系电话");
                                    }
                                }
                            });

                        } else if (order.is_pickup == 0) {
                            // Delivery orders show the receiver name, phone and address and hide
                            // the whole pickup section, including the pickup-number row.
                            rlOne.setVisibility(View.VISIBLE);
                            rlZiti.setVisibility(View.GONE);
                            tvShouName.setText("收货人:" + order.rec_name);
                            tvShouPhone.setText("电话:" + order.rec_mobile);
                            tvAddress.setText("收货地址:" + order.rec_address);
                            rlSinceSomeNum.setVisibility(View.GONE);
                            llZiti.setVisibility(View.GONE);
                        }

                        tvShopName.setText(order.supplier_name);
                        // Each price row below follows one rule: a zero amount hides the row and
                        // any other amount fills the text and shows it. For example, shipping_fee
                        // 0 hides rlYouFee, while 8 shows "¥8".
                        if (order.goods_amount == 0) {
                            rlZong.setVisibility(View.GONE);
                        } else {
                            tvZong.setText("¥" + order.goods_amount);
                            rlZong.setVisibility(View.VISIBLE);
                        }
                        if (order.bonus == 0) {
                            rlRed.setVisibility(View.GONE);
                        } else {
                            tvRed.setText("¥" + order.bonus);
                            rlRed.setVisibility(View.VISIBLE);
                        }
                        if (order.valuecard == 0) {
                            rlKa.setVisibility(View.GONE);
                        } else {
                            // The value-card and balance amounts are shown as plain numbers
                            // without the currency sign the other rows add.
                            tvKa.setText(order.valuecard + "");
                            rlKa.setVisibility(View.VISIBLE);
                        }
                        if (order.surplus == 0) {
                            rlYuE.setVisibility(View.GONE);
                        } else {
                            tvYuE.setText(order.surplus + "");
                            rlYuE.setVisibility(View.VISIBLE);
                        }
                        if (order.shipping_fee == 0) {
                            rlYouFee.setVisibility(View.GONE);
                        } else {
                            tvYouFee.setText("¥" + order.shipping_fee);
                            rlYouFee.setVisibility(View.VISIBLE);
                        }
                        if (order.tax == 0) {
                            rlFaPiao.setVisibility(View.GONE);
                        } else {
                            tvFaPiao.setText("¥" + order.tax);
                            rlFaPiao.setVisibility(View.VISIBLE);
                        }
                        // The points row is shown only when intergral is positive and is_exchange
                        // is true; for example, intergral 50 with is_exchange false stays hidden.
                        if (!((order.intergral > 0) && (order.is_exchange == true))) {
                            rlJiFen.setVisibility(View.GONE);
                        } else {
                            tvJiFen.setText(order.intergral + "");
                            rlJiFen.setVisibility(View.VISIBLE);
                        }
                        // Paid and due amounts go through Utils.getMoenyString instead of the "¥"
                        // prefix used for the rows above.
                        if (order.real_fee == 0) {
                            rlShi.setVisibility(View.GONE);
                        } else {
                            tvShi.setText(Utils.getMoenyString(order.real_fee));
                            rlShi.setVisibility(View.VISIBLE);
                        }
                        if (order.order_amount == 0) {
                            rlDai.setVisibility(View.GONE);
                        } else {
                            tvDai.setText(Utils.getMoenyString(order.order_amount));
                            rlDai.setVisibility(View.VISIBLE);
                        }
                        // An empty order number hides its line; this method does not make the line
                        // visible again.
                        if (!TextUtils.isEmpty(order.order_sn)) {
                            tvOrderNo.setText("订单编号：" + order.order_sn);
                        } else {
                            tvOrderNo.setVisibility(View.GONE);
                        }
                        // The timestamp is multiplied by 1000 before TimeUtils.getTime formats it
                        // with dateFormat, so add_time 5 is passed as 5000; zero or less hides the
                        // line.
                        if (order.add_time > 0) {
                            tvCreateTime.setText("创建时间：" + TimeUtils.getTime(order.add_time * 1000, dateFormat));
                        } else {
                            tvCreateTime.setVisibility(View.GONE);
                        }
                        if (order.pay_time > 0) {
                            tvFukuanTime.setText("付款时间：" + TimeUtils.getTime(order.pay_time * 1000, dateFormat));
                        } else {
                            tvFukuanTime.setVisibility(View.GONE);
                        }
                        if (order.shipping_time > 0) {
                            tvFahuoTime.setText("发货时间：" + TimeUtils.getTime(order.shipping_time * 1000, dateFormat));
                        } else {
                            tvFahuoTime.setVisibility(View.GONE);
                        }


                        // From here on, each if_* flag from the server decides whether its button
                        // shows, and the listener is attached only when it does. For logistics,
                        // the session key is checked again at click time, since it may have been
                        // cleared after the order loaded.
                        if (order.if_deliver == true) {
                            tvWuliu.setVisibility(View.VISIBLE);
                            tvWuliu.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                                    if (TextUtils.isEmpty(userKey)) {
                                        ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
                                    } else {
                                        getWuliu(userKey, orderId, order.order_state_name);
                                    }
                                }
                            });
                        } else {
                            tvWuliu.setVisibility(View.GONE);
                        }
                        // Pay first fetches the enabled payment methods in getPayList; the pay
                        // screen opens only if that request succeeds.
                        if (order.if_pay == true) {
                            rlFukuan.setVisibility(View.VISIBLE);
                            rlFukuan.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getPayList(order);
                                }
                            });
                        } else {
                            rlFukuan.setVisibility(View.GONE);
                        }
                        // Cancelling needs a confirmation in a dialog; only the positive button
                        // calls cancleOrder.
                        if (order.if_cancel == true) {
                            rlCanlce.setVisibility(View.VISIBLE);
                            rlCanlce.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtils.getAlertDialog(context, "是否取消该订单？")
                                            .setPositiveButton("取消订单", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cancleOrder(order);
                                                }
                                            })
                                            .setNegativeButton("不取消", null)
                                            .show();
                                }
                            });
                        } else {
                            rlCanlce.setVisibility(View.GONE);
                        }
                        // Confirming receipt also goes through a confirmation dialog whose text
                        // warns that a pending return will be cancelled; only the positive button
                        // calls sureOrder.
                        if (order.if_receive == true) {
                            rlSure.setVisibility(View.VISIBLE);
                            rlSure.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtils.getAlertDialog(context, "您确认已经收到货物了吗？\n" +
                                            "( 注:正在退货的申请将被取消。)")
                                            .setPositiveButton("已收到", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    sureOrder(order);
                                                }
                                            })
                                            .setNegativeButton("没收到", null)
                                            .show();
                                }
                            });
                        } else {
                            rlSure.setVisibility(View.GONE);
                        }
                        // The refund screen receives the server's order.order_id, while the review
                        // screen below receives the orderId taken from the launch intent.
                        if (order.if_return_money == true) {
                            rlTuikuan.setVisibility(View.VISIBLE);
                            rlTuikuan.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, TuiOrderActivity.class);
                                    intent.putExtra("orderId", order.order_id);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            rlTuikuan.setVisibility(View.GONE);
                        }
                        if (order.if_comment == true) {
                            rlPingjia.setVisibility(View.VISIBLE);
                            rlPingjia.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, PingJiaOrderActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            rlPingjia.setVisibility(View.GONE);
                        }


                        // The shared list is cleared before refilling, so repeated loads never
                        // duplicate rows. If goods_list is null the list stays empty.
                        goods_list.clear();
                        if (order.goods_list != null) {
                            for (int i = 0; i < order.goods_list.size(); i++) {
                                // Copies the order-level is_exchange onto each goods entry before
                                // it reaches the adapter.
                                order.goods_list.get(i).is_exchange = order.is_exchange;
                            }
                            goods_list.addAll(order.goods_list);
                        }
                    } else {
                        // The error path leaves the order field, the buttons and the goods list
                        // from the previous successful load in place.
                        errorMsg(result);
                    }
                    // Runs on both branches, so the adapter redraws even when the response was an
                    // error.
                    adatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the logistics row and arrow, the shop name and the customer-service row; any other
     * id, including img_phone before a pickup order replaces its listener, falls through to
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wuliu:
            case R.id.img_wuliu_arrows:
                String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(userKey)) {
                    ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
                } else {
                    // The logistics request is skipped while no order has loaded yet, because it
                    // needs the order's state name.
                    if (order != null) {
                        getWuliu(userKey, orderId, order.order_state_name);
                    }
                }
                break;
            case R.id.tv_shop_name:
                // The shop screen opens only for a non-empty supplier id that parses above zero;
                // for example, "0" or "" does nothing.
                if (!TextUtils.isEmpty(supplier_id) && Integer.parseInt(supplier_id) > 0) {
                    Intent intent1 = new Intent(context, ShopDetailNewActivity.class);
                    intent1.putExtra("Shop_id", supplier_id);
                    context.startActivity(intent1);
                }
                break;
            case R.id.rl_kefu:
                // Asks for a chat URL tied to this order and its supplier and opens it in
                // WebViewKeFuActivity.
                getKeFuUrl(orderId, supplier_id);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the logistics records for an order and shows them in a DialogFragmentWindow,
     * stamping each record with the given order state name.
     */
    private void getWuliu(String key, String order_id, final String state) {
        String url = "https://shop.example/shopapi/index.php/order/order_delivery";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("order_id", order_id);
            // type is sent as 1 in the request body alongside the key and order id.
            jsonObject.put("type", 1);
            ((BaseActivity) context).loadingHud();
            ShopHttpClient.getOnUi(url, jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    ((BaseActivity) context).hudDismiss();
                    ((BaseActivity) context).showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    ((BaseActivity) context).hudDismiss();
                    Result<WuLiu> result = JSON.parseObject(jsonString, new TypeReference<Result<WuLiu>>() {
                    }.getType());

                    if (result.code == 200) {
                        DialogFragmentWindow fragmentWindow = new DialogFragmentWindow();

                        Bundle args = new Bundle();
                        // The dialog is shown only when both data and delivery_list are present; a
                        // 200 reply without them shows nothing and no message.
                        if (result.data != null && result.data.delivery_list != null) {
                            WuLiu book = result.data;
                            for (int i = 0; i < book.delivery_list.size(); i++) {
                                // Every delivery entry gets the same state string, the
                                // order_state_name captured when the request was made.
                                book.delivery_list.get(i).state = state;
                            }
                            args.putSerializable(DialogFragmentWindow.DELIVERY_INFO, book);
                            fragmentWindow.setArguments(args);
                            fragmentWindow.show(((BaseActivity) context).getSupportFragmentManager(), "");
                        }

                    } else {
                        ((BaseActivity) context).errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cancel request for the given order. On success it reloads this screen with
     * getData(false) and posts the returned order to other screens through refreshOrderList.
     */
    private void cancleOrder(final Order order) {
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            String url = "https://shop.example/shopapi/index.php/order/cancel_order";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("order_id", order.order_id);
                loadingHud();
                ShopHttpClient.getOnUi(url, jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        Result<OrderDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>() {
                        }.getType());
                        // The reload and the broadcast happen only for code 200; errors are passed
                        // to errorMsg and the screen is left unchanged.
                        if (result.code == 200) {
                            Order orderNew = result.data.order_detail;
                            getData(false);
                            refreshOrderList(orderNew);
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
     * Confirms receipt of the given order with the same flow as cancleOrder: a 200 reply reloads
     * this screen and broadcasts the updated order, any other code goes to errorMsg.
     */
    private void sureOrder(final Order order) {
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            String url = "https://shop.example/shopapi/index.php/order/received";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("order_id", order.order_id);
                loadingHud();
                ShopHttpClient.getOnUi(url, jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("sureOrder", "onResponse " + jsonString);
                        hudDismiss();
                        Result<OrderDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>() {
                        }.getType());
                        if (result.code == 200) {
                            Order orderNew = result.data.order_detail;
                            getData(false);
                            refreshOrderList(orderNew);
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
     * Once-a-second countdown for automatic receipt. It decrements restTime, updates the label,
     * and when the count reaches exactly zero it reloads the order with isFlashList true so the
     * state change is broadcast.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the decrement and all view updates are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {      // UI thread
                @Override
                public void run() {
                    if (restTime > 0) {
                        restTime -= 1;
                        tvOrderContent.setText("还剩" + TimeUtils.shouFormatDuring(restTime * 1000) + "自动确认");
                        // This check follows the decrement, so the reload fires once, on the tick
                        // that moves restTime from 1 to 0; later ticks see 0 and do nothing until
                        // a new load sets a positive value.
                        if (restTime == 0) {
                            getData(true);
                            tvOrderContent.setText("");
                        }
                    }
                }
            });
        }
    };


    /**
     * Unregistering and cancelling the timer stop bus events and countdown ticks from touching
     * this screen's views after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Reloads the order when certain screens report a change. Refund and repair screens trigger a
     * reload that also broadcasts the new state, while review, refund-order or a "Refurbish" event
     * reloads without broadcasting. Other senders are ignored.
     */
    @Subscribe()
    public void onEventMainThread(EventBusBody event) {
        // Matching is by the fromActivity string of each sender's Tag, so a sender that sets
        // another value will not refresh this screen.
        if (event.fromActivity.equals(TuiGoodsActivity.Tag) || event.fromActivity.equals(XiuGoodsActivity.Tag)) {
            getData(true);
        } else if (event.fromActivity.equals(PingJiaOrderActivity.Tag) || event.fromActivity.equals(TuiOrderActivity.Tag)) {
            getData(false);
        } else if (event.fromActivity.equals("Refurbish")) {

            getData(false);
        }
    }

    /**
     * Posts the updated order with this class's Tag as the sender.
     */
    private void refreshOrderList(Order orderNew) {
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = OrderAcitvity.Tag;
        eventBusBody.order = orderNew;
        EventBus.getDefault().post(eventBusBody);
    }

    /**
     * Posts the order under TuiHuoActivity's Tag, not this class's, together with the label passed
     * in (getOrders passes "ORDER").
     */
    private void refreshOrderState(Order order, String s) {
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = TuiHuoActivity.Tag;
        eventBusBody.order = order;
        eventBusBody.name = s;
        EventBus.getDefault().post(eventBusBody);
    }

    /**
     * Needs a session key; otherwise it opens login. The request sends type "order" with the order
     * and supplier ids, and a 200 reply opens the returned chat_url.
     */
    private void getKeFuUrl(String order_id, String supplier_id) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            String url = "https://shop.example/shopapi/index.php/chat/get_chat_url";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("type", "order");
                jsonObject.put("id", order_id);
                jsonObject.put("supplier_id", supplier_id);
                loadingHud();
                ShopHttpClient.getOnUi(url, jsonObject, new OkHttpCallBack() {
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
     * Fetches the enabled payment methods and, on success, opens OrderPayActivity with the order's
     * payment log id, due amount, the method list, and its team and group-order fields.
     */
    private void getPayList(final Order order) {
        String url = "http://shop.example/shopapi/index.php/payment/get_enable_payment";
        try {
            ((BaseActivity) context).loadingHud();
            // This request sends no body, unlike the other calls here, so a missing session does
            // not stop it.
            ShopHttpClient.getOnUi(url, null, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    ((BaseActivity) context).hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    ((BaseActivity) context).hudDismiss();
                    Result<PayList> result = JSON.parseObject(jsonString, new TypeReference<Result<PayList>>() {
                    }.getType());
                    if (result.code == 200) {

                        Intent intent = new Intent(context, OrderPayActivity.class);
                        // The intent's action is set to this class's Tag, which marks this screen
                        // as the sender.
                        intent.setAction(OrderAcitvity.Tag);
                        intent.putExtra("LOG_ID", order.log_id);
                        // The due amount is passed as a string built by concatenation, not as a
                        // number.
                        intent.putExtra("MONEY", order.order_amount + "");
                        intent.putExtra("PAY_WAY", result.data.payment_list);
                        // TEAM_ID is added only when team_id is non-null and is parsed to an int
                        // first.
                        if (order.team_id != null) {
                            intent.putExtra("TEAM_ID", Integer.parseInt(order.team_id));
                        }
                        intent.putExtra("IS_PINDAN", order.if_pintuan);
                        ((BaseActivity) context).startActivity(intent);

                    } else {
                        ((BaseActivity) context).errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
