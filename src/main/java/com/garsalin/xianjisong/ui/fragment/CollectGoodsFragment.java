/*
 * Shows the user's favourite goods as a paged pull-to-refresh list and lets the user remove
 * entries. initData and pull-down call getFirst, which resets curPage to 1 and calls getGoodsList;
 * pull-up calls getGoodsList for the next page. The server's hasmore flag decides whether pull-up
 * is enabled. Removal runs from the adapter's delete action through a confirm dialog to del, which
 * calls the server, drops the row and posts an EventBus message. Both requests need the "sesskey"
 * preference, and without it the login screen opens instead.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.CollectGoods;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.CollectGoodsAdater;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CollectGoodsFragment extends BaseFragment {
    private PullToRefreshListView lvPull;
    private CollectGoodsAdater adater;
    private View emptyView;
    /**
     * Next page to request, starting at 1. getFirst resets it, and it rises only after a 200
     * response, so once pages 1 and 2 have loaded it holds 3.
     */
    private int curPage = 1;
    private ArrayList<CollectGoods> goodsDetailList = new ArrayList<>();
    /**
     * Tag values for EventBusBody.fromActivity; del posts CANCLE when a favourite is removed.
     */
    public static final String ADD = "GOODS_ADD";
    public static final String CANCLE = "GOODS_CANCLE";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    public void initView(View view) {
        lvPull = (PullToRefreshListView) view.findViewById(R.id.lv_tea_distance);
        lvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getGoodsList();
            }
        });
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无收藏商品");
        // Starts with pull-down only; pull-up is turned on after a response reports hasmore.
        lvPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // An anonymous adapter subclass routes the row delete action through a confirm dialog
        // before calling del.
        adater = new CollectGoodsAdater(getActivity(), goodsDetailList) {
            @Override
            public void delGoods(final CollectGoods goodsDetail) {
                DialogUtils.getAlertDialog(CollectGoodsFragment.this.getActivity(), "取消收藏该商品？")
                        .setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button removes the item; the negative button
                                // has no listener and just closes the dialog.
                                del(goodsDetail);
                            }
                        }).setNegativeButton("不取消收藏", null).show();
            }
        };
        lvPull.setAdapter(adater);
        lvPull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带一个下拉刷新头部
                int pos = position - 1;
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("goods_id", goodsDetailList.get(pos).goods_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }

    public void getFirst() {
        // Restarting at page 1 makes the next response clear the list before adding rows.
        curPage = 1;
        getGoodsList();
    }

    /**
     * Removes an item by goods_id locally and redraws; no server call is made here.
     */
    public void delGoods(String id) {
        if (goodsDetailList.size() > 0) {
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).goods_id.equals(id)) {
                    goodsDetailList.remove(i);
                    adater.notifyDataSetChanged();
                }

            }
        }

    }

    private void getGoodsList() {
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        // Without a session key no request is sent, and the login screen opens instead.
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("cur_page", curPage);
                // Pages hold 20 items each.
                jsonObject.put("per_page", 20);
                // The loading overlay appears only for page 1, so pull-up loads rely on the list's
                // own footer spinner.
                if (curPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/getCollectList", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // The refresh spinner is stopped in both callbacks, so a failed pull never
                        // leaves it spinning.
                        lvPull.onRefreshComplete();
                        if (curPage == 1) {
                            hudDismiss();
                        }
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        lvPull.onRefreshComplete();
                        if (curPage == 1) {
                            hudDismiss();
                            // The old rows are cleared only when the page-1 response arrives, so
                            // they stay visible during a refresh. The list is cleared before the
                            // response code is checked.
                            goodsDetailList.clear();
                        }
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<ArrayList<CollectGoods>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<CollectGoods>>>() {
                        }.getType());
                        if (result.code == 200) {
                            goodsDetailList.addAll(result.data);
                            lvPull.setEmptyView(emptyView);
                            // curPage advances only on success, so a failed page is requested
                            // again on the next pull-up.
                            curPage++;
                        } else {
                            errorMsg(result);
                        }
                        // hasmore switches between BOTH and pull-down only, enabling or disabling
                        // further paging.
                        if (result.hasmore) {
                            lvPull.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lvPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        adater.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 删除收藏
     */
    private void del(final CollectGoods goodsDetail) {
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("goods_id", goodsDetail.goods_id);
                // Unlike paging, removal always shows the loading overlay, and both callbacks
                // dismiss it.
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/delCollect", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (result.code == 200) {
                            // Removes the exact object the adapter passed in, rather than matching
                            // by goods_id.
                            goodsDetailList.remove(goodsDetail);
                            showSuccessMessage(result.msg);
                            // Subscribers receive CANCLE with the goods_id in the name field, so
                            // other screens can update their favourite state.
                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = CANCLE;
                            eventBusBody.name = goodsDetail.goods_id;
                            EventBus.getDefault().post(eventBusBody);
                        } else {
                            errorMsg(result);
                        }
                        // Redraws on both branches; on error the list is unchanged.
                        adater.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
