/*
 * Lists the user's saved shipping addresses and lets them set a default, delete one, add one, or
 * pick one when the isFromJieSuan extra is true. Every request first reads the session key from
 * shared preferences and opens login if it is missing. Otherwise it calls an address endpoint, and
 * the reply updates the list that the adapter renders. The screen registers with EventBus in
 * initView and unregisters in onDestroy. In between, events from the add-address screen or with
 * the "Refurbish" origin reload the list. Picking an address posts two events and closes the
 * screen.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.DialogInterface;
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
import com.garsalin.xianjisong.http.Bean.Address;
import com.garsalin.xianjisong.http.Bean.EventBusAdress;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.AddressListAdatper;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/***********************************
 地址列表
 **********************************/
public class AddressListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as fromActivity in the events this screen posts, so receivers can tell where an address
     * choice came from.
     */
    public static final String Tag = AddressListActivity.class.getSimpleName();

    private PullToRefreshListView lvPull;
    private AddressListAdatper addressListAdatper;

    private View emptyView;
    /**
     * Page number for the list request. When it is 1, a load shows the loading overlay and
     * replaces the list contents instead of appending to them.
     */
    private int curPage = 1;
    private ArrayList<Address> arrayList = new ArrayList<Address>();
    /**
     * Read from the intent extra; when false, tapping a row does nothing.
     */
    private boolean isFromJieSuan;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_list);
        findViewById(R.id.rl_bottom).setOnClickListener(this);
        //注册事件
        EventBus.getDefault().register(this);
        setTitleText("地址管理");
        isFromJieSuan=getIntent().getBooleanExtra("isFromJieSuan",false);
        lvPull = (PullToRefreshListView) findViewById(R.id.lv_tea_distance);
        // Pulling down resets to page 1 and reloads. The mode set below allows pulling from the
        // start only.
        lvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getAddressList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        //空白页...
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无收货地址");
        lvPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter's row buttons call back into these overrides, which keeps the confirmation
        // dialog and the network requests inside the activity.
        addressListAdatper = new AddressListAdatper(context, arrayList) {

            @Override
            public void delAddress(final Address address) {
                // The delete request is sent only from the positive button; the negative button
                // has no listener and sends nothing.
                DialogUtils.getAlertDialog(context, "是否删除该地址？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delSelected(address);
                    }
                }).setNegativeButton("不删除", null).show();
            }

            @Override
            public void setSelect(Address address, int position) {
                setSelected(address, position);
            }
        };
        lvPull.setAdapter(addressListAdatper);
        lvPull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List view positions run one ahead of arrayList, so position 1 is index 0 and
                // position 0 is ignored. This path only acts when the isFromJieSuan extra was
                // true.
                if(arrayList.size()>0&&isFromJieSuan&&position>0) {
                    //用于选中地址后返回
                    EventBusBody eventBusBody = new EventBusBody();
                    eventBusBody.fromActivity = Tag;
                    eventBusBody.addressId = arrayList.get(position - 1).address_id;
                    EventBus.getDefault().post(eventBusBody);
                    // Two events go out before the screen finishes: one carrying just the address
                    // id, the other the whole Address object, both tagged with this screen.
                    EventBusAdress eventBusBodyAddreess = new EventBusAdress();
                    eventBusBodyAddreess.fromActivity = Tag;
                    eventBusBodyAddreess.address = arrayList.get(position - 1);    //位置
                    EventBus.getDefault().post(eventBusBodyAddreess);
                    finishActivity();
                }
            }
        });
    }

    @Override
    protected void initData() {
        getAddressList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; without it the bus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // A post from the add-address screen reloads without touching curPage; "Refurbish" also
        // resets to page 1 first.
        if (event.fromActivity.equals(AddAddressActivity.Tag)) {
            getAddressList();
        }
        else if (event.fromActivity.equals("Refurbish")) {
            curPage = 1;
            getAddressList();
        }
    }

    /**
     * 获取收货地址列表
     */
    private void getAddressList() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // Unlike the region pickers, the key itself is sent, identifying whose addresses
                // to return.
                jsonObject.put("key", userKey);
                if (curPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/User_address/address", jsonObject, new OkHttpCallBack(){
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        lvPull.onRefreshComplete();
                        if (curPage == 1) {
                            hudDismiss();
                        }
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        // The pull-to-refresh spinner is stopped on both outcomes, so a failed
                        // pull does not leave it spinning.
                        lvPull.onRefreshComplete();
                        if (curPage == 1) {
                            hudDismiss();
                            // On page 1 the old rows are dropped before the code check, so a
                            // non-200 reply empties the list.
                            arrayList.clear();
                        }
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<ArrayList<Address>> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<ArrayList<Address>>>() {
                                }.getType());
                        if (result.code==200) {
                            arrayList.addAll(result.data);
                            // The empty-state view is attached only after a successful reply, so
                            // the list uses it only from the first successful load on.
                            lvPull.setEmptyView(emptyView);
                        } else {
                            errorMsg(result);
                        }
                        addressListAdatper.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置默认地址
     */
    private void setSelected(final Address address, final int position) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                // The default is set by address id; the list is only updated after the server
                // replies with code 200.
                jsonObject.put("address_id", address.address_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/User_address/address_default", jsonObject, new OkHttpCallBack(){
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<Integer>>() {
                                }.getType());
                        // The local flags are rewritten to match the server: the matching id gets
                        // 1 and every other row 0. For example, ids 5, 7, 9 with 7 chosen give
                        // flags 0, 1, 0.
                        if (result.code==200) {
                            if (arrayList.size() > 0) {
                                for (int i = 0; i < arrayList.size(); i++) {
                                    if (arrayList.get(i).address_id.equals(address.address_id)) {
                                        arrayList.get(i).is_default = 1;
                                    } else {
                                        arrayList.get(i).is_default = 0;
                                    }
                                }
                            }
                            addressListAdatper.notifyDataSetChanged();
                            showSuccessMessage(result.msg);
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

    /**
     * 删除地址
     */
    private void delSelected(final Address address) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("address_id", address.address_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/User_address/address_del", jsonObject, new OkHttpCallBack(){
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<Integer>>() {
                                }.getType());
                        // Rows whose id matches the deleted one are removed locally instead of
                        // reloading the whole list from the server.
                        if (result.code==200) {
                            if (arrayList.size() > 0) {
                                for (int i = 0; i < arrayList.size(); i++) {
                                    if (arrayList.get(i).address_id.equals(address.address_id)) {
                                        arrayList.remove(i);
                                    }
                                }
                            }
                            addressListAdatper.notifyDataSetChanged();
                            showSuccessMessage(result.msg);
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

    @Override
    public void onClick(View v) {
        // Only the bottom bar uses this listener. It opens the add-address screen, and the list
        // refreshes when an event tagged with that screen's Tag reaches onEventMainThread.
        switch (v.getId()) {
            case R.id.rl_bottom:
                Intent intent = new Intent(context, AddAddressActivity.class);
                startActivity(intent);
                break;
        }
    }
}
