/*
 * Shows the signed-in user's favourite shops in a pull-to-refresh list, fetched 20 per page, and
 * lets the user remove a shop after confirming in a dialog. initView wires pull-down to restart at
 * page 1 and pull-up to fetch the next page, and initData triggers the first load. getGoodsList
 * and del both read the session key from shared preferences and open the login screen instead of
 * calling the server when it is empty. goodsDetailList is shared by the adapter, the paging
 * callback, del and the public delShop, and every change to it is followed by
 * notifyDataSetChanged.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Supplier;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.CollectShopAdater;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

//收藏店铺
public class CollectShopFragment extends BaseFragment {
    public static String ADD = "ADD_SHOP";
    public static String DEL = "DEL_SHOP";
    private PullToRefreshListView lvPull;
    private CollectShopAdater adater;
    /**
     * Next page to request; getFirst resets it to 1 and only a successful response advances it, so
     * a failed pull-up asks for the same page again.
     */
    private int curPage = 1;
    private View emptyView;
    /**
     * Rows shown by the adapter; the fragment only changes this list in place (clear, addAll,
     * remove) and then notifies the adapter.
     */
    private ArrayList<Supplier> goodsDetailList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    public void initView(View view) {
        lvPull = (PullToRefreshListView) view.findViewById(R.id.lv_tea_distance);
        // OnRefreshListener2 reports the pull direction: pulling down reloads from page 1, pulling
        // up appends the page in curPage.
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
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无收藏店铺");
        // Starts with pull-down only; pull-up is turned on only after a response reports hasmore.
        lvPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter subclass overrides delShop so a row's remove action asks for confirmation
        // first; only the positive button calls del, and the negative button has no listener, so
        // it just closes the dialog.
        adater = new CollectShopAdater(getActivity(), goodsDetailList) {
            @Override
            public void delShop(final Supplier goodsDetail) {
                DialogUtils.getAlertDialog(getActivity(), "取消收藏该店铺？").setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        del(goodsDetail);
                    }
                }).setNegativeButton("不取消收藏", null).show();
            }
        };
        lvPull.setAdapter(adater);
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }

    /**
     * Setting curPage to 1 makes the next response clear the list before adding, so the result
     * replaces the old rows rather than appending to them.
     */
    public void getFirst() {
        curPage = 1;
        getGoodsList();
    }

    /**
     * Removes every entry whose supplierid matches id and refreshes the list, so outside code can
     * keep the list in step with a removal made elsewhere. Each entry's supplierid must be
     * non-null, because equals is called on it.
     */
    public void delShop(String id) {
        if (goodsDetailList.size() > 0) {
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).supplierid.equals(id)) {
                    TLog.e("商铺取消--fragment", "supplier_id:" + id);
                    goodsDetailList.remove(i);
                    adater.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends key, cur_page and per_page 20; the loading overlay is shown only for page 1, so a
     * pull-up load does not cover the screen.
     */
    private void getGoodsList() {
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("cur_page", curPage);
                jsonObject.put("per_page", 20);
                if (curPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/getCollectSupplierList", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // Both callbacks end the refresh, so the pull indicator stops whether the
                        // request succeeds or fails.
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
                            // The list is cleared only when page 1's response arrives, so the old
                            // rows stay visible during a refresh and after a failed one.
                            goodsDetailList.clear();
                        }
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<ArrayList<Supplier>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<Supplier>>>() {
                        }.getType());
                        if (result.code == 200) {
                            goodsDetailList.addAll(result.data);
                            // The empty view is attached only after a successful load, so the
                            // no-favourites message cannot appear before any data has arrived.
                            lvPull.setEmptyView(emptyView);
                            // Example: page 1 succeeds, curPage becomes 2, and the next pull-up
                            // requests page 2.
                            curPage++;
                        } else {
                            errorMsg(result);
                        }
                        // hasmore is read even when code is not 200, so the result still decides
                        // whether pull-up stays enabled.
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
     * Sends key and supplier_id; the overlay is always shown here because a removal is never a
     * paged load.
     */
    private void del(final Supplier goodsDetail) {
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("supplier_id", goodsDetail.supplierid);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/delCollectSupplier", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // On failure only the overlay is closed; the list is unchanged and no
                        // message is shown.
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (result.code == 200) {
                            // ArrayList.remove(Object) drops the first element equal to the tapped
                            // row's Supplier.
                            goodsDetailList.remove(goodsDetail);
                            showSuccessMessage(result.msg);
                        } else {
                            errorMsg(result);
                        }
                        adater.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
