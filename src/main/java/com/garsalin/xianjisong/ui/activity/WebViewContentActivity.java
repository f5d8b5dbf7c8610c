/*
 * Renders the HTML string from the web_content extra in a WebView.
 */
package com.garsalin.xianjisong.ui.activity;

import android.webkit.WebView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;

/**
 * 显示广告/轮播图带来的 HTML 内容（extra web_content）
 */
public class WebViewContentActivity extends BaseActivity {
    public static final String WEB_CONTENT = "web_content";

    private WebView webView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview_content);
        setTitleText("详情");
        webView = (WebView) findViewById(R.id.web_content);
    }

    @Override
    protected void initData() {
        String content = getIntent().getStringExtra(WEB_CONTENT);
        // Base URL and history URL are both null; a missing extra loads an empty page rather than
        // passing null as the data.
        webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
    }
}
