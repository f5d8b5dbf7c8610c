/*
 * Shows a paged list of JiFenList records fetched from the server for the stored session key, with
 * a running total above the list. initView wires the views, the pull-to-refresh listener and the
 * EventBus registration; initData, every pull-down and every "Refurbish" event reset currPage to 1
 * and call getData, while a pull-up advances currPage first. getData sends the page request, and
 * its callback clears the shared list on page 1, appends the new records and refreshes the
 * adapter. The pull mode switches to BOTH only while the server reports more pages, so loading the
 * next page is offered only then. onDestroy unregisters from EventBus, pairing with the register
 * call in initView.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.JiFen;
import com.garsalin.xianjisong.http.Bean.JiFenList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.JiFenListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class JiFenActivity extends BaseActivity {

    private TextView tvTotal;
    private PullToRefreshListView lvJiFen;
    private JiFenListAdapter adapter;

    /**
     * Page number sent as cur_page, shared by every refresh path; page 1 is always treated as a
     * full reload, with the loading hud shown and the list cleared.
     */
    private int currPage = 1;

    private View emptyView;
    /**
     * The adapter is built on this exact list object and getData changes it in place before
     * notifyDataSetChanged, so it must be mutated rather than reassigned.
     */
    public ArrayList<JiFenList> list = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jifen);
        setTitleText("积分");
        // Paired with the unregister in onDestroy; without that, the bus would keep delivering
        // events to, and holding, a destroyed activity.
        EventBus.getDefault().register(this);
        titleRightClick("规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiFenActivity.this.context, ShouYiRuleProtocolActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.rl_jifen_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiFenActivity.this.context, JiFenShopNewAcitvity.class);
                startActivity(intent);
            }
        });
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无积分记录");

        tvTotal = (TextView) findViewById(R.id.tv_total);
        lvJiFen = (PullToRefreshListView) findViewById(R.id.lv_jifen);

        adapter = new JiFenListAdapter(context, list);

        // OnRefreshListener2 gives separate callbacks for the two gestures, so pull-down maps to a
        // reload from page 1 and pull-up to the next page.
        lvJiFen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request is sent; onFailure lowers it again when above 1, so a
                // failed load-more retries the same page next time.
                currPage++;
                getData();
            }
        });
        // Starts with pull-down only; pull-up is enabled later, only after a response that reports
        // hasmore.
        lvJiFen.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        lvJiFen.setAdapter(adapter);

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
        // Only events whose fromActivity equals "Refurbish" trigger a reload; all other events are
        // ignored.
        if (event.fromActivity.equals("Refurbish")) {
            currPage = 1;
            getData();
        }
    }

    private void getData() {
        // With no stored sesskey, or an empty one, the login screen opens and no request is sent.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cur_page", currPage);
                jsonObject.put("per_page", 20);
                jsonObject.put("key", userKey);
                // The hud is shown only for the first page, and both callbacks dismiss it under
                // the same condition, so every show is matched by one dismiss.
                if (currPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Account/getPayPoints", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // Stops the pull-to-refresh animation even when the request fails.
                        lvJiFen.onRefreshComplete();
                        if (currPage == 1) {
                            hudDismiss();
                        }
                        showErrorMessage("请检查网络");
                        if (currPage > 1) {
                            currPage--;
                        }
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        lvJiFen.onRefreshComplete();
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);

                        // Page 1 replaces the list: after a pull-down, currPage is 1, so the old
                        // records are cleared before up to 20 new ones are appended; later pages
                        // only append.
                        if (currPage == 1) {
                            hudDismiss();
                            list.clear();
                        }

                        Result<JiFen> result = JSON.parseObject(jsonString, new TypeReference<Result<JiFen>>() {
                        }.getType());
                        // Only code 200 updates the total and the list; any other code goes to
                        // errorMsg, and the list keeps what it had, which is nothing on page 1
                        // because it was just cleared.
                        if (result.code == 200) {

                            tvTotal.setText(result.data.total);
                            list.addAll(result.data.list);
                            // The empty view is attached only after a successful response, so it
                            // cannot appear before the first data has arrived.
                            lvJiFen.setEmptyView(emptyView);

                        } else {
                            errorMsg(result);
                        }

                        // Checked whatever the code was; this alone decides whether pull-up is
                        // offered for the next page.
                        if (result.hasmore) {
                            lvJiFen.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lvJiFen.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        adapter.notifyDataSetChanged();

                    }
                });
            } catch (Exception e) {
                // Reached when building the request JSON throws; the failure is only printed, and
                // no request is sent.
                e.printStackTrace();
            }
        }
    }
}
