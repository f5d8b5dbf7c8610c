/*
 * Shows the streets of one district, loaded from the server by the district id the caller passes
 * in, and hands the picked street back over EventBus. initView reads the province, city and
 * district ids and the region name from the intent and wires up the list. initData then fetches
 * the streets into the list the adapter shares. A tap posts an EventBusBody tagged with this
 * class's Tag; the caller's "TAG" extra decides what it carries and whether the earlier province,
 * city and district pickers close too, and this screen closes itself after the post.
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

public class AddressStreetActivity extends BaseActivity {

    public static final String Tag = AddressStreetActivity.class.getSimpleName();

    private ListView listView;

    private SelectAddressAdatper adatper;

    /**
     * Backs the adapter directly, so it is cleared and refilled in place and the adapter is told
     * of each change rather than given a new list.
     */
    private ArrayList<SelectAddress> arrayList = new ArrayList<>();

    private String region_id_province = "";

    private String region_id_city = "";

    private String region_id_district = "";

    private String region_name = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_select);
        setTitleText("选择街道");
        Intent intent = getIntent();
        // getStringExtra returns null when an extra is missing, so each of these four fields may
        // end up null instead of its empty default.
        region_id_province = intent.getStringExtra("regionIdProvince");
        region_id_city = intent.getStringExtra("regionIdCity");
        region_id_district = intent.getStringExtra("regionIdDistrict");
        region_name = intent.getStringExtra("regionName");

        adatper = new SelectAddressAdatper(context,arrayList);
        listView = ((ListView) findViewById(R.id.lv_select));
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps a tap from indexing into an empty list; position indexes
                // arrayList directly.
                if (arrayList.size() > 0) {
                    if (position >= 0) {
                        TLog.e("SelectAddressAdatper","region_name:" + arrayList.get(position).region_name + "region_id:" + arrayList.get(position).region_id);
                        //跳转到添加收货地址
                        if(AddAddressActivity.Tag.equals(getIntent().getStringExtra("TAG")) || SubmitGiftActivity.Tag.equals(getIntent().getStringExtra("TAG"))) {
                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = Tag;
                            eventBusBody.streetId = arrayList.get(position).region_id;
                            eventBusBody.address = arrayList.get(position).region_name;
                            EventBus.getDefault().post(eventBusBody);
                        } else {
                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = Tag;
                            eventBusBody.provinceId = region_id_province;
                            eventBusBody.cityId = region_id_city;
                            eventBusBody.districtId = region_id_district;
                            eventBusBody.streetId = arrayList.get(position).region_id;
                            // The posted address joins the passed region name and the street name
                            // with one space, e.g. region name "A District" and street "B Road"
                            // give "A District B Road".
                            eventBusBody.address = region_name
                                    + " "
                                    + arrayList.get(position).region_name;
                            EventBus.getDefault().post(eventBusBody);

                            // Closing the three earlier picker screens returns the user straight
                            // to whatever opened the chain once this screen finishes too.
                            AppManager.getAppManager().finishActivity(AddressProvinceActivity.class);
                            AppManager.getAppManager().finishActivity(AddressCityActivity.class);
                            AppManager.getAppManager().finishActivity(AddressDistrictActivity.class);
                        }

                        finishActivity();
                    }
                }
            }
        });

    }

    @Override
    protected void initData() {
        getAddressList();
    }

    private void getAddressList() {
        // The stored session key only decides whether to load: with none the login screen opens
        // and the list stays empty, and the request body carries just the district id.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("region_id", region_id_district);
                loadingHud();
                ShopHttpClient.getOnUi("https://api.shop.example/shopapi/index.php/User_address/select_area", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        // Clearing before the code check means a non-200 answer leaves the list
                        // empty, and the adapter is refreshed in both branches.
                        arrayList.clear();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<ArrayList<SelectAddress>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<SelectAddress>>>() {
                        }.getType());
                        if (result.code == 200) {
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
