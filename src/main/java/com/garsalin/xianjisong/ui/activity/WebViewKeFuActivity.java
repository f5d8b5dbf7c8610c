/*
 * Opens the online customer-service page in a WebView. The address comes from the "web_url" intent
 * extra and the title is fixed to 在线客服. Unlike WebViewActivity, no WebViewClient is installed, and
 * JavaScript is switched on only after loadUrl has been called.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.utils.TLog;

public class WebViewKeFuActivity extends BaseActivity {

    public static final String Url = "web_url";
    public static final String TITLE_NAME = "title_name";

    private String baseUrl = "";
    private WebView webView;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview_kefu);

        Intent intent = getIntent();
        // This is null if the caller did not put the extra under this key.
        baseUrl = intent.getStringExtra(Url);

        setTitleText("在线客服");

        webView = (WebView) findViewById(R.id.web_view);
        TLog.e("baseUrl","baseUrl:"+baseUrl);
        // loadUrl runs before the JavaScript setting on the next line, so the settings change
        // happens after the load has started.
        webView.loadUrl(baseUrl);
        webView.getSettings().setJavaScriptEnabled(true);
    }


    @Override
    protected void initData() {

    }
}
