/*
 * Drives a combined login and registration screen. initView binds the views and sizes the header,
 * initData creates the verification-code countdown, and onClick either switches between the two
 * tab panels or starts a flow. Each flow has a check method that tests the field text in a fixed
 * order and shows only the first failing message. It then posts a JSON body through
 * ShopHttpClient.postOnUi while a loading HUD is shown. On result code 200, login and register
 * both save the returned UserInfo, post a Refurbish EventBus event and finish one second later;
 * other codes go to errorMsg.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.UserInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeCountUtilNew;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册页面
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 当前类tag
     */
    public final static String TAG = "UserLoginActivity";

    /**
     * 刷新事件标识
     */
    public static final String Refurbish = "Refurbish";

    private Intent mIntent;
    private TextView btnRegister, tvYanzheng, tvRegisterPro, tvYanZheng;
    private EditText edLoginPhone, edLoginPassword, etRegisterPhone, edRegisterMsg, edRegisterPasswored, edRegisterCode;
    private LinearLayout llLogin, llRegister, viewLogin, viewRegister;
    private ImageView imgLogin, imgRegister;
    private RelativeLayout viewTop;

    /**
     * Holds this activity once initView has run.
     */
    private Context context;

    /**
     * Finds every view used later and wires the clicks, so any method that reads a view field
     * depends on this having run first.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_login_new);
        context = this;
        mIntent = getIntent();
        // The back arrow uses the same finishActivity path as the hardware back key and the
        // back(View) handler.
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        viewTop = (RelativeLayout) findViewById(R.id.view_top);
        // Makes the header height follow the screen width in a 400:750 ratio. For example, a width
        // of 1080 gives 1080 * 400 / 750 = 576. Multiplying before dividing keeps the integer
        // result from being cut down early.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTop.getLayoutParams();
        layoutParams.height = width * 400 / 750;
        viewTop.setLayoutParams(layoutParams);

        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        imgLogin = (ImageView) findViewById(R.id.img_login);
        llRegister = (LinearLayout) findViewById(R.id.ll_register);
        imgRegister = (ImageView) findViewById(R.id.img_register);
        viewLogin = (LinearLayout) findViewById(R.id.view_login);
        edLoginPhone = (EditText) findViewById(R.id.et_login_phone);
        edLoginPassword = (EditText) findViewById(R.id.et_login_password);
        viewRegister = (LinearLayout) findViewById(R.id.view_register);
        tvYanZheng = (TextView) findViewById(R.id.tv_yanzheng);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvYanZheng.getLayoutParams();
        // Sizes the code button from a text dimension rather than a fixed width. For example, if
        // txtSize_14 resolves to 28 px, the width is 28 * 5 + 2 = 142 px.
        lp.width = getResources().getDimensionPixelSize(R.dimen.txtSize_14) * 5 + 2;
        tvYanZheng.setLayoutParams(lp);
        etRegisterPhone = (EditText) findViewById(R.id.et_register_phone);
        edRegisterMsg = (EditText) findViewById(R.id.ed_register_msg);
        edRegisterPasswored = (EditText) findViewById(R.id.ed_register_passwored);
        edRegisterCode = (EditText) findViewById(R.id.ed_register_code);
        tvRegisterPro = (TextView) findViewById(R.id.tv_register_pro);
        btnRegister = (TextView) findViewById(R.id.btn_register);
        llLogin.setOnClickListener(this);
        llRegister.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        tvYanZheng.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvRegisterPro.setOnClickListener(this);
    }

    /**
     * Created in initData, started only after the server accepts a code request, and cancelled in
     * onDestroy.
     */
    private TimeCountUtilNew timeCountUtil;

    @Override
    protected void initData() {
        // Counts down 60000 ms in 1000 ms steps and is bound to tvYanZheng, so that view must
        // already have been assigned in initView.
        timeCountUtil = new TimeCountUtilNew(this, 60000, 1000, tvYanZheng);
    }

    /**
     * 返回操作
     *
     * @param v
     */
    @Override
    public void back(View v) {
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the screen, but the method returns true for every key code.
        // Every key event reaching this activity is consumed and never passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        // All click targets share one listener and are told apart by view id; ids not listed fall
        // through to default and do nothing.
        switch (v.getId()) {
            case R.id.ll_login:
                // Switches tabs. The indicator images use INVISIBLE so they keep their space in
                // the tab bar, while the two panels use GONE so only the selected form takes up
                // room.
                imgLogin.setVisibility(View.VISIBLE);
                imgRegister.setVisibility(View.INVISIBLE);
                viewLogin.setVisibility(View.VISIBLE);
                viewRegister.setVisibility(View.GONE);
                break;
            case R.id.tv_yanzheng:
                // The code request reads the phone from the registration panel, not from the login
                // field.
                sendMsgWithCheck(etRegisterPhone.getText().toString());
                break;
            case R.id.btn_login:
                loginWithCheck(edLoginPhone.getText().toString(), edLoginPassword.getText().toString());
                break;
            case R.id.tv_forget_password:
                startNewActivity(UserPassWordForgetActivity.class);
                break;
            case R.id.btn_register:
                registerWithCheck(etRegisterPhone.getText().toString(), edRegisterMsg.getText().toString(), edRegisterPasswored.getText().toString(), edRegisterCode.getText().toString());
                break;
            case R.id.ll_register:
                imgLogin.setVisibility(View.INVISIBLE);
                imgRegister.setVisibility(View.VISIBLE);
                viewLogin.setVisibility(View.GONE);
                viewRegister.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_register_pro:
                startNewActivity(UserRegisterProtocolActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Login only checks that each field is non-empty, with no phone-format test. The phone is
     * checked before the password, so if both are empty only the phone message appears.
     */
    protected void loginWithCheck(String phone, String pwd) {
        if (TextUtils.isEmpty(phone)) {
            showErrorMessage("手机号码不能为空！");
        } else if (TextUtils.isEmpty(pwd)) {
            showErrorMessage("密码不能为空！");
        } else {
            login(phone, pwd);
        }
    }

    /**
     * Builds a JSON body with user and password keys. A JSONException is only printed, so the
     * request is still sent with whatever keys were added.
     */
    protected void login(String phone, String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", phone);
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The HUD shown here is dismissed in both callbacks, so every finished request clears
            // it.
            loadingHud("正在登录..");
            ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user/login", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("login", "jsonString+" + jsonString.toString());
                    // Parses the response into Result<UserInfo>; only code 200 counts as success,
                    // and every other code is handed to errorMsg.
                    Result<UserInfo> upDateResult = JSON.parseObject(jsonString, new TypeReference<Result<UserInfo>>() {
                    }.getType());
                    if (200 == upDateResult.code) {
                        TLog.e("login", "use:" + upDateResult.data.toString());
                        saveUseInfo(upDateResult.data);
                        // Posts an event whose fromActivity is Refurbish, so subscribers can tell
                        // this login or registration apart from other events and refresh.
                        EventBusBody busBody = new EventBusBody();
                        busBody.fromActivity = Refurbish;
                        EventBus.getDefault().post(busBody);
                        showSuccessMessage("登录成功");
                        // The Handler binds to the looper of the thread running onResponse. The
                        // one-second delay leaves the success message on screen before the
                        // activity closes.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hudDismiss();
                                finishActivity();
                            }
                        }, 1000);
                    } else {
                        errorMsg(upDateResult);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the phone before asking the server to text a code, and starts the countdown only
     * when the server answers with code 200. After a failed or rejected request, the user can ask
     * again at once.
     */
    private void sendMsgWithCheck(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showErrorMessage("手机号码不能为空！");
        } else if (!phone.matches("^1[3-9][0-9]{9}$")) {
            showErrorMessage("请输入正确的手机号！");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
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
                        Result<String> upDateResult = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
                        }.getType());
                        if (200 == upDateResult.code) {
                            timeCountUtil.start();
                        } else {
                            errorMsg(upDateResult);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks the phone (empty, then format), then the SMS code, then the password. The invitation
     * code is optional and never checked here.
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
        } else
            register(phone, msg, pwd, code);
    }

    /**
     * Sends the mobile, verification_code and password keys. Success is handled the same way as in
     * login, including saving the user, the Refurbish event and the delayed finish.
     */
    protected void register(String phone, String msg, String pwd, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phone);
            jsonObject.put("verification_code", msg);
            jsonObject.put("password", pwd);
            // The invitation_code key is added only for non-empty input, so a blank field leaves
            // the key out of the body instead of sending an empty value.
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
                    Result<UserInfo> upDateResult = JSON.parseObject(jsonString, new TypeReference<Result<UserInfo>>() {
                    }.getType());
                    if (200 == upDateResult.code) {
                        TLog.e("login", "use:" + upDateResult.data.toString());
                        saveUseInfo(upDateResult.data);
                        EventBusBody busBody = new EventBusBody();
                        busBody.fromActivity = Refurbish;
                        EventBus.getDefault().post(busBody);
                        showSuccessMessage("注册成功");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hudDismiss();
                                finishActivity();
                            }
                        }, 1000);
                    } else {
                        errorMsg(upDateResult);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where the activity is destroyed before initData created
        // the countdown.
        if (timeCountUtil != null)
            timeCountUtil.cancel();
        super.onDestroy();
    }
}
