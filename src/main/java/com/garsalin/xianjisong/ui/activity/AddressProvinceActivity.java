/*
 * Loads the top-level regions and starts the region picking chain. After a session-key check it
 * requests the area list with region_id 0 and fills the list that the adapter renders. A tap opens
 * the city picker with the chosen province's id and name. It also forwards the TAG extra this
 * screen was started with, so later steps can tell which screen began the chain.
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
import com.garsalin.xianjisong.base.BaseActivity;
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

import org.json.JSONObject;

/***********************************
 省市区选择
 **********************************/
public class AddressProvinceActivity extends BaseActivity {

    private ListView listView;
    private SelectAddressAdatper adatper;

    /**
     * The adapter holds this same list and it is refilled in place, so it must stay the same list
     * object.
     */
    private ArrayList<SelectAddress> arrayList = new ArrayList<SelectAddress>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_select);
        setTitleText("选择省份");
        adatper = new SelectAddressAdatper(context, arrayList);
        listView = (ListView) findViewById(R.id.lv_select);
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header offset applies here, so the tap position indexes arrayList directly.
                if (arrayList.size() > 0 && position >= 0) {
                    TLog.e("SelectAddressAdatper", "region_name:" + arrayList.get(position).region_name + "region_id:" + arrayList.get(position).region_id);
                    Intent intent = new Intent(context, AddressCityActivity.class);
                    // The caller TAG is passed on unchanged; the district picker later compares it
                    // to decide between posting the result and continuing to streets.
                    intent.putExtra("TAG",getIntent().getStringExtra("TAG"));
                    intent.putExtra("regionIdProvince", arrayList.get(position).region_id);
                    intent.putExtra("regionName", arrayList.get(position).region_name);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initData() {
        getAddressList();
    }

    /**
     * 获取省份列表
     */
    private void getAddressList() {
        // The key only gates the request; without it the login screen opens and the list stays
        // empty.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // 0 asks the area endpoint for the top level; the district picker calls the same
                // endpoint with a city id.
                jsonObject.put("region_id", 0);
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
                        // Cleared before the reply code is checked, so an error reply shows an
                        // empty list while a network failure keeps the previous rows.
                        arrayList.clear();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<ArrayList<SelectAddress>> result = JSON.parseObject(jsonString,
                                new TypeReference<Result<ArrayList<SelectAddress>>>() {
                                }.getType());
                        if (result.code==200) {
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
