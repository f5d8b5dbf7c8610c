/*
 * Shows a paged grid of news articles below an ad banner, inside a pull-to-refresh scroll view.
 * initData and a pull-down reset curPage to 1 before calling getList. A pull-up bumps curPage
 * first. getList posts the page number, and its callback then clears or appends news_list,
 * rebuilds the banner from that response's ad_list and sets the pull mode from the server's
 * hasmore flag. curPage is shared by the refresh listeners and the callbacks, which read it again
 * when the response arrives to decide between a fresh load and an append.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.Ad;
import com.garsalin.xianjisong.http.Bean.News;
import com.garsalin.xianjisong.http.Bean.NewsList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.ArticleDetailActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.WebViewActivity;
import com.garsalin.xianjisong.ui.activity.WebViewContentActivity;
import com.garsalin.xianjisong.ui.adapter.NewsAdapter;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    private ExpandGridView expandListView;
    /**
     * Backing list handed to NewsAdapter. It is only changed in place, by clear and addAll, and
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<NewsList> news_list = new ArrayList<>();
    /**
     * 1-based page of the latest request. Page 1 means a fresh load: the HUD shows and the list is
     * cleared when the response arrives.
     */
    private int curPage = 1;
    private NewsAdapter adapter;
    private Context context;
    private BannerLayout blTitleHome;
    private PullToRefreshScrollView scollViewHome;
    /**
     * Ads from the latest response. picutrs holds their image URLs in the same order, so index i
     * in either list refers to the same ad.
     */
    private ArrayList<Ad> picutrsAd = new ArrayList<>();
    private ArrayList<String> picutrs = new ArrayList<>();
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public void initView(View view) {
        // Kept for enter(), which casts it to BaseActivity to start the redirect target.
        context = getActivity();
        expandListView = (ExpandGridView) view.findViewById(R.id.lv_article);
        adapter = new NewsAdapter(getActivity(), news_list);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无动态信息");

        expandListView.setAdapter(adapter);
        expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                // position indexes news_list directly, because the adapter was built over this
                // same list.
                intent.putExtra("article_id", news_list.get(position).article_id);
                startActivity(intent);
                //增加点击量
                news_list.get(position).click_count++;
                adapter.notifyDataSetChanged();
            }
        });
        blTitleHome = (BannerLayout) view.findViewById(R.id.bl_title_home);
        scollViewHome = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scroll_view);
        // Starts as pull-down only. Pull-up is switched on in onResponse only when the server
        // reports hasmore.
        scollViewHome.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scollViewHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                curPage = 1;
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Asks for the next page. onFailure lowers curPage again if the request fails.
                curPage++;
                getList();
            }
        });
        blTitleHome.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The guard checks picutrs but indexes picutrsAd. Both are rebuilt together in
                // onResponse, so their sizes always match.
                if (!(picutrs == null || picutrs.size() <= 0)) {
                    if (picutrs.size() > position) {
                        enter(picutrsAd.get(position));
                    }
                }
            }
        });
        // The overlay click always opens the first ad, whichever slide is currently showing.
        view.findViewById(R.id.rl_bl_title_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(picutrs == null || picutrs.size() <= 0)) {
                    enter(picutrsAd.get(0));
                }
            }
        });
    }

    /**
     * Chooses the target screen from redirect_type. redirect_value is passed through as a URL,
     * goods id, article id or HTML content. Any other type does nothing.
     */
    private void enter(Ad ad) {
        if ("url".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("web_url", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("goods".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_id", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("article".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("article_id", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("content".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, WebViewContentActivity.class);
            intent.putExtra("web_content", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        }
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        curPage = 1;
        getList();
    }

    private void getList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cur_page", curPage);
            // Only a first-page load shows the HUD. Later pages rely on the pull indicator alone.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/app_news/index", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // Ends the pull animation. Both callbacks do this, or the header would keep
                    // spinning.
                    scollViewHome.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    }
                    // Undoes the pull-up increment so that the next pull asks for the same page.
                    // For example, a failed request for page 3 leaves curPage at 2.
                    if (curPage > 1) {
                        curPage--;
                    }
                    // Keeps the banner visible if an earlier response supplied ads.
                    if (picutrs.size() > 0) {
                        blTitleHome.setVisibility(View.VISIBLE);
                    } else {
                        blTitleHome.setVisibility(View.GONE);
                    }
                    showErrorMessage("请检查网络");

                }

                @Override
                public void onResponse(String jsonString) {
                    scollViewHome.onRefreshComplete();
                    // A page-1 response empties the list first, so a refresh replaces the rows
                    // instead of appending to them.
                    if (curPage == 1) {
                        hudDismiss();
                        news_list.clear();
                    }

                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<News> result = JSON.parseObject(jsonString, new TypeReference<Result<News>>() {
                    }.getType());
                    if (result.code == 200) {
                        news_list.addAll(result.data.news_list);
                        // The ads are replaced on every page rather than appended, so loading page
                        // 2 resets the banner to page 2's ad_list.
                        picutrsAd.clear();
                        picutrsAd.addAll(result.data.ad_list);
                        picutrs.clear();
                        for (int i = 0; i < picutrsAd.size(); i++) {
                            picutrs.add(picutrsAd.get(i).ad_image_url);
                        }
                        // The empty view is attached only after a successful response. The empty
                        // message therefore cannot appear before data has loaded.
                        expandListView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }
                    // When hasmore is true, BOTH lets a pull-up fetch curPage + 1. When it is
                    // false, only pull-down refresh remains.
                    if (result.hasmore) {
                        scollViewHome.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        scollViewHome.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (picutrs.size() > 0) {
                        blTitleHome.setVisibility(View.VISIBLE);
                        blTitleHome.setViewUrls(picutrs);
                    } else {
                        blTitleHome.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
