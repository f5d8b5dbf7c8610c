/*
 * Runs a withdrawal request. before() loads the withdrawal info: the phone number, the limits
 * text, the fee rates and whether a payment password is enabled. It writes the hint texts, picks
 * which password row to show, and attaches a watcher that shows the amount left after the fee.
 * commite() refuses to submit until the password flag is set, checks that every field is filled,
 * posts the request and closes on success. EventBus keeps the state current: "Refurbish" reloads
 * the info, and the password setup screen's ZF_PWD_OPEN event sets the flag locally.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.WithdrawInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class TiXianActivity extends BaseActivity {
    /**
     * A value of 0 means no payment password is enabled. It decides which row is visible and
     * blocks commite; it is set from the server and from the password setup event.
     */
    public int is_surplus_open = 0;
    public String min_withdraw_amount;
    /**
     * mobile_phone stays null until before() succeeds; the password setup screen needs it.
     */
    public String user_money,mobile_phone;
    private EditText edMoney1, edHao, edName, edHank, edMoney, edPwd;
    private TextView tvTiShi, tvShouXuFei;
    private RelativeLayout rlOpenClick, rlOpen;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tixian);
        setTitleText("提现申请");
        EventBus.getDefault().register(this);

        rlOpenClick = (RelativeLayout) findViewById(R.id.rl_open_click);
        rlOpen = (RelativeLayout) findViewById(R.id.rl_open);
        tvTiShi = (TextView) findViewById(R.id.tv_tishi_money);
        edMoney = (EditText) findViewById(R.id.ed_money);
        edMoney1 = (EditText) findViewById(R.id.ed_money1);
        tvShouXuFei = (TextView) findViewById(R.id.tv_shouxufei);
        edHank = (EditText) findViewById(R.id.ed_hank);
        edHao = (EditText) findViewById(R.id.ed_hao);
        edName = (EditText) findViewById(R.id.ed_name);
        edPwd = (EditText) findViewById(R.id.ed_pwd);

        findViewById(R.id.rl_commite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commite();
            }
        });
        rlOpenClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the case where the withdrawal info has not loaded yet, or did not return
                // a phone number.
                if(TextUtils.isEmpty(mobile_phone)){
                    showErrorMessage("没有获取到手机号码");
                    return;
                }
                // Once the password is set, that screen posts the ZF_PWD_OPEN event handled below.
                Intent intent1 = new Intent(context, UserPassWordSetActivity.class);
                intent1.putExtra("phone_num", mobile_phone);
                startActivity(intent1);

            }
        });

    }

    @Override
    protected void initData() {
        before();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            before();
        } else if (event.fromActivity.equals(UserPassWordSetActivity.Tag)
                && "ZF_PWD_OPEN".equals(event.name)) {
            is_surplus_open = 1;
            rlOpenClick.setVisibility(View.GONE);
            rlOpen.setVisibility(View.VISIBLE);
        }
    }

    private void before() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            // With no session key nothing is loaded, and the user is sent to login.
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/account/withdrawView", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        hudDismiss();
                        Result<WithdrawInfo> result = JSON.parseObject(jsonString, new TypeReference<Result<WithdrawInfo>>() {
                        }.getType());
                        if (result.code == 200) {
                            mobile_phone=result.data.withdraw_info.mobile_phone;
                            tvTiShi.setText("鲜币与实际金额1：1兑换提现，最低提现额度为" + result.data.withdraw_info.min_withdraw_amount
                                    + "币,当前鲜币为" + result.data.withdraw_info.user_money + "币");

                            // The server value overwrites any flag that was set locally.
                            is_surplus_open = result.data.withdraw_info.is_surplus_open;
                            if (is_surplus_open==0) {
                                rlOpenClick.setVisibility(View.VISIBLE);
                                rlOpen.setVisibility(View.GONE);
                            } else  {
                                rlOpenClick.setVisibility(View.GONE);
                                rlOpen.setVisibility(View.VISIBLE);
                            }
                            // A percentage, for example 0.6 for 0.6%. It is final because the
                            // watcher below captures it.
                            final double fee = result.data.withdraw_info.withdraw_fee_rate;
                            tvShouXuFei.setText("提现将扣除的" + fee + "%的手续费,其中包含" +
                                    result.data.withdraw_info.withdraw_fund_rate + "%的公益基金");

                            // Shows the net amount: net = amount − amount × fee / 100. For
                            // example, 100 with a fee of 2 gives 100 − 2 = 98, shown as "98.00".
                            edMoney.addTextChangedListener(new TextWatcher() {
                                // Holds the most recent computed net amount.
                                double fee1 = 0;

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // An empty field shows 0.00 instead of trying to parse it.
                                    if (TextUtils.isEmpty(s)) {
                                        edMoney1.setText("0.00");
                                    } else {
                                        TLog.e("afterTextChanged ", "s:" + s.toString());
                                        try {
                                            fee1 = Double.parseDouble(s.toString()) - Double.parseDouble
                                                    (s.toString()) * (fee / 100);
                                            TLog.e("afterTextChanged ", "fee s:" + Double.parseDouble(s.toString())
                                                    * (fee / 100));
                                            edMoney1.setText("" + String.format("%.2f", fee1));
                                        } catch (NumberFormatException e) {
                                            edMoney1.setText("0.00");
                                        }
                                    }
                                }
                            });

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

    private void commite() {
        // Checked before login and the field checks, so without a password only this message
        // appears.
        if (is_surplus_open == 0) {
            showErrorMessage("请开启支付密码");
            return;
        }
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            if (TextUtils.isEmpty(edMoney.getText().toString())) {
                showErrorMessage("请填写提现金额");
                return;
            }

            if (TextUtils.isEmpty(edHank.getText().toString())) {
                showErrorMessage("请填写收款银行");
                return;
            }

            if (TextUtils.isEmpty(edHao.getText().toString())) {
                showErrorMessage("请填写收款账号");
                return;
            }

            if (TextUtils.isEmpty(edName.getText().toString())) {
                showErrorMessage("请填写开户人姓名");
                return;
            }
            if (TextUtils.isEmpty(edPwd.getText().toString())) {
                showErrorMessage("请填写支付密码");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                // The raw amount typed is sent, not the net value shown in edMoney1.
                jsonObject.put("amount", edMoney.getText().toString());
                jsonObject.put("payment", edHank.getText().toString());
                jsonObject.put("bank_account", edHao.getText().toString());
                jsonObject.put("bank_user_name", edName.getText().toString());
                jsonObject.put("payword", edPwd.getText().toString());


                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/Account/addAccountLog", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        hudDismiss();
                        Result<String> result = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
                        }.getType());
                        // On success the server message is shown, and the screen closes after one
                        // second so the message stays visible.
                        if (result.code == 200) {
                            showSuccessMessage(result.msg);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hudDismiss();
                                    finishActivity();
                                }
                            }, 1000L);
                        } else {
                            // On other codes the form stays open with its input, so the user can
                            // correct it and submit again.
                            errorMsg(result);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
