/*
 * Loads a product's parameter list for the group-buy detail screen and shows it in an
 * ExpandListView. initView reads goodsId from GoodsDetailPinActivity and binds GoodsParamAdatper
 * to goodsParamArrayList. initData then requests the parameters for that id. A successful response
 * replaces the list contents and refreshes the adapter, while other codes go to errorMsg.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.GoodsParam;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.GoodsDetailPinActivity;
import com.garsalin.xianjisong.ui.adapter.GoodsParamAdatper;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoodsPinParamFragment extends BaseFragment {
    /**
     * The adapter is built on this same instance, so the list must be changed in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    public ArrayList<GoodsParam> goodsParamArrayList = new ArrayList<>();
    private ExpandListView expandListView;
    private GoodsParamAdatper adatper;
    private View emptyView;
    private String goodsId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_param;
    }

    @Override
    public void initView(View view) {
        // Same sizing as the other detail tabs: screen height minus the h_dp_40 and h_dp_50 bars,
        // truncated to int.
        view.findViewById(R.id.ll_param).setMinimumHeight((int)(((BaseActivity) getActivity()).displayHeight -
                getActivity().getResources().getDimension(R.dimen.h_dp_40) -
                getActivity().getResources().getDimension(R.dimen.h_dp_50)));
        expandListView = (ExpandListView) view.findViewById(R.id.elv_goods_param);
        goodsId = ((GoodsDetailPinActivity) getActivity()).goodsId;
        adatper = new GoodsParamAdatper(getActivity(), goodsParamArrayList);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无产品参数");
        expandListView.setAdapter(adatper);
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getGoodsParam(goodsId);

    }

    private void getGoodsParam(String goods_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_id", goods_id);
            ShopHttpClient.getOnUi
                    ("http://shop.example/shopapi/index.php/Goods/goods_param?", jsonObject, new OkHttpCallBack() {
                        @Override
                        public void onFailure(Request request, ApiException e) {
                            // A failed request is only logged; the list, the empty view and the
                            // user see no change.
                            TLog.e("VersonInfo", "onFailure " + e.toString());
                        }

                        @Override
                        public void onResponse(String jsonString) {
                            TLog.e("VersonInfo", "onResponse " + jsonString);
                            Result<ArrayList<GoodsParam>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<GoodsParam>>>() {
                            }.getType());
                            if (result.code == 200) {
                                // Clearing and then adding replaces the previous parameters, so
                                // repeated calls do not duplicate rows. Here data is a bare list
                                // of GoodsParam rather than a wrapper object.
                                goodsParamArrayList.clear();
                                goodsParamArrayList.addAll(result.data);
                                adatper.notifyDataSetChanged();
                                // The empty view is attached only after success, so the "暂无产品参数"
                                // placeholder stays hidden until the server has actually answered
                                // with an empty list.
                                expandListView.setEmptyView(emptyView);
                            } else {
                                errorMsg(result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
