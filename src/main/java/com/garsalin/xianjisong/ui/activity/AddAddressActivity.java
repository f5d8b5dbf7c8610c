/*
 * Runs an Android form for adding or editing a delivery address. initView fills the fields from an
 * optional Address extra and sets the title by whether an address id was passed. Taps on the
 * region rows open picker screens, whose EventBus events write the province, city, district and
 * street ids back into this class's fields. Saving checks the form, then posts JSON to the insert
 * endpoint when there is no address id or to the update endpoint otherwise. On code 200 it posts
 * an EventBusBody tagged with this class and finishes; EventBus registration runs from initView
 * until onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Address;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.SelectAddress;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class  AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText edName, edPhone, edAddress2;
    private TextView tvAddress,tvAddress1, tvMoren;
    public static final String ADDRESS_ID = "addressId";
    /**
     * Null or empty means add mode; a non-empty value selects update mode and is sent as
     * address_id. getStringExtra may return null here, which TextUtils.isEmpty treats as empty.
     */
    private String address_id =  "";
    public static final String REGION_NAME = "regionName";
    public static final String REGION_ID_P = "regionIdProvince";
    public static final String REGION_ID_C = "regionIdCity";
    public static final String REGION_ID_D = "regionIdDistrict";
    /**
     * Region ids stay empty until a picker event or the Address extra sets them; province, city
     * and district are required to save, while the street id may stay empty and is still sent as
     * township.
     */
    private String region_id_province = "";
    private String region_id_city = "";
    private String region_id_district = "";
    private String region_id_street = "";
    private ImageView imgCheck;
    /**
     * Holds only 0 or 1, toggled by rl_check and sent as is_default.
     */
    private int isSelected = 0;
    public static final String ADDRESS ="address";
    /**
     * Sent to the pickers as the "TAG" extra and set as fromActivity on the event posted after a
     * successful save, so subscribers can tell the event's source.
     */
    public static final String Tag = AddAddressActivity.class.getSimpleName();
    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_address);
        Intent intent = getIntent();
        address_id = intent.getStringExtra(ADDRESS_ID);
        if(TextUtils.isEmpty(address_id)) {
            setTitleText("添加新地址");
        }else{
            setTitleText("更改收货地址");
        }
        // Registration must happen before a picker opens, or the region events would be missed;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);

        edName = (EditText) findViewById(R.id.ed_name);
        edPhone = (EditText) findViewById(R.id.ed_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress1 = (TextView) findViewById(R.id.tv_address1);
        edAddress2= (EditText) findViewById(R.id.ed_address2);
        imgCheck = (ImageView) findViewById(R.id.img_check);
        tvMoren = (TextView) findViewById(R.id.tv_moren);

        // Present only when editing. The street label falls back to the prompt text when
        // township_zh is empty, even if a township id was copied.
        Address address=(Address)intent.getSerializableExtra(ADDRESS);
        if(address != null){
            region_id_province = address.province;
            region_id_city = address.city;
            region_id_district = address.district;
            region_id_street = address.township;
            isSelected = address.is_default;
            edName.setText(address.consignee);
            edPhone.setText(address.mobile);
            tvAddress.setText(address.province_zh + " " + address.city_zh + " " + address.district_zh);
            tvAddress1.setText(TextUtils.isEmpty(address.township_zh)?"请选择街道":address.township_zh);
            edAddress2.setText(address.address);
        }
        // Brings the checkbox icon and label color in line with isSelected, which the Address
        // extra may have set to 1.
        if(isSelected == 0){
            imgCheck.setImageResource(R.drawable.check_no_1);
            tvMoren.setTextColor(context.getResources().getColor(R.color.main_text));
        }else{
            imgCheck.setImageResource(R.drawable.check_true_1);
            tvMoren.setTextColor(context.getResources().getColor(R.color.green_1));
        }

        findViewById(R.id.rl_check).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_address1).setOnClickListener(this);
        findViewById(R.id.rl_bottom).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bottom:
                addAddress();
                break;
            case R.id.rl_address:
                Intent intent = new Intent(context, AddressProvinceActivity.class);
                intent.putExtra("TAG", Tag);
                startActivity(intent);
                break;
            case R.id.rl_address1:
                // The street picker lists streets of one district, so it stays closed until a
                // district id exists.
                if(TextUtils.isEmpty(region_id_district)){
                    showErrorMessage("请选择地区");
                    return;
                }
                Intent intent1 = new Intent(context, AddressStreetActivity.class);
                intent1.putExtra(REGION_ID_D, region_id_district);
                intent1.putExtra("TAG", Tag);
                startActivity(intent1);
                break;
            case R.id.rl_check:
                if(isSelected == 0){
                    isSelected = 1;
                    imgCheck.setImageResource(R.drawable.check_true_1);
                    tvMoren.setTextColor(context.getResources().getColor(R.color.green_1));
                }else{
                    isSelected = 0;
                    imgCheck.setImageResource(R.drawable.check_no_1);
                    tvMoren.setTextColor(context.getResources().getColor(R.color.main_text));
                }
                break;
        }
    }
    /**
     * Events from other sources match neither branch and change nothing.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event){
        if(event.fromActivity.equals(AddressDistrictActivity.Tag)){
            TLog.e("add", "provinceId:" + event.provinceId + "cityId:" + event.cityId + "districtId:" + event.districtId);
            TLog.e("add", "address:" + event.address);
            // A district pick replaces all three ids and clears the street id and label, since a
            // street chosen earlier may not belong to the new district.
            region_id_province = event.provinceId;
            region_id_city = event.cityId;
            region_id_district = event.districtId;
            tvAddress.setText(event.address);
            region_id_street = "";
            tvAddress1.setText(("请选择街道"));
        }else if(event.fromActivity.equals(AddressStreetActivity.Tag)){
            // A street pick changes only the street id and its label; the region ids stay as they
            // were.
            region_id_street = event.streetId;
            tvAddress1.setText(event.address);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private void addAddress(){
        // With no stored session key the login screen opens instead and nothing is checked or
        // sent.
        String userKey=  SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if(TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
            return;
        }
        if(TextUtils.isEmpty(edName.getText().toString())){
            showErrorMessage("请填写收货人姓名");
            return;
        }
        if(TextUtils.isEmpty(edPhone.getText().toString())){
            showErrorMessage("请填写收货人电话");
            return;
        }
        // Checks the stored ids rather than the label text, so typing cannot stand in for picking
        // a region.
        if(TextUtils.isEmpty(region_id_province) || TextUtils.isEmpty(region_id_city) || TextUtils.isEmpty(region_id_district)){
            showErrorMessage("请选择地址");
            return;
        }
        if(TextUtils.isEmpty(edAddress2.getText().toString())){
            showErrorMessage("请填写详细地址");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            // Only update requests carry address_id; inserts omit the key entirely.
            if(!TextUtils.isEmpty(address_id)) {
                jsonObject.put("address_id", address_id);
            }
            jsonObject.put("key", userKey);
            jsonObject.put("consignee", edName.getText().toString());
            jsonObject.put("mobile", edPhone.getText().toString());
            jsonObject.put("province", region_id_province);
            jsonObject.put("city", region_id_city);
            jsonObject.put("district", region_id_district);
            jsonObject.put("township", region_id_street);
            jsonObject.put("address", edAddress2.getText().toString());
            jsonObject.put("is_default", isSelected);
            // The loading indicator is dismissed in both callbacks below.
            loadingHud();
            // The endpoint follows the same address_id test as the title: empty goes to
            // address_insert, non-empty to address_update.
            ShopHttpClient.postOnUi(TextUtils.isEmpty(address_id)?"https://shop.example/shopapi/index.php/User_address/address_insert":"https://shop.example/shopapi/index.php/User_address/address_update", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // A failed request only logs and hides the loading indicator, leaving the form
                    // as it was so the user can retry.
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    // The body is parsed as a Result holding a list of SelectAddress, but only its
                    // code decides what happens next.
                    Result<ArrayList<SelectAddress>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<SelectAddress>>>() {
                    }.getType());
                    if (result.code == 200) {
                        EventBusBody eventBusBody = new EventBusBody();
                        eventBusBody.fromActivity = Tag;
                        // The event carries only fromActivity, so subscribers learn that a save
                        // succeeded but get no address data from it.
                        EventBus.getDefault().post(eventBusBody);
                        finishActivity();
                    }else{
                        errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
