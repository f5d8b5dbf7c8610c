/*
 * Lets a signed-in user turn a payment password on (setting or updating it) or off, with both
 * actions confirmed by an SMS code. A switch chooses between the set section and the close
 * section. Each section has its own code button, driven by its own 60-second countdown, and
 * flipping the switch cancels both countdowns and resets both buttons. The confirm buttons reach
 * setPwd or closePwd through onClick. Each of these reads the session key from shared preferences,
 * opens the login screen if the key is empty, checks the inputs and posts JSON. On server code 200
 * it broadcasts an EventBus event tagged with UserPassWordSetActivity.Tag and closes the screen
 * after one second.
 */
package com.garsalin.xianjisong.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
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

public class UserPassWordCloseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * edMsg, edPwd0 and edPwd1 feed the set section (setPwd); edMsg1 feeds the close section
     * (closePwd).
     */
    private EditText edMsg, edMsg1, edPwd0, edPwd1;
    private TextView tvSetPhone0, tvSetPhone1;
    private RelativeLayout rlYanZheng, rlSet, rlYanZhengClose;
    private LinearLayout llSet0, llSet1, llClose;
    private TextView tvYanZheng, tvYanZhengClose;
    /**
     * One countdown per section, so each code button counts down on its own; timeCountUtil drives
     * rlYanZheng/tvYanZheng and timeCountUtilClose drives rlYanZhengClose/tvYanZhengClose.
     */
    private TimeCountGreenUtil timeCountUtil, timeCountUtilClose;
    private SwitchButton switchButton;
    private String phoneNum = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pwd_close);
        setTitleText("设置支付密码");
        // The caller passes the account's phone number in the "phone_num" extra; it is only used
        // for display here.
        phoneNum = getIntent().getStringExtra("phone_num");
        edMsg = (EditText) findViewById(R.id.ed_msg);
        edMsg1 = (EditText) findViewById(R.id.ed_msg1);
        edPwd0 = (EditText) findViewById(R.id.ed_pwd_0);
        edPwd1 = (EditText) findViewById(R.id.ed_pwd_1);
        tvSetPhone0 = ((TextView) findViewById(R.id.tv_phone_0));
        tvSetPhone1 = ((TextView) findViewById(R.id.tv_phone_1));
        // Only an 11-character number is masked: for "13812345678", substring(0, 3) gives "138"
        // and substring(7) gives "5678", so "138****5678" is shown. A number of any other length
        // is shown as it is.
        tvSetPhone0.setText("当前手机号" + (phoneNum.length() == 11 ? phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length()) : phoneNum));
        tvSetPhone1.setText("当前手机号" + (phoneNum.length() == 11 ? phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length()) : phoneNum));

        rlSet = (RelativeLayout) findViewById(R.id.rl_set);
        llSet0 = (LinearLayout) findViewById(R.id.ll_set_0);
        llSet1 = (LinearLayout) findViewById(R.id.ll_set_1);
        llClose = (LinearLayout) findViewById(R.id.ll_close);
        rlYanZheng = (RelativeLayout) findViewById(R.id.rl_yanzheng);
        tvYanZheng = (TextView) findViewById(R.id.tv_yanzheng);
        rlYanZhengClose = (RelativeLayout) findViewById(R.id.rl_yanzheng2);
        tvYanZhengClose = (TextView) findViewById(R.id.tv_yanzheng2);

        switchButton = ((SwitchButton) findViewById(R.id.button_switch));
        // The switch is checked before its listener is attached below, so this call runs none of
        // the panel switching; the starting visibility comes from the layout.
        switchButton.setChecked(true);
        // 60000 ms total with a 1000 ms tick gives sixty one-second steps; the util also receives
        // the button, its label, a background drawable and the text size in pixels.
        timeCountUtilClose = new TimeCountGreenUtil(this, 60000, 1000, rlYanZhengClose, tvYanZhengClose, getResources().getDrawable(R.drawable.bg_stroke_green_banbian),
                (int) getResources().getDimension(R.dimen.txtSize_15));
        timeCountUtil = new TimeCountGreenUtil(this, 60000, 1000, rlYanZheng, tvYanZheng, getResources().getDrawable(R.drawable.bg_stroke_green_banbian),
                (int) getResources().getDimension(R.dimen.txtSize_15));
        // Tapping only requests a code; the countdown starts later, and only if the server answers
        // 200.
        rlYanZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgWithCheck(timeCountUtil);
            }
        });
        rlYanZhengClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgWithCheck(timeCountUtilClose);
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TLog.e("isChecked", ":" + isChecked);
                // Checked shows the set section, starting again at its first step (llSet0);
                // unchecked hides all of it and shows only the close section.
                if (isChecked) {
                    rlSet.setVisibility(View.VISIBLE);
                    llSet0.setVisibility(View.VISIBLE);
                    llSet1.setVisibility(View.GONE);
                    llClose.setVisibility(View.GONE);
                } else {
                    rlSet.setVisibility(View.GONE);
                    llSet0.setVisibility(View.GONE);
                    llSet1.setVisibility(View.GONE);
                    llClose.setVisibility(View.VISIBLE);
                }
                // Both countdowns are stopped on every flip. Each button is then made clickable
                // again and gets its label and pixel text size back here, so a countdown cut off
                // mid-way leaves its button usable.
                if (timeCountUtil != null) {
                    timeCountUtil.cancel();
                    rlYanZheng.setClickable(true);
                    tvYanZheng.setText("验证密码");
                    tvYanZheng.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txtSize_15));
                }
                if (timeCountUtilClose != null) {
                    timeCountUtilClose.cancel();
                    rlYanZhengClose.setClickable(true);
                    tvYanZhengClose.setText("验证密码");
                    tvYanZhengClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txtSize_15));
                }
            }
        });
        // Moves the set section from its first step (llSet0) to its second step (llSet1).
        findViewById(R.id.tv_set_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSet0.setVisibility(View.GONE);
                llSet1.setVisibility(View.VISIBLE);
            }
        });
        // Both confirm buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.rl_queding).setOnClickListener(this);
        findViewById(R.id.rl_queding_2).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Both countdowns are stopped before the activity is torn down.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        if (timeCountUtilClose != null) {
            timeCountUtilClose.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    /**
     * The checks run in this order and the first one that fails stops everything: no session key
     * opens the login screen; an empty code, empty password or empty repeat shows an error; and
     * mismatched passwords show an error. Only when all checks pass is the request sent, with type
     * "update" and both password fields.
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
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", userKey);
                jsonObject.put("type", "update");
                jsonObject.put("verification_code", msg);
                jsonObject.put("password", pwd);
                jsonObject.put("password_repeat", pwd1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The loading overlay is shown before the call, and each callback path dismisses
                // it.
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user_security/open_pay_password",
                        jsonObject, new OkHttpCallBack() {
                            @Override
                            public void onFailure(Request request, ApiException e) {
                                hudDismiss();
                                showErrorMessage("请检查网络");
                            }

                            @Override
                            public void onResponse(String jsonString) {
                                hudDismiss();
                                TLog.e("login", "jsonString+" + jsonString.toString());
                                // The anonymous TypeReference keeps the String type argument, so
                                // fastjson can build a Result<String>.
                                Result<String> result = JSON.parseObject(jsonString, new
                                        TypeReference<Result<String>>() {
                                        }.getType());
                                // Only code 200 counts as success; any other code is passed to
                                // errorMsg.
                                if (200 == result.code) {
                                    showSuccessMessage(result.msg);
                                    // The event name ZF_PWD_OPEN, together with the set-activity
                                    // tag, lets subscribers tell an enable apart from the
                                    // ZF_PWD_CLOSE sent by closePwd.
                                    EventBusBody eventBusBody = new EventBusBody();
                                    eventBusBody.fromActivity = UserPassWordSetActivity.Tag;
                                    eventBusBody.name = "ZF_PWD_OPEN";
                                    EventBus.getDefault().post(eventBusBody);
                                    // The 1000 ms delay leaves the success message on screen
                                    // before the activity finishes.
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
     * Same flow as setPwd, but it needs only the session key and the code from the close section,
     * and it sends no type or password fields.
     */
    private void closePwd(String msg) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else if (TextUtils.isEmpty(msg)) {
            showErrorMessage("验证码不能为空！");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", userKey);
                jsonObject.put("verification_code", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user_security/close_pay_password",
                        jsonObject, new OkHttpCallBack() {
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
                                    showSuccessMessage(result.msg);
                                    EventBusBody eventBusBody = new EventBusBody();
                                    eventBusBody.fromActivity = UserPassWordSetActivity.Tag;
                                    // The same tag is used as in setPwd; only the name changes, so
                                    // listeners react to a disable.
                                    eventBusBody.name = "ZF_PWD_CLOSE";
                                    EventBus.getDefault().post(eventBusBody);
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
     * Receives the countdown of the section whose button was tapped, so only that button starts
     * counting. The request body carries nothing but the session key.
     */
    private void sendMsgWithCheck(final TimeCountGreenUtil timeCountGreenUtil) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", userKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user_security/send_auth_code",
                        jsonObject, new OkHttpCallBack() {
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
                                    // The countdown starts only here, so a failed or rejected
                                    // request leaves the button ready for another try.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_queding:
                setPwd(edMsg.getText().toString(), edPwd0.getText().toString(), edPwd1.getText().toString());
                break;
            case R.id.rl_queding_2:
                // Closing reads only the close section's code field; the password fields are not
                // used.
                closePwd(edMsg1.getText().toString());
                break;
            default:
                break;
        }
    }
}
