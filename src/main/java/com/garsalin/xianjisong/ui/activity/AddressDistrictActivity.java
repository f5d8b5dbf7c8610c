/*
 * Shows the districts under a chosen city and completes the region picking chain. It takes the
 * province id, city id and accumulated region name from the intent, then loads the city's child
 * areas after a session-key check. The reply fills the list that the adapter reads. A tap either
 * posts the full selection over EventBus and closes the province and city pickers, when the TAG
 * extra names the add-address or gift-submit screen, or passes everything plus the district on to
 * the street picker.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.SelectAddress;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.SelectAddressAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/***********************************
 省市区选择
 **********************************/
public class AddressDistrictActivity extends BaseActivity {

    /**
     * Sent as fromActivity in the posted event, so subscribers can tell the selection came from
     * this screen.
     */
    public static final String Tag = AddressDistrictActivity.class.getSimpleName();

    private ListView listView;
    private SelectAddressAdatper adatper;

    /**
     * The adapter holds this same list; it is refilled in place and the adapter notified, so it
     * must not be replaced by a new list object.
     */
    private ArrayList<SelectAddress> arrayList = new ArrayList<SelectAddress>();
    private String region_id_province = "";
    private String region_id_city = "";
    /**
     * Ids and display name gathered by the earlier picker steps; they are copied from the intent
     * in initView and become null if an extra is absent.
     */
    private String region_name = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_select);
        setTitleText("选择地区");
        Intent intent = getIntent();
        region_id_province = intent.getStringExtra("regionIdProvince");
        region_id_city = intent.getStringExtra("regionIdCity");
        region_name = intent.getStringExtra("regionName");

        adatper = new SelectAddressAdatper(context, arrayList);
        listView = (ListView) findViewById(R.id.lv_select);
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (arrayList.size() > 0 && position >= 0) {
                    TLog.e("SelectAddressAdatper", "region_name:" + arrayList.get(position).region_name + "region_id:" + arrayList.get(position).region_id);
                    //表示添加地址跳转选择地区和结算中心跳转选择地区
                    if(AddAddressActivity.Tag.equals(getIntent().getStringExtra("TAG"))||SubmitGiftActivity.Tag.equals(getIntent().getStringExtra("TAG"))){
                        // Reached only when the TAG extra names one of those two screens. The
                        // event carries all three ids and the joined name: region_name "A" and a
                        // tapped "B" give "A B".
                        EventBusBody eventBusBody = new EventBusBody();
                        eventBusBody.fromActivity = Tag;
                        eventBusBody.provinceId = region_id_province;
                        eventBusBody.cityId = region_id_city;
                        eventBusBody.districtId = arrayList.get(position).region_id;
                        eventBusBody.address = region_name + " " + arrayList.get(position).region_name;
                        EventBus.getDefault().post(eventBusBody);

                        // AppManager is asked to finish the province and city pickers as well as
                        // this screen, so the whole chain closes once the choice is posted.
                        AppManager.getAppManager().finishActivity(AddressProvinceActivity.class);
                        AppManager.getAppManager().finishActivity(AddressCityActivity.class);
                        finishActivity();

                    }else {
                        // Any other caller continues to street level, handing on the three ids and
                        // the name extended with the district.
                        Intent intent = new Intent(context, AddressStreetActivity.class);
                        intent.putExtra("regionIdProvince", region_id_province);
                        intent.putExtra("regionIdCity", region_id_city);
                        intent.putExtra("regionIdDistrict", arrayList.get(position).region_id);
                        intent.putExtra("regionName", region_name + " " + arrayList.get(position).region_name);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        getAddressList();
    }

    /**
     * 获取所选城市下的区县
     */
    private void getAddressList() {
        // The session key only gates the request and is not sent. With no key the login screen
        // opens and no request is made, so the list stays empty.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // Children of the city are requested by its id; the province picker calls the same
                // endpoint with 0 for the top level.
                jsonObject.put("region_id", region_id_city);
                loadingHud();
                ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/User_address/select_area", jsonObject, new OkHttpCallBack(){
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        // Cleared before the code check, so a non-200 reply leaves an empty list
                        // rather than stale rows, while a network failure keeps whatever was
                        // shown.
                        arrayList.clear();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<ArrayList<SelectAddress>> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<ArrayList<SelectAddress>>>() {
                                }.getType());
                        if (result.code== 200) {
                            arrayList.addAll(result.data);
                        } else {
                            errorMsg(result);
                        }
                        adatper.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
