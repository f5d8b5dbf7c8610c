/*
 * Lets the user record how a returned order is being shipped back: it loads the carrier list from
 * the server, lets the user pick a carrier from a dialog, takes a tracking number typed in or
 * returned by the scan screen, and posts these with the back order id. The carrier records and
 * their display names sit in two lists kept at the same index, so a picked name can be mapped back
 * to its id at submit time. On success it posts an EventBusBody tagged with Tag and the back id,
 * then closes itself after one second.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Ship;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.StringListAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OrderBackDeliveryActivity extends BaseActivity implements View.OnClickListener {
    public static final String Tag = OrderBackDeliveryActivity.class.getSimpleName();

    private TextView tvCommit, tvTuihuo;
    private ImageView imgScan;
    private EditText edOrderNo, edOrderCotent;//快递单号，快递相关信息
    private RelativeLayout rlSelect1, rlSelect2;
    private AlertDialog alertDialog1;
    /**
     * Full carrier records from the server, index-aligned with shipList.
     */
    private ArrayList<Ship> shipArrayList = new ArrayList<>();
    /**
     * Display names only, at the same index as shipArrayList, and the list the picker dialog reads
     * from.
     */
    private ArrayList<String> shipList = new ArrayList<>();
    /**
     * Last tracking number returned by the scan screen.
     */
    private String codeStr = "";
    /**
     * Request code for the scan screen started from onClick.
     */
    private final static int REQUEST_STUDY = 6334;
    /**
     * Extra key under which the scan screen returns the tracking number.
     */
    public static final String Delivery = "Delivery";
    /**
     * Intent extra key for the back order id; the value is sent with the submit and carried in the
     * success event.
     */
    public static final String BACK_ID = "backid";
    private String backID = "";


    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_back_delivery);
        setTitleText("填写物流信息");
        backID = getIntent().getStringExtra(BACK_ID);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        rlSelect1 = (RelativeLayout) findViewById(R.id.rl_select_1);
        tvTuihuo = (TextView) findViewById(R.id.tv_tuihuo);
        rlSelect2 = (RelativeLayout) findViewById(R.id.rl_select_2);
        imgScan = (ImageView) findViewById(R.id.img_scan);

        edOrderNo = (EditText) findViewById(R.id.tv_order_no);
        edOrderCotent = (EditText) findViewById(R.id.et_commit_content);
        // The dialog is built once, before any carriers are loaded; onClick only shows it once
        // shipList has entries.
        creatDialog1(context, "选择物流公司", tvTuihuo);
        rlSelect1.setOnClickListener(this);
        imgScan.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        try {
            loadingHud();
            // The carrier list needs no parameters; the progress hud is dismissed on both the
            // failure and the response path.
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/back/get_delivery_list", null, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<ArrayList<Ship>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<Ship>>>() {
                    }.getType());
                    // Both lists are cleared first because getData can run again from onClick, and
                    // appending would otherwise duplicate every carrier.
                    if (result.code == 200) {
                        shipList.clear();
                        shipArrayList.clear();
                        shipArrayList.addAll(result.data);
                        // For data [{name A, id 1}, {name B, id 2}], shipList becomes [A, B], so
                        // dialog position 1 is B and maps to id 2.
                        for (int i = 0; i < shipArrayList.size(); i++) {
                            shipList.add(shipArrayList.get(i).shipping_name);
                        }
                    } else {
                        errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            // Errors raised while issuing the request are only printed; the hud shown above stays
            // up in that case.
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: a stored session key, a chosen carrier, a non-empty tracking number, and
     * only then posts; each failed check shows its message and stops.
     */
    private void commite() {
        String userKey = SharedPreferenceUtil.getStringData(this, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            showErrorMessage("请登录");
        } else {
            String shipping = tvTuihuo.getText().toString();
            String shipping_id = "";
            // The label still holding its placeholder text means no carrier was picked, so this
            // check depends on the layout's initial text matching this string exactly.
            if (shipping.equals("请选择物流公司")) {
                showErrorMessage("请选择物流公司");
            } else {
                // Maps the chosen name back to its id by linear search; if two carriers share a
                // name, the last one wins, and with no match the id stays an empty string.
                for (int i = 0; i < shipArrayList.size(); i++) {
                    if (shipArrayList.get(i).shipping_name.equals(shipping)) {
                        shipping_id = shipArrayList.get(i).shipping_id;
                    }
                }
                String invoice_no = edOrderNo.getText().toString();
                if (TextUtils.isEmpty(invoice_no)) {
                    showErrorMessage("请填写快递单号");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", userKey);//用户key
                        jsonObject.put("back_id", backID);
                        jsonObject.put("shipping_id", shipping_id);
                        jsonObject.put("invoice_no", invoice_no);
                        // The free-text note is optional and is sent even when empty.
                        jsonObject.put("message", edOrderCotent.getText().toString());
                        loadingHud();
                        ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/back/back_delivery_add", jsonObject, new OkHttpCallBack() {
                            @Override
                            public void onFailure(Request request, ApiException e) {
                                TLog.e("VersonInfo", "onFailure " + e.toString());
                                hudDismiss();
                            }

                            @Override
                            public void onResponse(String jsonString) {
                                hudDismiss();
                                TLog.e("VersonInfo", "onResponse " + jsonString);
                                Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                                }.getType());
                                // On success, the list screen is told through EventBus before this
                                // screen closes, so its row is updated without a reload.
                                if (result.code == 200) {
                                    showSuccessMessage(result.msg);
                                    EventBusBody eventBusBody = new EventBusBody();
                                    // The list screen matches on this tag to know the event came
                                    // from here.
                                    eventBusBody.fromActivity = Tag;
                                    eventBusBody.id = backID;
                                    EventBus.getDefault().post(eventBusBody);
                                    // The one-second delay keeps the success message visible
                                    // before the activity finishes.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            hudDismiss();
                                            finishActivity();
                                        }
                                    }, 1000);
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
        }
    }

    /**
     * Builds a list dialog over shipList; picking a row writes that name into showText, which
     * commite later reads back to look up the carrier id.
     */
    public void creatDialog1(Context context, String title, final TextView showText) {
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_dialog_list_view, null);
        ListView listView1 = (ListView) view.findViewById(R.id.lv_dialog_list);
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_list_title);
        textView.setText(title);
        StringListAdatper adapter1 = new StringListAdatper(context, shipList);
        listView1.setAdapter(adapter1);
        builder1.setView(view);
        // Null text and listeners leave the dialog with no buttons, so it closes only by picking a
        // row or by dismissal.
        builder1.setPositiveButton(null,
                null);
        builder1.setNegativeButton(null,
                null);

        alertDialog1 = builder1.create();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Position indexes shipList directly, so it must be the same list the adapter
                // shows.
                showText.setText(shipList.get(position));
                alertDialog1.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                commite();
                break;
            case R.id.rl_select_1:
                // With no carriers yet, because the first load failed or has not returned, it
                // retries the load instead of showing an empty dialog.
                if (shipList.size() > 0) {
                    alertDialog1.show();
                } else {
                    getData();
                }
                break;
            case R.id.img_scan:

                Intent intent = new Intent(context, QRCodeScanActivity.class);
                // The caller's Tag is passed so the scan screen can tell who started it.
                intent.putExtra("tag", Tag);
                startActivityForResult(intent, REQUEST_STUDY);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled; a cancelled scan leaves the typed tracking number
        // untouched.
        if (resultCode == RESULT_OK) {
            codeStr = data.getStringExtra(Delivery);
            // An empty or missing extra counts as a failed scan and does not overwrite the field.
            if (TextUtils.isEmpty(codeStr)) {
                showErrorMessage("快递单号获取失败！");
            } else {
                edOrderNo.setText(codeStr);
            }
        }
    }
}
