/*
 * Shows a web page whose address comes from the launching intent's "web_url" extra, with
 * JavaScript turned on and clicked links loaded back into the same WebView. All setup and the
 * first load happen in initView; initData does nothing.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.utils.TLog;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra key whose string value is the address to open.
     */
    public static final String Url = "web_url";
    public static final String TITLE_NAME = "title_name";

    private String baseUrl = "";
    private WebView webView;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is what gets loaded.
        baseUrl = intent.getStringExtra(Url);

        setTitleText("网页");

        webView = (WebView) findViewById(R.id.web_view);
        TLog.e("baseUrl","baseUrl:"+baseUrl);

        // Enabled before the first loadUrl, so scripts on the opening page run too.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link the page navigates to is loaded into this same view. The method then
                // returns whatever the base WebViewClient returns.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(baseUrl);

    }

    @Override
    protected void initData() {

    }
}
