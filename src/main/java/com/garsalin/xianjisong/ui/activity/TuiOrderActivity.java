/*
 * Shows the refund request screen for one order, whose id comes from the launching intent as
 * "orderId". On start it fetches refund info from the back_order_detail endpoint and shows the
 * amount either as points or as a yuan price. Photos can be picked or previewed through other
 * activities, and the text plus the photos are posted as multipart form data to back_order_add. A
 * successful submit broadcasts the returned order on EventBus and closes the screen after a
 * second. Both requests need the stored "sesskey"; without it the user is sent to the login screen
 * and nothing is sent.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Back;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.OrderDetail;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.ui.adapter.PhotoShowAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Upper bound passed to the picker as "max_num"; it is recomputed from the adapter count in
     * photoSelect before every pick.
     */
    private int photoNum = 3;//剩余可选图片数量
    /**
     * Request codes that tell picker results apart from preview results in onActivityResult.
     */
    private final static int ADD_PHOTO = 0x6e;
    private final static int DEL_PHOTO = 0x77;

    private EditText etCommitContent;//多行文字输入区
    private TextView tvCommit;//提交按钮
    private TextView tvMoney;//退款金额
    private TextView fuhao;//金额单位

    private TextView tvMoney1;
    /**
     * 照片展示列表
     */
    private ExpandGridView gvDiscussImg;
    private PhotoShowAdapter mAdapter;
    /**
     * Shared with mAdapter, which receives it in the constructor and again through adjustDatas
     * after each change. An entry equal to "add" marks the add tile rather than a file path, so it
     * is skipped on upload and stripped before a preview.
     */
    private List<String> photoList = new ArrayList<>();//图片赋值的List


    /**
     * Sent as fromActivity on this screen's broadcasts. The subscriber below reacts only to
     * "Refurbish", so this screen's own posts never re-trigger getReason.
     */
    public static final String Tag = TuiOrderActivity.class.getSimpleName();


    /**
     * Sent as order_id with both requests; it is replaced by the intent extra in initView.
     */
    private String orderId = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tuihuo_order);
        Intent intent = getIntent();
        //1.第一步把当前Activity注册到EventBus
        EventBus.getDefault().register(this);
        // Registration happens before any request is made and is paired with unregister in
        // onDestroy; without it onEventMainThread receives nothing.
        orderId = intent.getStringExtra("orderId");
        setTitleText("订单退款");
        tvCommit = (TextView)findViewById(R.id.tv_commit);
        fuhao = (TextView)findViewById(R.id.fuhao);
        tvMoney = (TextView)findViewById(R.id.tv_money);
        tvMoney1 = (TextView)findViewById(R.id.tv_money_1);
        etCommitContent = (EditText)findViewById(R.id.et_commit_content);
        gvDiscussImg = (ExpandGridView)findViewById(R.id.gv_discuss_img);
        // The adapter holds the same list instance, and changes to photoList are pushed to it
        // through adjustDatas.
        mAdapter = new PhotoShowAdapter(this, photoList);
        gvDiscussImg.setAdapter(mAdapter);
        gvDiscussImg.setOnItemClickListener(this);

        tvCommit.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        getReason();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The click is acted on only once sdWithCheck calls openSD, and a failure does nothing. A
        // tap on the add tile opens the picker; a tap on a photo opens the preview at that index.
        sdWithCheck(new CheckSDListener() {
            @Override
            public void openSD() {
                if ("add".equals(photoList.get(position))) {
                    photoSelect();
                } else {
                    photoPreview(position);
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void photoSelect() {
        // With an adapter count of 1 this gives 6 - 0 - 3 = 3; with 3 it gives 1; with 4 it gives
        // 0.
        photoNum = 6 - (mAdapter.getCount() - 1) - 3;
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", photoNum);
        startActivityForResult(intent, ADD_PHOTO);
    }

    private void photoPreview(int position) {
        //进入相册浏览
        delAddLogo();
        Intent intent = new Intent(context, PreviewPhotoActivity.class);
        intent.putExtra("photoList", (Serializable) photoList);
        intent.putExtra("currentPosition", position);
        intent.putExtra("previewMode", 120);
        startActivityForResult(intent, DEL_PHOTO);
        overridePendingTransition(R.anim.scale_preview_photo_in, R.anim.alpha_none_anim_out);
    }

    private void delAddLogo() {
        int lastPos = photoList.size() - 1;
        // Only the last entry is checked, so the add tile is expected to sit at the end of the
        // list.
        if ("add".equals(photoList.get(lastPos))) {
            photoList.remove(lastPos);
        }
    }

    @Override
    public void back(View v) {
        AppManager.getAppManager().finishActivity(TuiOrderActivity.class.getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns true for every key, so each key event counts as handled. Only back closes the
        // screen, and it does so through AppManager rather than the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(TuiOrderActivity.class.getSimpleName());

        }

        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                //获取选择照片的数据视图
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                // The add tile is dropped before appending, so the new paths follow the existing
                // photos instead of the tile.
                delAddLogo();//删除最后一个
                photoList.addAll(result);
                mAdapter.adjustDatas(photoList);
            }
        }else if(requestCode == DEL_PHOTO){
            if (resultCode == Activity.RESULT_OK) {
                //获取删减后的
                photoList.clear();
                List<String> delRestList = (List<String>) data.getSerializableExtra("restList");
                photoList. addAll(delRestList);
                mAdapter.adjustDatas(photoList);
            }
        }
    }

    /**
     * 提交订单
     */
    private void commitOrder() {
        String content = etCommitContent.getText().toString();
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if(TextUtils.isEmpty(userKey)){
            startNewActivity(UserLoginActivity.class);
        }else{
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key",userKey);
                jsonObject.put("order_id",orderId);
                jsonObject.put("back_reason",content);
                List<File> fileList = new ArrayList<>();
                // Builds the upload list from photoList minus the add tile. image_num is the size
                // of this filtered list; for example, two photos plus the tile give "2".
                for (String path : photoList) {
                    if (!"add".equals(path)) {
                        fileList.add(new File(path));
                    }
                }
                jsonObject.put("image_num", String.valueOf(fileList.size()));
                TLog.e("jsonString", "请求 order_id:" + orderId);
                loadingHud();
                // Text fields travel in jsonObject and the files under the form name "back_image".
                // Both callbacks dismiss the loading indicator started just above.
                ShopHttpClient.postFormDataOnUi("https://shop.example/shopapi/index.php/back/back_order_add", jsonObject, "back_image", fileList, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        hudDismiss();
                        showErrorMessage("请检查网络");
                        TLog.e("fileUp", "fileUp failure ApiException:" + e.toString());
                        TLog.e("fileUp", "fileUp failure request:" + request.toString());
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("photoCommit", jsonString);
                        Result<OrderDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>(){}.getType());
                        // On code 200 the order from the response is broadcast, and the screen
                        // closes after 1000 ms so the success message stays visible. Any other
                        // code goes to errorMsg.
                        if (200 == result.code) {
                            Order order = result.data.order_detail;
                            refreshOrderState(order);
                            showSuccessMessage(result.msg);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hudDismiss();
                                    AppManager.getAppManager().finishActivity(TuiOrderActivity.class.getSimpleName());
                                }
                            }, 1000);

                        } else {
                            errorMsg(result);
                        }
                    }
                });
            }  catch (IOException e) {
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshOrderState(Order order) {
        // Wraps the order in an EventBusBody tagged with this screen's simple class name, so
        // receivers can tell where the update came from.
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = Tag;
        eventBusBody.order = order;
        EventBus.getDefault().post(eventBusBody);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                commitOrder();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //4.第四步 在Activity结束过程中解除订阅注解
        EventBus.getDefault().unregister(this);

    }

    /**
     * 接收发送过来的数据
     */
    @Subscribe
    public void onEventMainThread(final EventBusBody event) {

        // Only events tagged "Refurbish" reload the refund info; all others are ignored, including
        // this screen's own. No threadMode is given, so EventBus calls this on the posting thread.
        if(event.fromActivity.equals("Refurbish")){
            getReason();
        }

    }

    /**
     * Loads refund info for orderId and fills the amount views. It is called from initData and
     * again on each "Refurbish" event.
     */
    private void getReason() {
        String userKey =  SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if(TextUtils.isEmpty(userKey)){
            startNewActivity(UserLoginActivity.class);
        }else{
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("order_id", orderId);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/back/back_order_detail", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();

                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        Result<Back> result = JSON.parseObject(jsonString, new TypeReference<Result<Back>>() {
                        }.getType());

                        if (result.code == 200) {
                            // is_exchange picks the unit: points with the integral value, or else
                            // the yuan sign with total_price. shipping_fee is shown in both cases
                            // as the excluded postage.
                            if(result.data.back_info.is_exchange){
                                fuhao.setText("积分");
                                tvMoney.setText(result.data.back_info.integral);
                            }else{
                                fuhao.setText("¥");
                                tvMoney.setText(result.data.back_info.total_price);
                            }
                            tvMoney1.setText("(退还至鲜币/V币中，不含发货邮费"+result.data.back_info.shipping_fee+"元)");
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
