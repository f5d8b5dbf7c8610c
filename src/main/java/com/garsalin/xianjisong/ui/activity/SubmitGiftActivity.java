/*
 * Lets the user claim a gift, whose id arrives as the GIFT_ID intent extra, by entering a
 * consignee, a phone number, a region chain (province, city and district, then street) and a
 * detailed address, then posting them to the gift claim endpoint. Region choices arrive later as
 * EventBus events, either from the picker screens started here or as a whole saved address picked
 * from the address list. The event handlers store the numeric region ids in fields that addAddress
 * reads when it builds the request, so the screen must stay registered from initView until
 * onDestroy. On a 200 code it broadcasts an EventBusGift and closes after one second.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Address;
import com.garsalin.xianjisong.http.Bean.EventBusAdress;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.EventBusGift;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitGiftActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parsed from the string extra in initView; sent as gift_id in the claim request.
     */
    private int gift_id;

    /**
     * Extra key under which the chosen district id is handed to the street picker.
     */
    public static final String REGION_ID_D = "regionIdDistrict";
    /**
     * Sent as the TAG extra to the province and street pickers started from this screen.
     */
    public static final String Tag = SubmitGiftActivity.class.getSimpleName();
    private RelativeLayout mSubmitGift;
    private EditText edName, edPhone, edAddress2;
    private String address_id = "";
    private String region_id_province = "";
    private String region_id_city = "";
    /**
     * Must be non-empty before the street picker can be opened; only the district event sets it.
     */
    private String region_id_district = "";
    /**
     * Checked by addAddress, so clearing it forces a new street pick before submitting.
     */
    private String region_id_street = "";
    private String consignee = "";
    private String mobile,message;
    private EditText mMsg;
    private String addressText = "";

    private TextView tvAddress,tvAddress1,tvAddress2;

    /**
     * Integer copies of the region ids; the request sends these, not the string fields, and they
     * stay 0 until an event sets them.
     */
    private int province;
    private int city;
    private int district;
    private int township;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_submit_gift);
        setTitleText("领取礼物");
        // getStringExtra gives null when the extra is absent, and Integer.parseInt then throws
        // NumberFormatException, as it does for any non-numeric id.
        gift_id=Integer.parseInt(getIntent().getStringExtra("GIFT_ID"));

        // Without this registration the picker and address-list results never reach the subscriber
        // methods below; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        mSubmitGift = (RelativeLayout) findViewById(R.id.rl_bottom);
        mSubmitGift.setOnClickListener(this);
        edName = (EditText) findViewById(R.id.ed_name);
        edPhone = (EditText) findViewById(R.id.ed_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress1 = (TextView) findViewById(R.id.tv_address1);
        edAddress2 = (EditText) findViewById(R.id.ed_address2);
        tvAddress2=(TextView)findViewById(R.id.tv_exist_address);
        mMsg=(EditText)findViewById(R.id.ed_liuyan);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_address1).setOnClickListener(this);
        findViewById(R.id.rl_select_exist).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_bottom:
                addAddress();
                break;
            case R.id.rl_address:
                // The province picker flow ends with an EventBusBody whose fromActivity is
                // AddressDistrictActivity.Tag.
                intent = new Intent(context, AddressProvinceActivity.class);
                intent.putExtra("TAG", Tag);
                startActivity(intent);
                break;
            case R.id.rl_address1:
                // The street list depends on the district id. Picking a saved address does not set
                // region_id_district, so after that the street row still shows this error.
                if(TextUtils.isEmpty(region_id_district)){
                    showErrorMessage("请选择地区");
                    return;
                }
                intent = new Intent(context, AddressStreetActivity.class);
                intent.putExtra(REGION_ID_D, region_id_district);
                intent.putExtra("TAG", Tag);
                startActivity(intent);
                break;
            case R.id.rl_select_exist:
                intent = new Intent(context, AddressListActivity.class);
                // The chosen entry comes back as an EventBusAdress from AddressListActivity.
                intent.putExtra("isFromJieSuan", true);

                startActivity(intent);
                break;

        }

    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // District result: stores the three ids as strings and as ints, and resets the street,
        // because a street from the old district no longer fits.
        if (event.fromActivity.equals(AddressDistrictActivity.Tag)) {
            //选择的区
            TLog.e("add", "provinceId:" + event.provinceId + "cityId:" + event.cityId + "districtId:" + event.districtId);
            TLog.e("add", "address:" + event.address);
            region_id_province = event.provinceId;
            region_id_city = event.cityId;
            region_id_district = event.districtId;

            // Integer.parseInt throws on a non-numeric id, so the event ids must be plain numbers.
            province=Integer.parseInt(event.provinceId);
            city=Integer.parseInt(event.cityId);
            district=Integer.parseInt(event.districtId);

            // Takes a snapshot of the typed name and phone, but addAddress reads the EditTexts
            // directly when it submits.
            consignee = edName.getText().toString();
            mobile = edPhone.getText().toString();

            tvAddress.setText(event.address);

            // Pairs with the region_id_street check in addAddress. The label text alone would pass
            // the empty check, because it is set to a prompt here.
            region_id_street = "";
            tvAddress1.setText("请选择街道");

        } else if (event.fromActivity.equals(AddressStreetActivity.Tag)) {
            //选择的街道
            region_id_street = event.streetId;
            township=Integer.parseInt(event.streetId);
            tvAddress1.setText(event.address);
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusAdress event) {
        // Fills every field from one saved address, so a single pick satisfies all of the
        // addAddress checks.
        if (event.fromActivity.equals(AddressListActivity.Tag)) {
            Address address = event.address;
            consignee = address.consignee;
            province = Integer.parseInt(address.province);
            city = Integer.parseInt(address.city);
            district = Integer.parseInt(address.district);
            township = Integer.parseInt(address.township);
            // Sets the street id string so that the street check in addAddress passes without
            // opening the street picker.
            region_id_street = address.township;
            addressText = address.address;
            mobile=address.mobile;


            // The visible fields are filled because addAddress validates their text, not the
            // stored fields.
            edName.setText(address.consignee);
            edPhone.setText(address.mobile);
            tvAddress.setText(address.province_zh + " " + address.city_zh + " " + address.district_zh);
            tvAddress1.setText(address.township_zh);
            edAddress2.setText(address.address);


        }
    }

    private void addAddress() {
        // An empty session key sends the user to login, and nothing is submitted.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
            return;
        }
        if (TextUtils.isEmpty(edName.getText().toString())) {
            showErrorMessage("请填写收货人姓名");
            return;
        }
        if (TextUtils.isEmpty(edPhone.getText().toString())) {
            showErrorMessage("请填写收货人电话");
            return;
        }
        if (TextUtils.isEmpty(tvAddress.getText().toString())) {
            showErrorMessage("请选择地址");
            return;
        }
        // Both the label and the id are checked. After a district change the label holds prompt
        // text, so only the empty id blocks submission.
        if (TextUtils.isEmpty(tvAddress1.getText().toString()) || TextUtils.isEmpty(region_id_street)) {
            showErrorMessage("请选择街道");
            return;
        }
        if (TextUtils.isEmpty(edAddress2.getText().toString())) {
            showErrorMessage("请填写详细地址");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", userKey);
            jsonObject.put("gift_id", gift_id);
            jsonObject.put("consignee", edName.getText().toString());
            // Region values come from the int fields set by the event handlers, not from the
            // visible labels.
            jsonObject.put("province", province);
            jsonObject.put("city", city);
            jsonObject.put("mobile", edPhone.getText().toString());
            jsonObject.put("district", district);
            jsonObject.put("township", township);
            jsonObject.put("address", edAddress2.getText().toString());
            if (mMsg.getText().toString() != null) {
                jsonObject.put("message", mMsg.getText().toString());
            }

            // The loading indicator is dismissed in both callbacks; the exceptions caught below
            // leave it as is.
            loadingHud();
            ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/User_vip_gift/gift_buy", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    com.alibaba.fastjson.JSONObject jsb = JSON.parseObject(jsonString);
                    // fastjson getIntValue yields 0 when code is missing, which falls into the
                    // error branch.
                    int resultCode = jsb.getIntValue("code");
                    String resultMsg = jsb.getString("msg");
                    if (resultCode == 200) {
                        showSuccessMessage(resultMsg);
                        // Tells other subscribers that the gift has been claimed.
                        EventBusGift eventBusGift = new EventBusGift();
                        eventBusGift.setIsLing(true);
                        EventBus.getDefault().post(eventBusGift);
                        // The one-second delay leaves the success message on screen before the
                        // activity finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hudDismiss();
                                finishActivity();
                            }
                        }, 1000L);
                    } else {
                        showShortToast(resultMsg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
