/*
 * Shows a paged, pull-to-refresh list of pickup points for one city and an optional keyword, and
 * posts the tapped point over EventBus before closing. The city comes from saved preferences at
 * start. Search text and city changes come back as EventBus events from the search and
 * city-picking screens, and each one resets to page 1 and reloads. getPickUpList sends page,
 * keyword and city as JSON. Its callbacks replace the list on page 1 and append on later pages,
 * and they enable pull-up paging only while the server reports more data.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.EventBusPickUp;
import com.garsalin.xianjisong.http.Bean.EventBusPickUpAddress;
import com.garsalin.xianjisong.http.Bean.PickUpAddress;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.PickUpAddressAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.ToastUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpAddressActivity extends BaseActivity implements View.OnClickListener {

    public static final String Tag = PickUpAddressActivity.class.getSimpleName();
    private PullToRefreshListView lvMainTeaListView;
    private ListView mListView;
    private PickUpAddressAdapter mAdapter;
    /**
     * 1-based page sent as cur_page. Page 1 means the response replaces the list and the loading
     * hud is shown; the callbacks read this field again to decide both.
     */
    private int currPage = 1;
    /**
     * Shared with the adapter and only mutated, never reassigned, so notifyDataSetChanged picks up
     * every clear and addAll.
     */
    private List<PickUpAddress> list = new ArrayList<>();
    private TextView tvRight;
    private String city_name="";
    private String keyword = "";
    private EditText editSearch;
    private View emptyView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pick_up);
        setTitleText("选择自提点");
        // Needed so the two onEventMainThread handlers receive results from the search and city
        // screens; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        editSearch = (EditText) findViewById(R.id.et_search);
        editSearch.setOnClickListener(this);
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        tvRight.setVisibility(View.VISIBLE);
        // Caps the city label at about four characters wide, cutting longer names with an
        // ellipsis.
        tvRight.setMaxEms(4);
        tvRight.setSingleLine();
        tvRight.setEllipsize(TextUtils.TruncateAt.END);
        tvRight.setOnClickListener(this);
        lvMainTeaListView = (PullToRefreshListView) findViewById(R.id.lv_tea_distance);
        lvMainTeaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes the response replace the list instead of appending to
                // it.
                currPage = 1;
                getPickUpList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and is rolled back if the request fails,
                // so the same page is asked for again on the next pull-up.
                currPage++;
                getPickUpList();
            }

        });
        // Starts with pull-down only; pull-up is switched on later, after a response whose hasmore
        // is true.
        lvMainTeaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = lvMainTeaListView.getRefreshableView();
        emptyView = findViewById(R.id.rl_empty);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty_view);
        tvEmpty.setText("暂无自提点信息");
        mAdapter = new PickUpAddressAdapter(context, list);
        lvMainTeaListView.setAdapter(mAdapter);
        lvMainTeaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TLog.e("PickUpAddressActivity", "onItemClick:" + position);
                EventBusPickUp pickUp = new EventBusPickUp();
                // The position counts the list's refresh header row, so tapping the first address
                // gives position 1, which maps to list.get(0).
                pickUp.pickUpAddress = list.get(position-1);
                EventBus.getDefault().post(pickUp);
                finishActivity();
            }
        });
    }

    @Override
    protected void initData() {
        // The city saved by this screen wins over the general saved city. If both are empty the
        // label reads the placeholder and an empty city_name is still sent.
        city_name = SharedPreferenceUtil.getStringData(context,"city_name_pick","");
        if (TextUtils.isEmpty(city_name)) {
            city_name = SharedPreferenceUtil.getStringData(context, "city_name", "");
        }
        if (TextUtils.isEmpty(city_name)) {
            tvRight.setText("城市");
        }else {
            tvRight.setText(city_name);
        }
        getPickUpList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                Intent intent = new Intent(context, SearchActivity.class);
                // Passing Tag lets the search screen label its result, which the EventBusBody
                // handler checks as search.name.
                intent.putExtra("action", Tag);
                intent.putExtra("search", editSearch.getText().toString());
                context.startActivity(intent);
                break;
            case R.id.tv_title_right:
                intent = new Intent(context,SelectCityActivity.class);
                intent.setAction(Tag);
                context.startActivity(intent);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusBody search) {
        // Only search results sent from SearchActivity for this screen are handled; other
        // EventBusBody posts are ignored.
        if (SearchActivity.Tag.equals(search.fromActivity)&&Tag.equals(search.name)){
            TLog.e("PickUpAddressActivity",":"+search.search);
            keyword = search.search;
            editSearch.setText(keyword);
            currPage = 1;
            getPickUpList();
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusPickUpAddress search) {
        TLog.e("PickUpAddressActivity",":"+search.pickUpCity);
        city_name = search.pickUpCity;
        SharedPreferenceUtil.saveStringData(context,"city_name_pick",city_name);
        tvRight.setText(city_name);
        currPage = 1;
        keyword = "";
        editSearch.setText(keyword);
        getPickUpList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取自提点列表
     */
    private void getPickUpList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cur_page", currPage);
            jsonObject.put("keyword",keyword);
            jsonObject.put("city_name",city_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TLog.e("getCitySupplier", "cur_page:" + currPage);
        // The blocking hud is shown only for a first-page load; the callbacks dismiss it under the
        // same page-1 check.
        if (currPage == 1) {
            loadingHud();
        }
        try {
            try {
                ShopHttpClient.postOnUi("http://shop.example/shopapi/index.php/Pickup/pickup_list", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        if (currPage == 1) {
                            hudDismiss();
                        }
                        showErrorMessage("请检查网络");
                        lvMainTeaListView.onRefreshComplete();
                        // On a first-page failure, old results from an earlier city or keyword are
                        // cleared rather than left on screen.
                        if (currPage == 1) {
                            list.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        // Undoes the early increment from pull-up. If loading page 3 fails,
                        // currPage returns to 2, so the next pull-up requests page 3 again.
                        if (currPage > 1) {
                            currPage--;
                        }
                    }

                    @Override
                    public void onResponse(String json) {
                        if (currPage == 1) {
                            hudDismiss();
                        }
                        lvMainTeaListView.onRefreshComplete();
                        TLog.e("getCitySupplier", "onResponse: " + json);
                        // The TypeReference keeps the generic element type, so data is parsed as a
                        // list of PickUpAddress objects rather than untyped JSON.
                        Result<ArrayList<PickUpAddress>> result = JSON.parseObject(json, new TypeReference<Result<ArrayList<PickUpAddress>>>() {
                        }.getType());
                        // Clearing happens before the code check, so a first page with a non-200
                        // code also leaves the list empty.
                        if (currPage == 1) {
                            list.clear();
                        }
                        if (result.code == 200) {
                            if (result.data != null) {
                                list.addAll(result.data);
                            }
                            // The empty view is attached only after a successful response, so the
                            // no-data message does not show while the first load is still pending.
                            mListView.setEmptyView(emptyView);
                            // Pull-up stays enabled only while the server reports more pages.
                            // Otherwise the list drops back to pull-down only, which stops further
                            // paging.
                            if(result.hasmore){
                                lvMainTeaListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }else{
                                lvMainTeaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                // The end-of-data toast appears only when paging ran out, not when
                                // the whole result fits on one page.
                                if(currPage>1){
                                    ToastUtils.show(context,"数据加载完毕！");
                                }
                            }
                        } else {
                            errorMsg(result);
                        }
                        // Runs on every response path, including errors, so the cleared or
                        // extended list is always redrawn.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }
    }
}
