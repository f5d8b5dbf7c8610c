/*
 * Shows a group-buy item's HTML description in a WebView. initView sizes the layout, reads groupId
 * from the hosting GoodsDetailPinActivity and finds the empty view. initData then requests the
 * description with that id, so it must run after initView. A non-empty description is wrapped by
 * getHtmlData and loaded into the WebView; an empty one reveals the empty view instead.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.GoodsDetailPinActivity;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class GoodsPinContentFragment extends BaseFragment {

    private String groupId;
    private WebView webView;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_content;
    }

    @Override
    public void initView(View view) {
        // The minimum height is the screen height less two fixed bars. With displayHeight 1920 and
        // the two dimensions at 120 and 150 px, the container gets 1920 − 120 − 150 = 1650 px, and
        // the int cast truncates the float result.
        view.findViewById(R.id.ll_content).setMinimumHeight((int)(((BaseActivity) getActivity()).displayHeight -
                getActivity().getResources().getDimension(R.dimen.h_dp_40) -
                getActivity().getResources().getDimension(R.dimen.h_dp_50)));
        webView = (WebView) view.findViewById(R.id.web_goods_content);
        webView.setMinimumHeight(((BaseActivity) getActivity()).displayHeight);
        // Casting the host activity means this fragment only works inside GoodsDetailPinActivity.
        // The id is read once here and reused by initData.
        groupId = ((GoodsDetailPinActivity) getActivity()).groupId;
        emptyView=view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无商品详情");
    }

    /**
     * Wraps an HTML fragment in a full page. The viewport meta fits the page to the device width,
     * and the style caps images at 100% width so large product pictures scale down instead of
     * forcing horizontal scrolling. For example, "<p>x</p>" becomes
     * "<html><head>…</head><body><p>x</p></body></html>".
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getGoodsParam(groupId);

    }

    private void getGoodsParam(String goods_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The server receives the id under the key group_id, whatever the parameter is called.
            jsonObject.put("group_id", goods_id);
            ShopHttpClient.getOnUi
                    ("http://shop.example/shopapi/index.php/pintuan/pintuan_goods_desc", jsonObject, new OkHttpCallBack() {
                        @Override
                        public void onFailure(Request request, ApiException e) {
                            TLog.e("VersonInfo", "onFailure " + e.toString());
                            emptyView.setVisibility(View.GONE);
                            showErrorMessage("请检查网络");
                        }

                        @Override
                        public void onResponse(String jsonString) {
                            TLog.e("VersonInfo", "onResponse " + jsonString);
                            // The anonymous TypeReference keeps the generic type, so fastjson
                            // fills data as a GoodsDetail rather than a plain map.
                            Result<GoodsDetail> result= JSON.parseObject(jsonString, new TypeReference<Result<GoodsDetail>>() {
                            }.getType());
                            if (result.code == 200) {

                                String webContent = result.data.goods_desc;

                                // TextUtils.isEmpty treats both null and "" as no description, so
                                // either case shows the empty view rather than a blank page.
                                if (!TextUtils.isEmpty(webContent)) {
                                    TLog.e("GoodsContentFragment:", "DetailContent:" + webContent);
                                    webView.loadDataWithBaseURL(null, getHtmlData(webContent), "text/html", "UTF-8", null);
                                    emptyView.setVisibility(View.GONE);

                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                            }else {
                                errorMsg(result);
                            }




                        }
                    });
        } catch (Exception e) {
            // If building the request throws, the exception is only printed, and nothing is shown
            // or retried.
            e.printStackTrace();
        }
    }
}
