/*
 * Fetches an HTML article from the server and renders it in a WebView, either the user agreement
 * or the service terms. An intent action of "AboutTeaActivity" selects the service terms, which
 * sets both the title and the request type "service". Any other case, including a missing intent
 * or action, gives the agreement title and the type "agreement". getData reads mIntent and
 * webProtocol, so initView must have set them first.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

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
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterProtocolActivity extends BaseActivity {
    private Intent mIntent;
    private WebView webProtocol;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register_protocol);
        mIntent = getIntent();
        // True when the intent is missing, has no action, or has any action other than
        // "AboutTeaActivity". This is the exact inverse of the test in getData, so the title
        // always matches the article requested.
        if (mIntent == null || ((mIntent != null) && ((mIntent.getAction() == null) || (!mIntent.getAction().equals("AboutTeaActivity"))))) {
            setTitleText("用户协议");
        } else {
            setTitleText("服务条款");
        }
        webProtocol = (WebView) findViewById(R.id.web_protocol);

    }

    @Override
    protected void initData() {
        getData();
    }

    public void getData() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The null checks come before equals, so a missing intent or action falls through to
            // "agreement" instead of throwing.
            if (mIntent != null && mIntent.getAction() != null && mIntent.getAction().equals("AboutTeaActivity")) {
                jsonObject.put("type", "service");
            } else {
                jsonObject.put("type", "agreement");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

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
                    Type type = new TypeReference<Result<RegisterProtocol>>() {
                    }.getType();
                    Result<RegisterProtocol> result = JSON.parseObject(jsonString, type);
                    if (result.code == 200) {
                        String content = result.data.content;

                        // Empty content leaves the WebView blank, and no message is shown.
                        if (!TextUtils.isEmpty(content)) {
                            // With a null base URL, the HTML string is rendered directly and
                            // decoded as UTF-8.
                            webProtocol.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);// 这种写法可以正确解码

                        }
                    } else {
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
