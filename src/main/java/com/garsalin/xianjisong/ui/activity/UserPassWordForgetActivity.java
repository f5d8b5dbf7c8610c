/*
 * Resets a forgotten password by phone number, with no session key involved. The user enters a
 * mobile number and taps the code button, which posts to send_forget_code; only a 200 reply starts
 * the 60-second countdown on that button. The user then enters the code and the new password twice
 * and taps next, which posts to reset_password; on 200 a success message shows and the screen
 * closes after one second. Both actions check the number with the same pattern and run only while
 * isFromLogin is true, which initData sets.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeCountUtilNew;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPassWordForgetActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhoneNum, etMsgNum, etPwd, etPwd1;
    private Context context;
    private Intent intent;
    /**
     * Intent extra key; its value is read into phoneNum in initView.
     */
    public static final String PHONE = "phone";
    private String phoneNum;
    private TimeCountUtilNew timeCountUtil;
    /**
     * Gates both click actions in onClick and picks the "mobile" field for the code request;
     * initData sets it to true.
     */
    private boolean isFromLogin = true;
    private TextView btnGetMsgText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_pwd_new);
        context = this;
        intent = getIntent();
        phoneNum = intent.getStringExtra(PHONE);

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etMsgNum = (EditText) findViewById(R.id.et_msg_num);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etPwd1 = (EditText) findViewById(R.id.et_pwd_1);
        btnGetMsgText = (TextView) findViewById(R.id.tv_yanzheng);
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) btnGetMsgText.getLayoutParams();
        // The width is three text sizes plus 2 px; for example, a txtSize_14 of 42 px gives 42 * 3
        // + 2 = 128 px.
        tvParams.width = getResources().getDimensionPixelSize(R.dimen.txtSize_14) * 3 + 2;
        btnGetMsgText.setLayoutParams(tvParams);
        btnGetMsgText.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Bound to btnGetMsgText, so initView must already have found that view before this runs.
        timeCountUtil = new TimeCountUtilNew(this, 60000, 1000, btnGetMsgText);
        etPhoneNum.setVisibility(View.VISIBLE);
        isFromLogin = true;
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before the activity is torn down.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (isFromLogin) {
                    // Sends the whole form: phone number, code, password and repeat.
                    setPwd(etPhoneNum.getText().toString().toString(), etMsgNum.getText().toString().toString(),
                            etPwd.getText().toString(), etPwd1.getText().toString());
                }
                break;
            case R.id.tv_yanzheng:
                if (isFromLogin) {
                    // Requesting a code needs only the phone number.
                    sendMsgWithCheck(etPhoneNum.getText().toString().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 忘记密码
     */
    private void setPwd(String pho, String mag, String pwd, String pwd1) {
        // The first failing check shows its message and stops. The pattern wants 11 digits
        // starting with 1 and then 3 to 9: "13812345678" passes, while "12812345678" fails on the
        // second digit.
        if (TextUtils.isEmpty(pho)) {
            showErrorMessage("手机号码不能为空！");
        } else if (!pho.matches("^1[3-9][0-9]{9}$")) {
            showErrorMessage("请输入正确的手机号！");
        } else if (TextUtils.isEmpty(mag)) {
            showErrorMessage("验证码不能为空！");
        } else if (TextUtils.isEmpty(pwd)) {
            showErrorMessage("密码不能为空！");
        } else if (TextUtils.isEmpty(pwd1)) {
            showErrorMessage("重复密码不能为空！");
        } else if (!pwd.equals(pwd1)) {
            showErrorMessage("输入密码不一致！");
        } else {
            // The mobile number stands in for a session key to identify the account on reset.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", pho);
                jsonObject.put("verification_code", mag);
                jsonObject.put("password", pwd);
                jsonObject.put("password_repeat", pwd1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user/reset_password", jsonObject,
                        new OkHttpCallBack() {
                            @Override
                            public void onFailure(Request request, ApiException e) {
                                hudDismiss();
                                showErrorMessage("请检查网络");
                            }

                            @Override
                            public void onResponse(String jsonString) {
                                hudDismiss();
                                TLog.e("login", "jsonString+" + jsonString.toString());
                                Result<String> result = JSON.parseObject(jsonString, new
                                        TypeReference<Result<String>>() {
                                        }.getType());
                                if (200 == result.code) {
                                    // Shows a fixed success text rather than result.msg.
                                    showSuccessMessage("修改密码成功");
                                    new Handler().postDelayed(new Runnable() {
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

    /**
     * 获取短信验证码
     */
    private void sendMsgWithCheck(String pho) {
        String userKey = "";
        if (TextUtils.isEmpty(pho)) {
            showErrorMessage("手机号码不能为空！");
        } else if (!pho.matches("^1[3-9][0-9]{9}$")) {
            showErrorMessage("请输入正确的手机号！");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // isFromLogin is set true in initData, so the number goes out under "mobile".
                if (isFromLogin) {
                    jsonObject.put("mobile", pho);
                } else {
                    jsonObject.put("key", userKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user/send_forget_code"
                        , jsonObject, new OkHttpCallBack() {
                            @Override
                            public void onFailure(Request request, ApiException e) {
                                hudDismiss();
                                showErrorMessage("请检查网络");
                            }

                            @Override
                            public void onResponse(String jsonString) {
                                hudDismiss();
                                TLog.e("login", "jsonString+" + jsonString.toString());
                                Result<String> result = JSON.parseObject(jsonString, new
                                        TypeReference<Result<String>>() {
                                        }.getType());
                                if (200 == result.code) {
                                    // The countdown starts only on a 200 reply, so an invalid
                                    // number or a server error leaves the button clickable.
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
}
