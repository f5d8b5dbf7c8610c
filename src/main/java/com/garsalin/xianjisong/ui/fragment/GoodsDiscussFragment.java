/*
 * Shows a product's reviews on the detail screen: the average star rating, the number of
 * reviewers, and page 1 of the comments in an ExpandListView. initView takes goodsId from the
 * host, which must be a GoodsDetailActivity, and makes the ll_click area open PingJiaListActivity
 * with that goods_id. initData resets curPage and calls getList. curPage is never increased here,
 * so the page-1 branches (overlay, clearing the list) always run and only the first page is shown.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.GoodsComment;
import com.garsalin.xianjisong.http.Bean.GoodsCommentData;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.PingJiaListActivity;
import com.garsalin.xianjisong.ui.adapter.GoodsDiscussAdatper;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoodsDiscussFragment extends BaseFragment {
    private ExpandListView expandListView;
    private GoodsDiscussAdatper adatper;
    private ArrayList<GoodsComment> goodsCommentArrayList = new ArrayList<>();
    private String goodsId;
    private LinearLayout llRank;//星级
    private TextView tvNum;//人数
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_discuss;
    }

    @Override
    public void initView(View view) {
        // This uses the same minimum height as the other detail tabs: the display height minus
        // h_dp_40 and h_dp_50.
        view.findViewById(R.id.ll_discuss).setMinimumHeight((int) (((BaseActivity) getActivity()).displayHeight - getActivity().getResources().getDimension(R.dimen.h_dp_40) - getActivity().getResources().getDimension(R.dimen.h_dp_50)));
        expandListView = (ExpandListView) view.findViewById(R.id.elv_goods_discuss);
        adatper = new GoodsDiscussAdatper(getActivity(), goodsCommentArrayList);
        goodsId = ((GoodsDetailActivity) getActivity()).goodsId;
        emptyView=view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无评论内容");
        llRank = (LinearLayout) view.findViewById(R.id.ll_rank_avg);
        tvNum = (TextView) view.findViewById(R.id.tv_num);
        expandListView.setAdapter(adatper);
        // The click listener reads goodsId when the user taps, after initView has set it.
        view.findViewById(R.id.ll_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PingJiaListActivity.class);
                intent.putExtra("goods_id",goodsId);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        curPage = 1;
        getList(goodsId);
    }

    /**
     * This page number is sent as cur_page; it is only ever set to 1.
     */
    private int curPage = 1;

    private void getList(String goods_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_id", goods_id);
            // No per_page is sent, unlike the favourites list.
            jsonObject.put("cur_page", curPage);
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods/goods_comment", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    if (curPage == 1) {
                        hudDismiss();
                    }
                    showErrorMessage("请检查网络");

                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    if (curPage == 1) {
                        hudDismiss();
                        // The list is cleared before the result code is checked, so an error
                        // response still empties it, and the notify at the end redraws the empty
                        // list.
                        goodsCommentArrayList.clear();
                    }
                    Result<GoodsCommentData> result = JSON.parseObject(jsonString,
                            new TypeReference<Result<GoodsCommentData>>() {
                            }.getType());
                    if (result.code == 200) {
                        // A detached fragment has no activity to read dimensions from, so the
                        // callback returns before touching any views; the list has already been
                        // cleared, but the adapter is not notified.
                        if (getActivity() == null) {
                            return;
                        }
                        // When total is missing the rating row falls back to five stars and a
                        // count of 0; both size arguments to starLine use the txtSize_13
                        // dimension.
                        if(result.data.total!=null) {
                            BitmapUtil.starLine(getActivity(), llRank, result.data.total.rank_avg, (int)getActivity().getResources().getDimension(R.dimen.txtSize_13), (int)getActivity().getResources().getDimension(R.dimen.txtSize_13));
                            tvNum.setText(result.data.total.total + "人评价");
                        }else{
                            BitmapUtil.starLine(getActivity(), llRank, 5, (int)getActivity().getResources().getDimension(R.dimen.txtSize_13), (int)getActivity().getResources().getDimension(R.dimen.txtSize_13));
                            tvNum.setText( 0 + "人评价");
                        }
                        goodsCommentArrayList.addAll(result.data.comment_list);
                        // The empty view is attached only after a successful load, so "暂无评论内容" (no
                        // reviews yet) appears only when the server returned no comments.
                        expandListView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }
                    adatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
