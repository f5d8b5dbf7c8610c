/*
 * Shows the about screen: a fixed title, the installed app's version name, and an HTML body that
 * is fetched from the server and drawn in a WebView. initView builds the views and reads the
 * version from the package manager. initData starts getStudyDetail, which asks the server for the
 * "about" article and loads its content into webAbout. Two rows open the welcome screen and the
 * registration protocol screen, and both pass TAG as the action.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.RegisterProtocol;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    private PackageInfo pi;
    public static final String TAG = "AboutTeaActivity";
    private WebView webAbout;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_us);
        ((TextView)findViewById(R.id.tv_title_name)).setText("关于鲜优谷");
        TextView tvAppName = (TextView) findViewById(R.id.tv_appname);
        webAbout = (WebView) findViewById(R.id.web_about);
        // A colour of 0 is fully transparent ARGB, and the alpha is also cleared on the background
        // drawable, so the layout behind shows through the page.
        webAbout.setBackgroundColor(0);//设置背景
        webAbout.getBackground().setAlpha(0);
        findViewById(R.id.rl_welcome).setOnClickListener(this);
        findViewById(R.id.rl_service).setOnClickListener(this);

        try {
            // GET_CONFIGURATIONS is the flag passed here, but only versionName is read from the
            // result.
            pi = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pi.versionName;
        tvAppName.setText("版本号：" + versionName);
    }

    @Override
    protected void initData() {
        getStudyDetail();
    }

    @Override
    public void onClick(View v) {
        // Only the two rows registered in initView reach this switch, and any other id is ignored.
        switch (v.getId()){
            case R.id.rl_welcome:
                startNewActivityWithAction(WelcomeActivity.class, TAG);
                break;
            case R.id.rl_service:
                startNewActivityWithAction(UserRegisterProtocolActivity.class, TAG);
                break;
        }
    }

    /**
     * 详情
     */
    public void getStudyDetail() {

        // The request body carries only type "about", which picks which article the endpoint
        // returns.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "about");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading indicator shown here is dismissed at the start of both callbacks.
        loadingHud();
        try {
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/user/setting_article", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("msg", "onResponse+ " + jsonString.toString());
                    hudDismiss();
                    Result<RegisterProtocol> result = JSON.parseObject(jsonString, new TypeReference<Result<RegisterProtocol>>() {
                    }.getType());
                    // A code of 200 means success. An empty or missing content string leaves the
                    // WebView unchanged, and any other code is handed to errorMsg.
                    if (result.code == 200) {
                        String content = result.data.content;
                        if(!TextUtils.isEmpty(content)) {
                            // A null base URL and the "text/html" and UTF-8 arguments make the
                            // server string render as a standalone HTML page.
                            webAbout.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                        }
                    }else{
                        errorMsg(result);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }

    }

}
