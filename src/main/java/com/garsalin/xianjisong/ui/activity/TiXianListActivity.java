/*
 * Lists the user's withdrawal records page by page and opens the detail screen for a tapped
 * record. getData asks for page currPage with 20 records, using the stored session key. A page-1
 * response replaces the list, later pages append to it, and the server's hasmore flag turns
 * pull-up loading on or off. currPage is shared by the refresh listener, the event handler and the
 * callbacks, and is stepped back when a later page fails. The activity registers with EventBus in
 * initView and unregisters in onDestroy. It reloads on a "Refurbish" event and removes the row
 * whose id a TiXianDetailActivity cancellation reports.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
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
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.TianXianMx;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.TiXianListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class TiXianListActivity extends BaseActivity {

    private TiXianListAdapter adapter;
    private PullToRefreshListView lvJiFen;
    private View emptyView;
    /**
     * Page index starting at 1; it is raised before a load-more request and lowered again if that
     * request fails, so the next pull-up retries the same page.
     */
    private int currPage = 1;
    /**
     * The adapter gets this same list object, so rows are changed in place and then announced with
     * notifyDataSetChanged.
     */
    public ArrayList<TianXianMx> list = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tixian_mx);
        setTitleText("提现明细");
        // Registered here and unregistered in onDestroy, so events reach the activity only while
        // it exists.
        EventBus.getDefault().register(this);
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无提现记录");
        lvJiFen = (PullToRefreshListView) findViewById(R.id.lv_jifen);
        adapter = new TiXianListAdapter(context, list);
        lvJiFen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts from page 1, and the page-1 response then replaces the
                // whole list.
                currPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up requests the next page, e.g. currPage goes from 2 to 3 before getData
                // runs.
                currPage++;
                getData();
            }
        });
        // Only pull-down is enabled until a response reports hasmore.
        lvJiFen.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvJiFen.setAdapter(adapter);
        lvJiFen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                Intent intent = new Intent(context, TiXianDetailActivity.class);
                // Subtracting 1 maps list position 1 to index 0 in list.
                intent.putExtra(TiXianDetailActivity.TI_XIAN, list.get(position - 1));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        currPage = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // "Refurbish" asks for a full reload starting again from page 1.
        if (event.fromActivity.equals("Refurbish")) {
            currPage = 1;
            getData();
        } else if (event.fromActivity.equals(TiXianDetailActivity.Tag)) {
            // Removes the entry whose id equals the cancelled record's id and refreshes the
            // adapter.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(event.id)) {
                    list.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void getData() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // Without a session key the login screen opens and nothing is loaded.
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cur_page", currPage);
                jsonObject.put("per_page", 20);
                jsonObject.put("key", userKey);
                // The blocking indicator is shown only for the first page, while load-more relies
                // on the list's own refresh footer.
                if (currPage == 1) {
                    loadingHud();
                }
                String url = "https://shop.example/shopapi/index.php/Account/getWithdrawLog";
                ShopHttpClient.getOnUi(url, jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(final Request request, final ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // The refresh spinner is stopped in both callbacks, whatever the outcome.
                        lvJiFen.onRefreshComplete();
                        // A failed first page just hides the indicator, while a failed later page
                        // rolls currPage back, e.g. from 3 to 2.
                        if (currPage == 1) {
                            hudDismiss();
                        } else {
                            currPage--;
                        }
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        lvJiFen.onRefreshComplete();
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        // For page 1 the list is cleared before the result code is checked, so a
                        // non-200 first page leaves it empty.
                        if (currPage == 1) {
                            hudDismiss();
                            list.clear();
                        }
                        Result<ArrayList<TianXianMx>> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<ArrayList<TianXianMx>>>() {
                                }.getType());
                        // Rows are appended only on code 200, and the empty view is attached only
                        // after a successful load.
                        if (result.code == 200) {
                            list.addAll(result.data);
                            lvJiFen.setEmptyView(emptyView);
                        } else {
                            errorMsg(result);
                            // The guard keeps currPage at 1 or above when a page fails.
                            if (currPage > 1) {
                                currPage--;
                            }
                        }

                        // hasmore is read whatever the code, and true enables pull-up by switching
                        // to BOTH.
                        if (result.hasmore) {
                            lvJiFen.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lvJiFen.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The adapter is notified after every response, including one that only
                        // cleared the list.
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
