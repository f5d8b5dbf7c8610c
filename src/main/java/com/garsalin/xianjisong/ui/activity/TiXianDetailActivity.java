/*
 * Shows one withdrawal record passed in through the intent and lets the user cancel it while it is
 * unpaid. initView reads the TianXianMx extra stored under TI_XIAN, fills the text views from it,
 * and shows the cancel view only when is_paid is 0. Tapping that view runs cancle, which sends the
 * record id and the stored session key to the cancel endpoint. On a 200 result it posts an
 * EventBusBody carrying Tag and the record id, so a subscribed list can drop the row, then closes
 * the screen after one second.
 */
package com.garsalin.xianjisong.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.TianXianMx;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TiXianDetailActivity extends BaseActivity {

    /**
     * Minute-precision pattern used only to format the submission time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Intent extra key under which TiXianListActivity passes the tapped record.
     */
    public static final String TI_XIAN = "TI_XIAN";
    private TianXianMx tianXianMx;
    /**
     * Sent as EventBusBody.fromActivity so subscribers can tell that a cancellation came from this
     * screen.
     */
    public static final String Tag = TiXianDetailActivity.class.getSimpleName();
    private TextView tvMoney, tvDaoZhang, tvShouXuFee, tvTime, tvAccount, tvState, rlCancle;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tixian_detail);
        setTitleText("提现明细详情");
        // The caller must supply this extra, because every line below reads fields from it with no
        // null check.
        tianXianMx = (TianXianMx) getIntent().getSerializableExtra(TI_XIAN);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvShouXuFee = (TextView) findViewById(R.id.tv_shouxufei);
        tvDaoZhang = (TextView) findViewById(R.id.tv_daozhang);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvState = (TextView) findViewById(R.id.tv_state);
        rlCancle = (TextView) findViewById(R.id.rl_cancle);

        // Drops minus signs so a debit shows as a plain amount, e.g. "-100.00" is shown as
        // "100.00".
        tvMoney.setText(tianXianMx.amount.contains("-") ? tianXianMx.amount.replace("-", "") : tianXianMx.amount);
        tvShouXuFee.setText("手续费：" + tianXianMx.fee_amount + "(包含公益基金 " + tianXianMx.fund_amount + ")");
        if (!TextUtils.isEmpty(tianXianMx.amount)) {
            tvDaoZhang.setText("提现金额：" + tianXianMx.apply_amount);
        }
        // add_time is in seconds
        tvTime.setText("提交时间：" + TimeUtils.getTime(tianXianMx.add_time * 1000L, dateFormat));
        tvAccount.setText("收款账号：" + tianXianMx.payment + " " + tianXianMx.bank_account);
        tvState.setText("状态：" + tianXianMx.status_name);
        // Cancelling is offered only for records with is_paid equal to 0; any other value hides
        // the control.
        if (tianXianMx.is_paid == 0) {
            rlCancle.setVisibility(View.VISIBLE);
        } else {
            rlCancle.setVisibility(View.GONE);
        }
        rlCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Sends the cancel request for the shown record, or opens the login screen when no session key
     * is stored.
     */
    private void cancle() {
        // An empty or missing "sesskey" means the user is not logged in, so no request is sent.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", tianXianMx.id);
                jsonObject.put("key", userKey);
                // The loading indicator shown here is dismissed by both the failure callback and
                // the response callback.
                loadingHud();
                String url = "https://shop.example/shopapi/index.php/account/cancelWithdraw";
                ShopHttpClient.getOnUi(url, jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(final Request request, final ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        // The response is parsed as Result<String>, and only its code and msg are
                        // read.
                        Result<String> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<String>>() {
                                }.getType());
                        if (result.code == 200) {
                            showSuccessMessage(result.msg);
                            // The event carries this screen's Tag and the record id, which
                            // TiXianListActivity matches in order to remove the row.
                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = Tag;
                            eventBusBody.id = tianXianMx.id;
                            EventBus.getDefault().post(eventBusBody);
                            // Waits 1000 ms before closing, so the success message stays on screen
                            // meanwhile.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hudDismiss();
                                    finishActivity();
                                }
                            }, 1000L);
                        } else {
                            // Any code other than 200 is passed to errorMsg, and the screen stays
                            // open.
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
