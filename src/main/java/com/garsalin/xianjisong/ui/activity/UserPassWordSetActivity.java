/*
 * Turns on the payment password using an SMS code. A switch shows or hides the input section, the
 * code button calls sendMsgWithCheck, and the confirm button goes through onClick to setPwd. Both
 * requests need the session key stored under "sesskey"; without it the login screen opens instead.
 * A 200 response to the code request starts the countdown helper. A 200 response to setPwd shows
 * the server message, posts an EventBusBody tagged with this class name and OPEN, and finishes the
 * screen one second later. Toggling the switch cancels the countdown and resets the code button,
 * and onDestroy also cancels it.
 */
package com.garsalin.xianjisong.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeCountGreenUtil;
import com.garsalin.xianjisong.view.switchbutton.SwitchButton;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 *
 */
public class UserPassWordSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as fromActivity in the success event, so subscribers can tell which screen posted it.
     */
    public static final String Tag = UserPassWordSetActivity.class.getSimpleName();
    private RelativeLayout rlYanZheng;
    private EditText edMsg;
    private EditText edPwd0;
    private EditText edPwd1;
    private TextView tvYanZheng;
    private TextView tvSetPhone;
    private LinearLayout llSet;
    private String phoneNum = "";
    /**
     * Values carried in EventBusBody.name; setPwd posts OPEN on success.
     */
    public static final String OPEN = "ZF_PWD_OPEN";
    public static final String CLOSE = "ZF_PWD_CLOSE";
    /**
     * Intent extra key for the phone number shown on this screen.
     */
    public static final String PHONE = "phone_num";
    private TimeCountGreenUtil timeCountUtil;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pwd_set);
        setTitleText("设置支付密码");
        phoneNum = getIntent().getStringExtra(PHONE);
        edMsg = (EditText) findViewById(R.id.ed_msg);
        edPwd0 = (EditText) findViewById(R.id.ed_pwd_0);
        edPwd1 = (EditText) findViewById(R.id.ed_pwd_1);
        tvSetPhone = (TextView) findViewById(R.id.tv_set_phone);
        // The label is set only when a number was passed. An 11-character number is masked to the
        // first three, ****, and the last four, so 13912345678 becomes 139****5678.
        if (!TextUtils.isEmpty(phoneNum)) {
            tvSetPhone.setText("当前手机号" + (phoneNum.length() == 11 ?
                    ((phoneNum.substring(0, 3)) + "****" + (phoneNum.substring(7, phoneNum.length())))
                    : phoneNum));
        }
        llSet = (LinearLayout) findViewById(R.id.ll_set);
        rlYanZheng = (RelativeLayout) findViewById(R.id.rl_yanzheng);
        tvYanZheng = (TextView) findViewById(R.id.tv_yanzheng);
        /** 验证码 */
        timeCountUtil = new TimeCountGreenUtil(this, 60000, 1000, rlYanZheng,
                tvYanZheng, getResources().getDrawable(R.drawable.bg_stroke_gray_banbian),
                (int) getResources().getDimension(R.dimen.txtSize_15));
        // This listener uses the countdown field directly, where the other screen passes the
        // helper as a parameter.
        rlYanZheng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMsgWithCheck();
            }
        });
        switchButton = (SwitchButton) findViewById(R.id.button_switch);
        // The switch is unchecked before its listener is attached, so this call never runs the
        // listener, and llSet keeps its layout visibility until the first toggle.
        switchButton.setChecked(false);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TLog.e("isChecked", ":" + isChecked);

                if (isChecked) {
                    llSet.setVisibility(View.VISIBLE);
                } else {
                    llSet.setVisibility(View.GONE);
                }
                // On every toggle the countdown is cancelled, and the code button is made
                // clickable again with its first label and size, so the user can ask for a new
                // code at once after switching. Unit 0 of setTextSize is pixels, which matches the
                // pixel value returned by getDimension.
                if (timeCountUtil != null) {
                    timeCountUtil.cancel();
                    rlYanZheng.setClickable(true);
                    tvYanZheng.setText("获取验证码");
                    tvYanZheng.setTextSize(0, getResources().getDimension(R.dimen.txtSize_15));
                }
            }
        });
        findViewById(R.id.rl_queding).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    /**
     * Assigned in initView. It only drives the visibility of llSet and the countdown reset; its
     * state is not part of the request.
     */
    private SwitchButton switchButton;//支付密码开关

    /**
     * Stops at the first failing check: the session key (otherwise the login screen opens), the
     * code, the password, the repeated password, then equality. The request always carries type
     * "open", whatever the switch shows.
     */
    private void setPwd(String msg, String pwd, String pwd1) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else if (TextUtils.isEmpty(msg)) {
            showErrorMessage("验证码不能为空！");
        } else if (TextUtils.isEmpty(pwd)) {
            showErrorMessage("密码不能为空！");
        } else if (TextUtils.isEmpty(pwd1)) {
            showErrorMessage("重复密码不能为空！");
        } else if (!pwd.equals(pwd1)) {
            showErrorMessage("输入密码不一致！");
        } else {
            /** 构建Json对象，用于提交数据 */
            JSONObject jsonObject = new JSONObject();
            // A JSONException is only logged, and the request below is still sent with the fields
            // added so far.
            try {
                jsonObject.put("key", userKey);
                jsonObject.put("type", "open");
                jsonObject.put("verification_code", msg);
                jsonObject.put("password", pwd);
                jsonObject.put("password_repeat", pwd1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try { // 提交数据
                // Both callbacks dismiss this HUD, so it is cleared on failure and on any
                // response.
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user_security/open_pay_password", jsonObject, new OkHttpCallBack() {

                    @Override
                    public void onFailure(final Request request, final ApiException e) {
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(final String jsonString) {
                        hudDismiss();
                        TLog.e("login", "jsonString+" + jsonString.toString());
                        Result<String> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<String>>() {
                                }.getType());
                        // On 200 the server's msg is shown as it is, then the event is posted
                        // before the delayed finish, so subscribers are told while this screen
                        // still exists.
                        if (200 == result.code) {
                            showSuccessMessage(result.msg);
                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = Tag;
                            eventBusBody.name = OPEN;
                            EventBus.getDefault().post(eventBusBody);
                            // Waits 1000 ms so the message stays visible, then dismisses the HUD
                            // again and finishes.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    hudDismiss();
                                    finishActivity();
                                }
                            }, 1000);
                        } else {
                            // Any code other than 200 is handed to errorMsg, and the screen stays
                            // open so the user can try again.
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
     * Uses the same guard as setPwd: with no stored session key it opens the login screen and
     * sends nothing. Otherwise it posts only the key to the code endpoint.
     */
    private void sendMsgWithCheck() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            /** 构建Json对象，用于提交数据 */
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", userKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try { // 提交数据
                // The HUD is dismissed in both callbacks below.
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user_security/send_auth_code", jsonObject, new OkHttpCallBack() {

                    @Override
                    public void onFailure(final Request request, final ApiException e) {
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(final String jsonString) {
                        hudDismiss();
                        TLog.e("login", "jsonString+" + jsonString.toString());
                        Result<String> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<String>>() {
                                }.getType());
                        if (200 == result.code) {
                            // The countdown starts only after a 200 response, so a failed request
                            // leaves it unstarted.
                            timeCountUtil.start();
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
        // Only rl_queding is registered with this listener; the code button and the switch have
        // their own anonymous listeners.
        switch (v.getId()) {
            case R.id.rl_queding:
                setPwd(edMsg.getText().toString(), edPwd0.getText().toString(),
                        edPwd1.getText().toString());
                break;
        }
    }
}
