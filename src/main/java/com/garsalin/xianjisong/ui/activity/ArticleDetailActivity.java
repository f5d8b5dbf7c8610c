/*
 * Loads one article by the id passed in the ARTICLE_ID extra and shows its title, publish time,
 * view count and HTML body. initView must run before initData, since the response callback writes
 * into the views it finds. initData reads the id and calls getData, which sends it to the server
 * and fills the views only on a 200 answer.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.NewsDetail;
import com.garsalin.xianjisong.http.Bean.NewsList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity {

    public static final String ARTICLE_ID = "article_id";
    private Intent intent ;
    private TextView tvArticleTitle;
    private TextView tvArticleTime;
    private TextView tvViews;
    private WebView webArticleContext;
    /**
     * Pattern for the article time: four-digit year, two-digit month, day and minute, and a
     * 24-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void initView() {
        setContentView(R.layout.activity_article_detail);
        setTitleText("文章详情");
        tvArticleTitle = (TextView) findViewById(R.id.tv_article_title);
        tvArticleTime = (TextView) findViewById(R.id.tv_article_time);
        tvViews = (TextView) findViewById(R.id.text_views);
        webArticleContext = (WebView) findViewById(R.id.web_article_context);
    }

    @Override
    protected void initData() {
        intent = getIntent();
        // A missing extra gives a null id, and JSONObject.put with a null value removes the key,
        // so the body is then sent without article_id.
        String article_id = intent.getStringExtra(ARTICLE_ID);
        getData(article_id);
    }

    private void getData(String article_id){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("article_id",article_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            loadingHud();
            ShopHttpClient.getOnUi("http://api.shop.example/shopapi/index.php/app_news/news_info", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("Tea", "onResponse+ " + jsonString.toString());
                    Result<NewsDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<NewsDetail>>() {
                    }.getType());
                    // Only a 200 code counts as success; any other code goes to errorMsg with the
                    // whole result, and the views keep their layout defaults.
                    if (200 == result.code) {
                        NewsList articles = result.data.news_info;
                        if (articles != null){
                            tvArticleTitle.setText(articles.title);
                            // add_time is in seconds; multiplying by 1000L makes a long in
                            // milliseconds, e.g. 1000 seconds becomes 1,000,000 ms, with no int
                            // overflow.
                            tvArticleTime.setText(TimeUtils.getTime(articles.add_time * 1000L, dateFormat));
                            // Appending an empty string turns the count into text; passing the int
                            // itself would make setText look it up as a string resource id.
                            tvViews.setText(articles.click_count + "");
                            String webContext = articles.content;
                            // An empty or null body leaves the WebView blank.
                            if (!TextUtils.isEmpty(webContext)){
                                // The UTF-8 encoding is given so Chinese text in the HTML shows
                                // correctly.
                                webArticleContext.loadDataWithBaseURL(null, webContext, "text/html", "UTF-8", null);
                            }
                        }else showErrorMessage("无数据");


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
