/*
 * Shows a paged, sortable list of shops for the saved city and location, fetched from the supplier
 * list endpoint. initView wires up the pull-to-refresh list, the four sort tabs and the header
 * buttons. initData and setKeyword both go through getFirstDate, which reloads the saved
 * longitude, latitude and city and then calls getCitySupplier. Every fetch reads the shared fields
 * currPage, order, keyword and the location strings, so callers must set those before fetching. A
 * page 1 response replaces list, later pages append to it, and the server's hasmore flag decides
 * whether pull-up loading is enabled.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.garsalin.xianjisong.http.Bean.SupplierList;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.SelectCityActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.ShopDetailNewActivity;
import com.garsalin.xianjisong.ui.adapter.ShopAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.ToastUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements View.OnClickListener {
    public static final String Tag = ShopFragment.class.getSimpleName();
    /**
     * Backing data shared with mAdapter; it is cleared and refilled in place so the adapter always
     * sees the same list object.
     */
    private List<Supplier> list = new ArrayList<>();
    private ShopAdapter mAdapter;
    private ListView mListView;
    private View emptyView;
    private EditText editSearch;

    /**
     * One-based page sent as cur_page. Every reload and sort change resets it to 1, pull-up raises
     * it, and a failed later page lowers it again.
     */
    private int currPage = 1;
    private String order = "";           //"" 默认 sale销量 star热度 distance距离
    private String keyword = "";         //搜索
    private String longitude = "";       //经度
    private String latitude = "";        //纬度
    private String city = "";            //地址

    /**
     * Pull-to-refresh wrapper; mListView is its inner ListView and is used here only to attach the
     * empty view.
     */
    private PullToRefreshListView lvMainTeaListView;
    private Context context;

    private TextView tvCity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    public void initView(View view) {

        editSearch = (EditText) view.findViewById(R.id.et_search);
        view.findViewById(R.id.rl_shop_car).setOnClickListener(this);
        editSearch.setOnClickListener(this);
        tvCity = (TextView) view.findViewById(R.id.tv_select_city);
        view.findViewById(R.id.ll_select_city).setOnClickListener(this);

        lvMainTeaListView = (PullToRefreshListView) view.findViewById(R.id.lv_tea_distance);
        // Stored once here and then used by the adapter, the click handlers, the preference reads
        // and the toast.
        context = getActivity();
        // Pull-down restarts from page 1, so its response replaces the list; pull-up asks for the
        // next page, and its response is appended.
        lvMainTeaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPage = 1;
                getCitySupplier();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPage++;
                getCitySupplier();
            }
        });
        // Starts with pull-down only; onResponse enables pull-up once the server reports more
        // pages.
        lvMainTeaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = lvMainTeaListView.getRefreshableView();
        emptyView = view.findViewById(R.id.rl_empty);
        TextView tvEmptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        tvEmptyView.setText("暂无店铺信息");
        // The adapter wraps the same list instance that the request callbacks clear and fill, so
        // notifyDataSetChanged is enough to refresh it.
        mAdapter = new ShopAdapter(context, list);
        lvMainTeaListView.setAdapter(mAdapter);
        lvMainTeaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TLog.e("getCitySupplier", "onItemClick:" + position);
                // The clicked position is one ahead of the list index, so position 1 opens
                // list.get(0).
                int item = position - 1;
                Intent intent = new Intent(context, ShopDetailNewActivity.class);
                intent.putExtra("Shop_id", list.get(item).supplier_id);
                startActivity(intent);
            }
        });

        LinearLayout linearLayout0 = (LinearLayout) view.findViewById(R.id.ll_select0);
        LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.ll_select1);
        LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.ll_select2);
        LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.ll_select3);

        TextView textView0 = (TextView) view.findViewById(R.id.tv_order_price);
        TextView textView1 = (TextView) view.findViewById(R.id.tv_xiao_liang);
        TextView textView2 = (TextView) view.findViewById(R.id.tv_new);
        TextView textView3 = (TextView) view.findViewById(R.id.tv_shai_xuan);

        // Titles and underlines are added in tab order, so index i in both lists belongs to
        // ll_select i; setCurrentTab loops over viewLines_title and reads textViews_title at the
        // same index, so both lists must stay the same length.
        textViews_title.add(textView0);
        textViews_title.add(textView1);
        textViews_title.add(textView2);
        textViews_title.add(textView3);


        View view0 = (View) view.findViewById(R.id.view_order_price_underline);
        View view1 = (View) view.findViewById(R.id.view_xiao_liang_underline);
        View view2 = (View) view.findViewById(R.id.view_new_underline);
        View view3 = (View) view.findViewById(R.id.view_shai_xuan_underline);

        viewLines_title.add(view0);
        viewLines_title.add(view1);
        viewLines_title.add(view2);
        viewLines_title.add(view3);

        linearLayout0.setOnClickListener(this);
        linearLayout1.setOnClickListener(this);
        linearLayout2.setOnClickListener(this);
        linearLayout3.setOnClickListener(this);
        // Applies the styling for the starting tab, index 0, before any data arrives.
        setCurrentTab(index);
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirstDate();
    }

    private ArrayList<TextView> textViews_title = new ArrayList<TextView>();
    private ArrayList<View> viewLines_title = new ArrayList<View>();

    /**
     * Selected sort tab, from 0 to 3; onClick changes it together with order so the highlighted
     * title matches the requested sort.
     */
    private int index = 0;

    /**
     * Colors the title at index green and every other title gray; an index outside 0 to 3 leaves
     * every title gray.
     */
    private void setCurrentTab(int index) {
        for (int i = 0; i < viewLines_title.size(); i++) {
            if (i == index) {
                textViews_title.get(i).setTextColor(this.getResources().getColor(R.color.green_1));
                viewLines_title.get(i).setVisibility(View.GONE);
            } else {
                textViews_title.get(i).setTextColor(this.getResources().getColor(R.color.gray_1));
                viewLines_title.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_shop_car:
                intent = new Intent(getActivity(), ShopCarActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.et_search:
                // Passes this fragment's Tag as the action and the current search text, so the
                // search screen opens with what is already typed.
                intent = new Intent(context, SearchActivity.class);
                intent.putExtra("action", Tag);
                intent.putExtra("search", editSearch.getText().toString());
                context.startActivity(intent);
                break;
            case R.id.ll_select_city://选择城市
                // Only opens the city picker; the new city is read from preferences the next time
                // getFirstDate runs.
                startNewActivity(SelectCityActivity.class);
                break;
            // Each tab records its index, resets to page 1 and sets order before fetching, so the
            // response replaces the list instead of appending to a list sorted another way.
            case R.id.ll_select0:
                index = 0;
                currPage = 1;
                setCurrentTab(index);
                order = "";
                getCitySupplier();
                break;
            case R.id.ll_select1:
                index = 1;
                currPage = 1;
                setCurrentTab(index);
                order = "sale";
                getCitySupplier();
                break;
            case R.id.ll_select2:
                index = 2;
                currPage = 1;
                setCurrentTab(index);
                order = "star";
                getCitySupplier();
                break;
            case R.id.ll_select3:
                index = 3;
                currPage = 1;
                setCurrentTab(index);
                order = "distance";
                getCitySupplier();
                break;
        }
    }

    /**
     * editSearch must already be set by initView. The keyword is sent with every later request
     * until it is changed again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        editSearch.setText(keyword);
        getFirstDate();
    }

    /**
     * Location and city are read again from SharedPreferences on every call, so a city saved
     * elsewhere takes effect on the next reload.
     */
    public void getFirstDate() {
        currPage = 1;
        longitude = SharedPreferenceUtil.getStringData(context, "longitude", "");
        latitude = SharedPreferenceUtil.getStringData(context, "latitude", "");
        city = SharedPreferenceUtil.getStringData(context, "city_name", "");
        if (TextUtils.isEmpty(city)) {
            tvCity.setText("城市");
        } else if (city.length() > 2) {
            tvCity.setText(city.subSequence(0, 3) + "..");
        } else {
            tvCity.setText(city);
        }

        getCitySupplier();
    }

    private void getCitySupplier() {
        // A JSONException while building the body is only printed, and the request is still sent
        // with whatever was put in.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cur_page", currPage);
            jsonObject.put("order", order);
            jsonObject.put("keyword", keyword);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("city", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TLog.e("getCitySupplier", "cur_page:" + currPage + " " + " order:" + order);
        // Only the first page shows the loading overlay, because pull-up loads already show the
        // list's own refresh indicator; both callbacks dismiss the overlay under the same currPage
        // test.
        if (currPage == 1) {
            loadingHud();
        }
        try {
            ShopHttpClient.getOnUi("http://api.shop.example/shopapi/index.php/Supplier/supplier_list", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    if (currPage == 1) {
                        hudDismiss();
                    }
                    showErrorMessage("请检查网络");
                    lvMainTeaListView.onRefreshComplete();
                    // A failed first page empties the list. A failed later page steps currPage
                    // back so the next pull-up asks for the same page again; for example, page 3
                    // failing leaves currPage at 2.
                    if (currPage == 1) {
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        currPage--;
                    }
                }

                @Override
                public void onResponse(String jsonString) {
                    if (currPage == 1) {
                        hudDismiss();
                    }
                    lvMainTeaListView.onRefreshComplete();
                    TLog.e("getCitySupplier", "onResponse: " + jsonString);
                    // The body is parsed into Result<SupplierList>; its code, hasmore and
                    // data.supplier_list drive the branches below.
                    Result<SupplierList> result = JSON.parseObject(jsonString, new TypeReference<Result<SupplierList>>() {
                    }.getType());
                    // The list is cleared before code is checked, so a first-page error response
                    // also leaves the list empty.
                    if (currPage == 1) {
                        list.clear();
                    }
                    if (result.code == 200) {
                        list.addAll(result.data.supplier_list);
                        // The empty view is attached only after a successful response, so the
                        // placeholder shows only when a good response has no shops.
                        mListView.setEmptyView(emptyView);
                        // When hasmore is true, both pull directions are allowed. Otherwise only
                        // pull-down remains, and past page 1 a toast says all data has been
                        // loaded.
                        if (result.hasmore) {
                            lvMainTeaListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lvMainTeaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            if (currPage > 1) {
                                ToastUtils.show(context, "数据加载完毕！");
                            }
                        }
                    } else {
                        errorMsg(result);
                    }
                    // Runs for both success and error so the adapter reflects any clearing done
                    // above.
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (IOException e) {
            // IOException and CipherException thrown while issuing the request are only printed.
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }
    }

}
