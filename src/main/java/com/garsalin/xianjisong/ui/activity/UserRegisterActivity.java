/*
 * Registers a new account from a phone number, an SMS verification code, a password and an
 * optional invitation code. Tapping the code button checks the phone number and posts it to the
 * verification endpoint, and only a 200 result starts the 60-second countdown on that button.
 * Tapping register runs the same phone checks, requires a non-empty code and password, and posts
 * the form. On success it saves the returned user, broadcasts a "Refurbish" event, closes the
 * login screen and finishes this screen a second later. timeCountUtil is created in initData,
 * started from the code callback and cancelled in onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.UserInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeCountUtil;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = UserRegisterActivity.class
            .getSimpleName();
    private EditText edRegisterPhone, edRegisterMsg, edRegisterPwd, edRegisterCode;
    private Button btnRegister;
    private RelativeLayout btnMsg;
    private TextView tvMsg;
    /**
     * Set to this activity in initView; TimeCountUtil is given the activity directly instead.
     */
    private Context context;
    private Intent mIntent;
    private TimeCountUtil timeCountUtil;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        context = this;
        mIntent = getIntent();
        // The back arrow closes the screen through BaseActivity's finishActivity, the same call
        // the success path uses.
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        edRegisterPhone = (EditText) findViewById(R.id.ed_register_phone);
        edRegisterMsg = (EditText) findViewById(R.id.ed_register_msg);
        edRegisterPwd = (EditText) findViewById(R.id.ed_register_pwd);
        edRegisterCode = (EditText) findViewById(R.id.ed_register_code);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnMsg = (RelativeLayout) findViewById(R.id.btn_msg);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        // This activity is the one click handler for the register button, the code button and the
        // protocol link, and onClick routes by view id.
        btnRegister.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);

    }

    @Override
    protected void initData() {

        // 60000 ms in total at 1000 ms steps gives 60 ticks. btnMsg is the clicked view the timer
        // controls and tvMsg is the label it updates.
        timeCountUtil = new TimeCountUtil(UserRegisterActivity.this, 60000, 1000, btnMsg, tvMsg, 1);//参数依次为总时长,间隔时间,点击控件,textview

    }

    @Override
    protected void onDestroy() {
        // The null check keeps onDestroy from failing if initData never created the timer.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register://注册
                // Field text is passed as typed, with no trimming, so a field holding only a space
                // passes the later emptiness checks.
                registerWithCheck(edRegisterPhone.getText().toString(), edRegisterMsg.getText().toString(), edRegisterPwd.getText().toString(), edRegisterCode.getText().toString());
                break;
            case R.id.btn_msg://验证码
                sendMsgWithCheck(edRegisterPhone.getText().toString());
                break;
            case R.id.tv_protocol://用户协议
                startNewActivity(UserRegisterProtocolActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a verification code only after the phone passes both checks. Each failed check shows
     * its own message and sends no request.
     */
    private void sendMsgWithCheck(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showErrorMessage("手机号码不能为空！");
        } else if (!phone.matches("^1[3-9][0-9]{9}$")) {
            showErrorMessage("请输入正确的手机号！");
        } else {
            JSONObject jsonObject = new JSONObject();
            // A JSONException here is only printed, and the request is still sent with whatever
            // the object holds.
            try {
                jsonObject.put("mobile", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The loading overlay appears before the request and is dismissed first thing in
                // both callbacks.
                loadingHud();
                ShopHttpClient.postOnUi("http://shop.example/shopapi/index.php/user/send_verification_code", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("login", "jsonString+" + jsonString.toString());
                        Type type = new TypeReference<Result<String>>() {
                        }.getType();
                        Result<String> result = JSON.parseObject(jsonString, type);
                        // Only code 200 starts the countdown. Any other code goes to errorMsg, and
                        // the timer stays idle.
                        if (200 == result.code) {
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

    /**
     * Checks run in a fixed order: empty phone, phone format, empty code, empty password. Only the
     * first failure is shown. The invitation code is optional and never checked.
     */
    protected void registerWithCheck(String phone, String msg, String pwd, String code) {
        if (TextUtils.isEmpty(phone)) {
            showErrorMessage("手机号码不能为空！");
        } else if (!phone.matches("^1[3-9][0-9]{9}$")) {
            showErrorMessage("请输入正确的手机号！");
        } else if (TextUtils.isEmpty(msg)) {
            showErrorMessage("验证码不能为空！");
        } else if (TextUtils.isEmpty(pwd)) {
            showErrorMessage("密码不能为空！");
        } else {
            register(phone, msg, pwd, code);
        }
    }

    /**
     * Builds the request body and posts it, with the same overlay handling as the code request.
     */
    protected void register(String phone, String msg, String pwd, String code) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phone);
            jsonObject.put("verification_code", msg);
            jsonObject.put("password", pwd);
            // An empty invitation field sends no invitation_code key at all, rather than an empty
            // value.
            if (!TextUtils.isEmpty(code))
                jsonObject.put("invitation_code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            loadingHud();
            ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user/register", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("login", "jsonString+" + jsonString.toString());
                    Type type = new TypeReference<Result<UserInfo>>() {
                    }.getType();
                    Result<UserInfo> result = JSON.parseObject(jsonString, type);
                    // The steps run in order: store the user, notify listeners, close the login
                    // screen, show the message, then finish after a delay.
                    if (200 == result.code) {//成功
                        TLog.e("login", "use:" + result.data.toString());
                        // Hands the returned UserInfo to BaseActivity's saveUseInfo to persist it.
                        UserRegisterActivity.this.saveUseInfo(result.data);

                        EventBusBody eventBus = new EventBusBody();
                        // VipActivity listens for "Refurbish" and reloads its membership data,
                        // this time showing its tip.
                        eventBus.fromActivity = "Refurbish";
                        EventBus.getDefault().post(eventBus);

                        // Asks AppManager to finish the login activity, so it is closed along with
                        // this screen.
                        AppManager.getAppManager().finishActivity(UserLoginActivity.class);
                        showSuccessMessage("注册成功");
                        // The 1000 ms delay keeps the success message visible for a second before
                        // the overlay is dismissed and the screen closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hudDismiss();
                                finishActivity();
                            }

                        }, 1000);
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
