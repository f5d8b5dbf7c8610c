/*
 * Lets the user reset the login password using an SMS code. initView masks the phone number passed
 * in the intent. It wires the code button to sendMsgWithCheck and the confirm button to setPwd.
 * sendMsgWithCheck posts the stored session key to request a code and, on a 200 response, starts
 * the shared countdown helper. setPwd checks the form locally, then posts the mobile number, the
 * code and both passwords, and closes the screen one second after success. Each request shows a
 * loading HUD that both of its callbacks dismiss, and onDestroy cancels the countdown.
 */
package com.garsalin.xianjisong.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeCountGreenUtil;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录密码忘记，短信验证
 */
public class UserPassWordSet2Activity extends BaseActivity {
    private TextView tvPhone0, tvYanzheng;
    private EditText tvMsg, tvMima1, tvMima2;
    private RelativeLayout rlYanzheng, rlQueding;
    /**
     * Replaced in initView by the intent extra "phone_num". It is both displayed and sent as the
     * mobile number in setPwd, so the user never types the number on this screen.
     */
    private String phoneNum = "";
    private TimeCountGreenUtil timeCountUtil;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pwd_set_1);
        setTitleText("设置登录密码");
        phoneNum = getIntent().getStringExtra("phone_num");
        tvPhone0 = (TextView) findViewById(R.id.tv_phone_0);
        tvMsg = (EditText) findViewById(R.id.ed_msg);
        rlYanzheng = (RelativeLayout) findViewById(R.id.rl_yanzheng);
        tvYanzheng = (TextView) findViewById(R.id.tv_yanzheng);
        tvMima1 = (EditText) findViewById(R.id.ed_pwd_0);
        tvMima2 = (EditText) findViewById(R.id.ed_pwd_1);
        rlQueding = (RelativeLayout) findViewById(R.id.rl_queding);
        // Masks a number of exactly 11 characters as the first three, then ****, then the last
        // four, so 13812345678 is shown as 138****5678; a number of any other length is shown in
        // full.
        tvPhone0.setText("当前手机号" + (phoneNum.length() == 11 ?
                ((phoneNum.substring(0, 3)) + "****" + (phoneNum.substring(7, phoneNum.length())))
                : phoneNum));
        /** 验证码 */
        timeCountUtil = new TimeCountGreenUtil(this, 60000, 1000, rlYanzheng,
                tvYanzheng, getResources().getDrawable(R.drawable.bg_stroke_green_banbian),
                (int) getResources().getDimension(R.dimen.txtSize_15));
        // The countdown helper is built before this listener so that the click can pass the same
        // instance to sendMsgWithCheck, which starts it only after the server accepts the code
        // request.
        rlYanzheng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMsgWithCheck(timeCountUtil);
            }
        });
        rlQueding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//确定
                // The fields are read at click time, and the phone number always comes from the
                // intent, not from an input.
                setPwd(phoneNum, tvMsg.getText().toString(), tvMima1.getText().toString(),
                        tvMima2.getText().toString());
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown helper, which was given this activity and its views, before the
        // activity is torn down.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }

    /**
     * The checks run in order and stop at the first failure, each with its own message: the phone
     * is present, the phone matches a 1, then a digit from 3 to 9, then nine more digits (11
     * digits in all), then the code, the password, the repeated password, and finally that the two
     * passwords are equal. A request is sent only when every check passes.
     */
    private void setPwd(String phone, String msg, String pwd, String pwd1) {
        if (TextUtils.isEmpty(phone)) {
            showErrorMessage("手机号码不能为空！");
        } else if (!phone.matches("^1[3-9][0-9]{9}$")) {
            showErrorMessage("请输入正确的手机号！");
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
            // A JSONException from put is only logged, and the request below is still sent with
            // whatever fields were added.
            try {
                jsonObject.put("mobile", phone);
                jsonObject.put("verification_code", msg);
                jsonObject.put("password", pwd);
                jsonObject.put("password_repeat", pwd1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try { // 提交数据
                // The HUD shown here is dismissed in both callbacks, so it is cleared on failure
                // and on any response.
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user/reset_password", jsonObject, new OkHttpCallBack() {

                    @Override
                    public void onFailure(final Request request, final ApiException e) {
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(final String jsonString) {
                        hudDismiss();
                        TLog.e("login", "jsonString+" + jsonString.toString());
                        // The body is parsed as Result<String> and only its code is checked. 200
                        // means success; any other code is handed to errorMsg.
                        Result<String> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<String>>() {
                                }.getType());
                        if (200 == result.code) {
                            showSuccessMessage("修改密码成功");
                            // Finishing waits 1000 ms so the success message is visible first; the
                            // runnable dismisses the HUD again and then closes the screen.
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

    /**
     * Needs a saved session key. If "sesskey" is empty, the login screen opens and no code is
     * requested. The helper is passed in so the callback starts the same countdown that onDestroy
     * cancels.
     */
    private void sendMsgWithCheck(final TimeCountGreenUtil timeCountGreenUtil) {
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
                            // The countdown starts only on a 200 response, so a failed request
                            // never starts it.
                            timeCountGreenUtil.start();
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
