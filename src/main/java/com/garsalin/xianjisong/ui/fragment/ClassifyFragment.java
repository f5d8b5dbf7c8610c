/*
 * Shows a two-pane category browser: a left list of top-level categories loaded from the server
 * and a right list of items for the selected category. initData calls getLeftData, and on success
 * it marks the first category selected and calls getRightData for it. Tapping another left row
 * moves the selected flag and reloads the right pane. Both adapters are built on the goodsLeft and
 * goodsRight lists, so the network callbacks refill those lists in place and then notify. Every
 * click first passes a forced-update check on the hosting MainActivity.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.Goods;
import com.garsalin.xianjisong.http.Bean.GoodsList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.RightClass;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.QRCodeScanActivity;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.ClassifyLiftAdatper;
import com.garsalin.xianjisong.ui.adapter.ClassifyRightAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassifyFragment extends BaseFragment implements View.OnClickListener {
    private ListView lvClassifyLeft;
    private ListView lvClassifyRight;
    private ClassifyLiftAdatper liftAdatper;
    private ClassifyRightAdatper rightAdatper;
    /**
     * Retry area: shown after a failed or non-200 category load, hidden after a successful one,
     * and tapping it reruns getLeftData.
     */
    private RelativeLayout rlClick;
    private Context context;
    /**
     * Sent as the "action" extra when SearchActivity is opened from this screen.
     */
    public static final String Tag = ClassifyFragment.class.getSimpleName();
    private View emptyView;
    /**
     * The left adapter holds this same list instance, so it must be cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Goods> goodsLeft = new ArrayList<>();
    /**
     * Backing list shared with the right adapter; the same in-place rule applies.
     */
    private ArrayList<GoodsList> goodsRight = new ArrayList<>();
    private CircleImageView imgHead;

    /**
     * 获取当前Fragment的布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify;
    }

    /**
     * 初始化View
     */
    @Override
    public void initView(View view) {
        // Cached activity context; the response callbacks later cast it to BaseActivity to call
        // errorMsg, so the host must be a BaseActivity.
        context = getActivity();
        view.findViewById(R.id.et_search).setOnClickListener(this);
        view.findViewById(R.id.rl_seach).setOnClickListener(this);
        view.findViewById(R.id.rl_shop_car).setOnClickListener(this);
        rlClick = (RelativeLayout) view.findViewById(R.id.rl_click);
        rlClick.setOnClickListener(this);
        lvClassifyLeft = (ListView) view.findViewById(R.id.lv_classify_left);
        liftAdatper = new ClassifyLiftAdatper(getActivity(), goodsLeft);
        lvClassifyLeft.setAdapter(liftAdatper);
        lvClassifyRight = (ListView) view.findViewById(R.id.lv_classify_right);
        rightAdatper = new ClassifyRightAdatper(getActivity(), goodsRight);
        // The empty view is attached to the right list only after the first successful item
        // response, so the empty message cannot appear before any data has arrived.
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无分类商品信息");
        lvClassifyRight.setAdapter(rightAdatper);
        lvClassifyLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the row the adapter already reports as selected are ignored, so
                // re-tapping the current category does not refetch.
                if (position >= 0 && position != liftAdatper.getItemSelected()) {
                    // Exactly one category keeps selected=true; tapping row 2 of four leaves the
                    // flags false, false, true, false. The left list is redrawn later, when the
                    // item response calls liftAdatper.notifyDataSetChanged.
                    for (int i = 0; i < goodsLeft.size(); i++) {
                        if (i == position) {
                            goodsLeft.get(i).selected = true;
                        } else {
                            goodsLeft.get(i).selected = false;
                        }
                    }
                    getRightData(goodsLeft.get(position).cat_id);
                }
            }
        });
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        // Entry point of the load chain: categories first, then the items of the first category.
        getLeftData();
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.e("VersonInfo", "onResume ");
    }

    /**
     * 获取分类商品
     */
    private void getLeftData() {
        try {
            // loadingHud is paired with hudDismiss in both callbacks, so every path of the request
            // clears the loading overlay.
            loadingHud();
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods_category/goods_category", null, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                    // On network failure the retry area is shown so the user can reload.
                    rlClick.setVisibility(View.VISIBLE);
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    // A TypeReference keeps the generic type, so data is parsed as
                    // ArrayList<Goods> rather than as untyped JSON.
                    Result<ArrayList<Goods>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<Goods>>>() {
                    }.getType());
                    if (result.code == 200) {
                        goodsLeft.clear();
                        goodsLeft.addAll(result.data);
                        // With at least one category, the first one is auto-selected and its items
                        // are fetched, so the right pane fills without a tap. An empty result
                        // leaves the right pane unchanged.
                        if (goodsLeft != null && goodsLeft.size() > 0) {
                            goodsLeft.get(0).selected = true;
                            getRightData(goodsLeft.get(0).cat_id);
                        }
                        rlClick.setVisibility(View.GONE);
                    } else {
                        ((BaseActivity) context).errorMsg(result);
                        rlClick.setVisibility(View.VISIBLE);
                    }
                    // Runs on both branches, so a cleared or refilled left list is always redrawn.
                    liftAdatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据左侧分类获取右侧商品
     */
    private void getRightData(String cat_id) {
        ((MainActivity) getActivity()).upDate();
        try {
            JSONObject jsonObject = new JSONObject();
            // The category id is the only request parameter.
            jsonObject.put("cat_id", cat_id);
            loadingHud();
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods_category/goods_sub_category?", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // On failure only the overlay is dismissed; the right pane keeps its previous
                    // items.
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<RightClass> result = JSON.parseObject(jsonString, new TypeReference<Result<RightClass>>() {
                    }.getType());
                    if (result.code == 200) {
                        goodsRight.clear();
                        // Replaces the right pane's contents with the list carried inside the
                        // RightClass payload.
                        goodsRight.addAll(result.data.list);
                        // Redraws the left list so the selected flag set in the click handler
                        // shows at the same time as the new items.
                        liftAdatper.notifyDataSetChanged();
                        lvClassifyRight.setEmptyView(emptyView);
                    } else {
                        ((BaseActivity) context).errorMsg(result);
                    }
                    // Invalidates the right adapter on both the success and the error path.
                    rightAdatper.notifyDataSetInvalidated();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写onClick方法
     */
    @Override
    public void onClick(View v) {
        // Forced-update gate: while MainActivity.forceUpData is set and update_url is not empty,
        // every click only reruns upDate and returns, which blocks all navigation from this
        // screen.
        if (((MainActivity) getActivity()).forceUpData && !TextUtils.isEmpty(((MainActivity) getActivity()).update_url)) {
            ((MainActivity) getActivity()).upDate();
            return;
        }
        switch (v.getId()) {
            case R.id.rl_click:
                getLeftData();
                break;
            case R.id.rl_shop_car:
                // A non-empty "sesskey" preference counts as logged in and opens the cart;
                // otherwise the login screen opens.
                if (!TextUtils.isEmpty(SharedPreferenceUtil.getStringData(context, "sesskey", ""))) {
                    Intent intent = new Intent(getActivity(), ShopCarActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    startNewActivity(UserLoginActivity.class);
                }
                break;
            case R.id.et_search:
                //手动搜索
                Intent intent = new Intent(context, SearchActivity.class);
                // Search opens with this fragment's Tag as the action and an empty search term.
                intent.putExtra("action", Tag);
                intent.putExtra("search", "");
                context.startActivity(intent);
                break;
            case R.id.rl_seach:
                //二维码搜索
                Intent it = new Intent(context, QRCodeScanActivity.class);//跳转到二维码扫描界面
                it.putExtra("tag", "goods_and_shop");
                // The scan screen is started for a result with the "goods_and_shop" tag and
                // request code 6334.
                startActivityForResult(it, 6334);
                break;
        }
    }
}
