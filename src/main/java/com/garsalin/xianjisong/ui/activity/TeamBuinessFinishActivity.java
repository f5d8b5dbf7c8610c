/*
 * Shows the logged-in user's completed business centres in a ListView. getDate sends the session
 * key to the list endpoint, and on a 200 code it replaces the contents of the list the adapter
 * already holds, then notifies the adapter. The same fetch runs at startup and again whenever an
 * EventBusBody with fromActivity "Refurbish" arrives, so other screens can ask for a reload
 * without a reference to this one.
 */
package com.garsalin.xianjisong.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.TeamBuinessFinish;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.TeamFinishAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamBuinessFinishActivity extends BaseActivity{
    private ListView pullToRefreshListView;
    /**
     * The adapter keeps this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<TeamBuinessFinish> arrayList = new ArrayList<>();
    private TeamFinishAdapter adapter;

    @Override
    protected void initView() {
        // Registered before the layout is set; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_team_finish);
        setTitleText("已完成商务中心");
        pullToRefreshListView = (ListView) findViewById(R.id.lv_business);
        adapter = new TeamFinishAdapter(context, arrayList);
        pullToRefreshListView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        getDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // Any EventBusBody tagged "Refurbish" reloads the list; all other tags are ignored.
        if (event.fromActivity.equals("Refurbish")) {
            getDate();
        }
    }
    private void getDate() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // With no session key the user sees an error, the loading indicator is dismissed after one
        // second, and the login screen opens.
        if (TextUtils.isEmpty(userKey)) {
            showErrorMessage("登录过期");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hudDismiss();
                }
            }, 1000L);
            startNewActivity(UserLoginActivity.class);
        } else {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("key", userKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_team/business_finish", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);

                        // The anonymous TypeReference subclass keeps the generic type, so fastjson
                        // can build TeamBuinessFinish items inside Result.data.
                        Result<ArrayList<TeamBuinessFinish>> result = JSON.parseObject(jsonString, new TypeReference<
                                Result<ArrayList<TeamBuinessFinish>>>() {
                        }.getType());
                        // On any other code the previous rows stay unchanged and errorMsg reports
                        // the result.
                        if (result.code == 200) {
                            arrayList.clear();
                            arrayList.addAll(result.data);

                        } else {
                            errorMsg(result);
                        }
                        // Runs in both branches; after a failed load it just redraws the unchanged
                        // list.
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
