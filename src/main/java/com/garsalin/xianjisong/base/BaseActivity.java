/*
 * Base for the app's screens. onCreate registers the screen with AppManager and then calls the
 * subclass's initView and initData in that order, and onDestroy dismisses the loading dialog and
 * unregisters it. The class also supplies helpers that subclasses and BaseFragment rely on: one
 * reused progress dialog, toasts, title-bar setup, screen starts, saving and clearing the login
 * session in shared preferences, and storing the server clock offset. Permission helpers run a
 * listener either at once or after the user answers the system prompt.
 */
package com.garsalin.xianjisong.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.constant.ConstantValues;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.SystemTime;
import com.garsalin.xianjisong.http.Bean.UserInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckCallPhoneListener;
import com.garsalin.xianjisong.interf.CheckLocationListener;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

/**
 * 界面基类：初始化流程、加载框、提示、标题栏、跳转、用户信息存取、权限检查
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * onRequestPermissionsResult uses these request codes to send each answer to the matching
     * listener, so the three values must stay distinct.
     */
    private static final int REQUEST_SD = 101;
    private static final int REQUEST_CALL = 102;
    private static final int REQUEST_LOCATION = 103;

    /**
     * Set to this in onCreate before initView runs, so subclasses can already use it inside
     * initView.
     */
    protected Context context;
    /**
     * 屏幕高度（像素）
     */
    public int displayHeight;

    private ProgressDialog hud;
    private CheckSDListener sdListener;
    private CheckCallPhoneListener callListener;
    private CheckLocationListener locationListener;

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Taken from the display metrics once, when the activity is created.
        displayHeight = getResources().getDisplayMetrics().heightPixels;
        AppManager.getAppManager().addActivity(this);
        // initView comes first because subclasses call setContentView and look up their views
        // there, and initData then fills those views.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed, so a showing dialog does not
        // outlive its window.
        hudDismiss();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void loadingHud() {
        loadingHud("加载中..");
    }

    /**
     * Returns without doing anything while the activity is finishing. It creates one dialog lazily
     * and reuses it, changing only the message, so repeated calls never stack dialogs. The back
     * key can cancel it, but a touch outside cannot.
     */
    public void loadingHud(String msg) {
        if (isFinishing()) {
            return;
        }
        if (hud == null) {
            hud = new ProgressDialog(this);
            hud.setCancelable(true);
            hud.setCanceledOnTouchOutside(false);
        }
        hud.setMessage(msg);
        if (!hud.isShowing()) {
            hud.show();
        }
    }

    public void hudDismiss() {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    public void showErrorMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 接口返回非 200 时提示服务器给出的信息
     */
    public void errorMsg(Result result) {
        // Falls back to a fixed text when result is null or its msg is empty.
        showErrorMessage(result == null || TextUtils.isEmpty(result.msg) ? "未知异常" : result.msg);
    }

    public void startNewActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startNewActivityWithAction(Class<?> cls, String action) {
        Intent intent = new Intent(this, cls);
        intent.setAction(action);
        startActivity(intent);
    }

    /**
     * Goes through AppManager so the activity leaves the stack at the moment it finishes.
     */
    public void finishActivity() {
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 标题栏返回键（布局中 android:onClick="back"）
     */
    public void back(View v) {
        finishActivity();
    }

    /**
     * Each title-bar helper looks its view up by id and skips it when the current layout lacks
     * that view.
     */
    public void setTitleText(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 标题栏右侧文字按钮
     */
    public void titleRightClick(String text, View.OnClickListener listener) {
        TextView tvRight = (TextView) findViewById(R.id.tv_title_right);
        if (tvRight != null) {
            tvRight.setText(text);
            tvRight.setVisibility(View.VISIBLE);
        }
        setTitleRightListener(listener);
    }

    /**
     * 标题栏右侧图标按钮
     */
    public void titleRightClick(int drawableRes, View.OnClickListener listener) {
        ImageView imgRight = (ImageView) findViewById(R.id.img_title_right);
        if (imgRight != null) {
            imgRight.setImageResource(drawableRes);
            imgRight.setVisibility(View.VISIBLE);
        }
        setTitleRightListener(listener);
    }

    /**
     * Both titleRightClick overloads end here, so a later call replaces the listener set by an
     * earlier one.
     */
    private void setTitleRightListener(View.OnClickListener listener) {
        View rlRight = findViewById(R.id.rl_title_right);
        if (rlRight != null) {
            rlRight.setVisibility(View.VISIBLE);
            rlRight.setOnClickListener(listener);
        }
    }

    /**
     * 登录或注册成功后保存会话与用户信息
     */
    public void saveUseInfo(UserInfo userInfo) {
        // Nothing is saved if either the object or user_info is missing. The service phone is
        // written only when platform_info is present.
        if (userInfo == null || userInfo.user_info == null) {
            return;
        }
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_USER_KEY, userInfo.user_info.sesskey);
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_COOKIE, userInfo.user_info.cookies);
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_USER_ID, userInfo.user_info.user_id);
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_USER_NAME, userInfo.user_info.user_name);
        if (userInfo.platform_info != null) {
            SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_SERVICE_PHONE, userInfo.platform_info.service_phone);
        }
    }

    /**
     * 退出登录时清除会话与用户信息
     */
    public void delUseInfo() {
        // Clears each key by writing an empty string rather than removing it. The service phone
        // saved at login is left in place.
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_USER_KEY, "");
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_COOKIE, "");
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_USER_ID, "");
        SharedPreferenceUtil.saveStringData(this, ConstantValues.SP_USER_NAME, "");
    }

    /**
     * 取服务器时间，记下与本机的时差（请求签名用）
     */
    public void getSystemTime() {
        // Stores server time minus local time in seconds. Example: server_time 1000 while the
        // device clock reads 990 s stores 10. A failure is only logged, so the stored offset keeps
        // its previous value.
        try {
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/first/server_time", null, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("getSystemTime", "onFailure " + request.toString());
                }

                @Override
                public void onResponse(String jsonString) {
                    Result<SystemTime> result = JSON.parseObject(jsonString, new TypeReference<Result<SystemTime>>() {
                    }.getType());
                    if (result.code == 200) {
                        // Both sides are in seconds; dividing currentTimeMillis by 1000 drops the
                        // milliseconds.
                        long diffence = result.data.server_time - System.currentTimeMillis() / 1000;
                        SharedPreferenceUtil.saveLongData(BaseActivity.this, ConstantValues.SP_TIME, diffence);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is stored before the check because, when permission is missing, the answer only
     * arrives later in onRequestPermissionsResult. There is one field per permission kind, so a
     * second request of the same kind made before the answer replaces the first listener.
     */
    public void sdWithCheck(CheckSDListener listener) {
        sdListener = listener;
        if (checkOrRequest(REQUEST_SD, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listener.openSD();
        }
    }

    public void callWithCheck(CheckCallPhoneListener listener) {
        callListener = listener;
        if (checkOrRequest(REQUEST_CALL, Manifest.permission.CALL_PHONE)) {
            listener.callPhone();
        }
    }

    public void locationWithCheck(CheckLocationListener listener) {
        locationListener = listener;
        if (checkOrRequest(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            listener.openLocation();
        }
    }

    /**
     * 已授权返回 true；否则向用户申请，结果在 onRequestPermissionsResult 中回调
     */
    private boolean checkOrRequest(int requestCode, String permission) {
        // Returns true when the permission is already granted, and the caller then acts at once.
        // Otherwise it shows the system prompt and returns false.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked because checkOrRequest always asks for one permission at
        // a time; an empty result array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Listeners are not cleared after use. A request code that is not one of the three, or
        // whose listener is null, is ignored.
        if (requestCode == REQUEST_SD && sdListener != null) {
            if (granted) {
                sdListener.openSD();
            } else {
                sdListener.onFail();
            }
        } else if (requestCode == REQUEST_CALL && callListener != null) {
            if (granted) {
                callListener.callPhone();
            } else {
                callListener.onFail();
            }
        } else if (requestCode == REQUEST_LOCATION && locationListener != null) {
            if (granted) {
                locationListener.openLocation();
            } else {
                locationListener.onFail();
            }
        }
    }
}
