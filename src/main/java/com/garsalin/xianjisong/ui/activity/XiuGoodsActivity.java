/*
 * Lets a user file a repair request for one item of an order. The order, goods and product ids and
 * the bought quantity come from the launching intent; the user types a quantity and a description
 * and attaches photos through PhotoPickerActivity and PreviewPhotoActivity. photoList is shared
 * with PhotoShowAdapter and may hold the literal "add" as the grid's add-photo tile, which is
 * stripped before previewing, appending or uploading. The repair detail is fetched on start and on
 * each "Refurbish" event. Submitting posts a multipart form; on code 200 it broadcasts an
 * EventBusBody tagged with this class's simple name and closes the screen a second later.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.garsalin.xianjisong.http.Bean.BackServce;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.ui.adapter.BackListAdatper;
import com.garsalin.xianjisong.ui.adapter.PhotoShowAdapter;
import com.garsalin.xianjisong.ui.adapter.StringListAdatper;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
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

/**
 * 商品维修
 */
public class XiuGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for the photo picker, matched in onActivityResult.
     */
    private static final int ADD_PHOTO = 0x6E;
    /**
     * Request code for the photo preview, where photos can be removed; matched in
     * onActivityResult.
     */
    private static final int DEL_PHOTO = 0x77;
    /**
     * Put into fromActivity of the event posted after a successful submit.
     */
    public static final String Tag = XiuGoodsActivity.class.getSimpleName();
    /**
     * Intent extra key; its value must be a decimal string because initView parses it with
     * Integer.parseInt.
     */
    public static final String NUM = "goods_num";
    private TextView tvCommit, tvTuiHuo, fuhao, tvNum;
    private EditText etCommitContent;
    private ExpandGridView gvDiscussImg;
    private PhotoShowAdapter mAdapter;
    /**
     * Recomputed in photoSelect before each picker launch and passed as "max_num".
     */
    private int photoNum = 3;
    /**
     * Holds local image paths and possibly the "add" tile entry; the same list is given to
     * PhotoShowAdapter.
     */
    private List<String> photoList = new ArrayList<>();
    private String orderId = "";
    private String goodsId = "";
    private String productId = "";
    private ArrayList<BackServce> reasonList = new ArrayList<>();
    /**
     * The upper bound for the quantity dialog; it stays -1 only until initView parses NUM.
     */
    private int goods_number = -1;
    /**
     * The last quantity accepted in the dialog; commitGoods sends tvNum's text, not this field.
     */
    private int goods_number_back = 1;

    /**
     * The request in commitGoods sends the literal 3 as back_type, not this field.
     */
    public String type = "3";

    private BackListAdatper adapter0;
    private StringListAdatper adapter2;
    private double goodsPirce = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_xiu_goods);
        Intent intent = getIntent();
        setTitleText("商品维修");
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        orderId = intent.getStringExtra("orderId");
        goodsId = intent.getStringExtra("goods_id");
        productId = intent.getStringExtra("product_id");
        // A missing or non-numeric NUM extra makes parseInt throw a NumberFormatException here.
        goods_number = Integer.parseInt(intent.getStringExtra(NUM));

        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvTuiHuo = (TextView) findViewById(R.id.tv_tuihuo);


        fuhao = (TextView) findViewById(R.id.fuhao);
        tvNum = (TextView) findViewById(R.id.tv_tuihuo_num);

        etCommitContent = (EditText) findViewById(R.id.et_commit_content);
        gvDiscussImg = (ExpandGridView) findViewById(R.id.gv_discuss_img);
        // The adapter receives photoList itself, so later edits to the list are what it shows
        // after adjustDatas.
        mAdapter = new PhotoShowAdapter(this, photoList);
        gvDiscussImg.setAdapter(mAdapter);

        gvDiscussImg.setOnItemClickListener(this);
        tvCommit.setOnClickListener(this);

        findViewById(R.id.rl_select_1).setOnClickListener(this);
        findViewById(R.id.rl_select_5).setOnClickListener(this);

    }


    @Override
    protected void initData() {
        // Loads the repair detail as soon as the screen is set up.
        getReason();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the posting thread. The event this screen posts after submitting carries Tag,
     * not "Refurbish", so it does not trigger a reload here.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            getReason();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        sdWithCheck(new CheckSDListener() {
            @Override
            public void onFail() {

            }

            @Override
            public void openSD() {
                // Tapping the "add" tile opens the picker; tapping any real photo opens the
                // preview at that index.
                if ("add".equals(photoList.get(position))) {
                    photoSelect();
                } else {
                    photoPreview(position);
                }

            }
        });


    }

    /**
     * 相册选择
     */
    private void photoSelect() {

        // This works out to 4 minus the adapter count: a count of 1 gives 3, and a count of 3
        // gives 1.
        photoNum = 6 - (mAdapter.getCount() - 1) - 3;

        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", photoNum);
        startActivityForResult(intent, ADD_PHOTO);
    }


    /**
     * 相册预览
     */
    private void photoPreview(int position) {
        // Removes the "add" tile first, so the preview only receives real photo paths.
        delAddLogo();

        Intent intent = new Intent(context, PreviewPhotoActivity.class);
        // photoList is created as an ArrayList, which is Serializable, so the cast holds.
        intent.putExtra("photoList", (Serializable) photoList);
        intent.putExtra("currentPosition", position);
        intent.putExtra("previewMode", 120);
        startActivityForResult(intent, DEL_PHOTO);
        overridePendingTransition(R.anim.scale_preview_photo_in, R.anim.alpha_none_anim_out);

    }

    /**
     * 删除添加按钮
     */
    private void delAddLogo() {

        // The list must not be empty, or get(-1) throws. Only a trailing "add" entry is removed;
        // every other list is left unchanged.
        int lastPos = photoList.size() - 1;
        if ("add".equals(photoList.get(lastPos))) {
            photoList.remove(lastPos);
        }
    }

    @Override
    public void back(View v) {
        // Closes through AppManager by simple class name instead of calling finish directly.
        AppManager.getAppManager().finishActivity(XiuGoodsActivity.class.getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(XiuGoodsActivity.class.getSimpleName());
        }
        // Returns true for every key, so no key event reaches the default handling; only BACK
        // closes the screen.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_PHOTO) {
            if (resultCode == RESULT_OK) {

                // Paths chosen in the picker, appended after the "add" tile is removed so real
                // photos stay ahead of any new tile.
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");

                delAddLogo();
                photoList.addAll(result);
                mAdapter.adjustDatas(photoList);

            }
        } else if (requestCode == DEL_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The preview returns the paths that remain in "restList", which replace the whole
                // list.
                photoList.clear();
                List<String> delRestList = (List<String>) data.getSerializableExtra("restList");
                photoList.addAll(delRestList);
                mAdapter.adjustDatas(photoList);
            }
        }
    }


    /**
     * Builds and posts a multipart repair request. Session key, ids, back_type 3, the quantity
     * text and the description go in as form fields, and every non-"add" path is attached as a
     * file under "back_image".
     */
    private void commitGoods() {

        String content = etCommitContent.getText().toString();


        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {

            List<File> fileList = new ArrayList<>();
            for (String path : photoList) {
                // The "add" tile entry is not a file and is never uploaded.
                if (!"add".equals(path)) {
                    File file = new File(path);
                    fileList.add(file);
                    TLog.e("fileUp", "fileUp " + file.getName());
                }
            }

            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("key", userKey);
                jsonObject.put("order_id", orderId);
                jsonObject.put("back_goods_id", goodsId);
                jsonObject.put("back_product_id", productId);
                jsonObject.put("back_reason_option", "");
                jsonObject.put("back_type", 3);
                jsonObject.put("back_num", tvNum.getText().toString());
                jsonObject.put("back_reason", content);
                // This counts only real files; for example, two photos plus the "add" tile gives
                // "2".
                jsonObject.put("image_num", String.valueOf(fileList.size()));

                // the session key is kept out of the log
                JSONObject logObject = new JSONObject(jsonObject.toString());
                // The copy is made by re-parsing the string, so removing the key here leaves it in
                // the request body.
                logObject.remove("key");
                TLog.e("jsonString", "请求:" + logObject.toString());

                loadingHud();

                String path = "https://shop.example/shopapi/index.php/back/back_goods_add";
                ShopHttpClient.postFormDataOnUi(path, jsonObject, "back_image", fileList, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException ex) {
                        hudDismiss();
                        showErrorMessage("请检查网络");
                        TLog.e("fileUp", "fileUp failure ApiException:" + ex.toString());
                        TLog.e("fileUp", "fileUp failure request:" + request.toString());
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        hudDismiss();
                        TLog.e("photoCommit", jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());

                        // 200 is the only code treated as success; any other code goes to
                        // errorMsg.
                        if (200 == result.code) {

                            // Posts an event with a null order, tagged with this class's Tag, so
                            // that other subscribers can update order state.
                            refreshOrderState(null);

                            // Photo cache is cleared only after the server accepts the request.
                            Utils.clearPhotoCache();
                            showSuccessMessage(result.msg);


                            // Closes 1000 ms later, so the success message shows for a second
                            // before the screen goes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hudDismiss();
                                    AppManager.getAppManager().finishActivity(XiuGoodsActivity.class.getSimpleName());
                                }
                            }, 1000);

                        } else {
                            errorMsg(result);
                        }

                    }
                });

            } catch (IOException e) {
                // Failures before the request is sent are only printed; no message is shown.
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the order and this class's Tag in an EventBusBody and posts it on the default bus.
     */
    private void refreshOrderState(Order order) {
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = Tag;
        eventBusBody.order = order;
        EventBus.getDefault().post(eventBusBody);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                commitGoods();
                break;
            // rl_select_1 also uses this listener but has no case here, so its clicks do nothing.
            case R.id.rl_select_5:
                showEditDialog(context, tvNum, "请输入退货数量");
                break;
        }
    }

    /**
     * Pre-fills the dialog with the target view's current text. On confirm, the value is clamped
     * to the range 1 to goods_number before being written back.
     */
    public void showEditDialog(Context context, final TextView editText, String dialogTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_edit_num, null);

        final TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(dialogTitle);
        final EditText editText1 = (EditText) v.findViewById(R.id.et_dialog_edit);

        // Emoji input is blocked in the dialog field by DialogUtils' filters.
        editText1.setFilters(DialogUtils.emojiFilters);

        String text = editText.getText().toString();
        editText1.setText(text);
        builder.setView(v);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText1.getText().toString();
                // An empty entry leaves the target text and goods_number_back unchanged.
                if (!TextUtils.isEmpty(text)) {
                    // For example, with goods_number 5: entering 8 writes "5", entering 0 writes
                    // "1", and entering 3 writes "3".
                    if (Integer.parseInt(text) > goods_number) {
                        editText.setText("" + goods_number);
                    } else if (Integer.parseInt(text) < 1) {
                        editText.setText("1");
                    } else {
                        editText.setText(text);
                    }

                    // Read back from the clamped text, so the stored value always matches what is
                    // displayed.
                    goods_number_back = Integer.parseInt(editText.getText().toString());

                    TLog.e("goods_number_back", "goods_number_back:" + goods_number_back);
                }
            }
        });
        builder.setNegativeButton("取消", null);

        // Not cancelable, so a tap outside or BACK cannot close it; only the two buttons can.
        builder.setCancelable(false).show();
    }


    /**
     * Fetches the repair detail for this order and goods. Only the response code is checked, and a
     * non-200 code is reported through errorMsg.
     */
    private void getReason() {

        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {

            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("order_id", orderId);
                jsonObject.put("goods_id", goodsId);
                jsonObject.put("product_id", productId);
                loadingHud();
                String path = "https://shop.example/shopapi/index.php/back/back_repair_detail";
                ShopHttpClient.getOnUi(path, jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException ex) {
                        TLog.e("VersonInfo", "onFailure " + ex.toString());
                        // Unlike a failed submit, a failed fetch only hides the hud and shows no
                        // message.
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        Result<Back> result = JSON.parseObject(jsonString, new TypeReference<Result<Back>>() {
                        }.getType());

                        if (result.code != 200) {
                            errorMsg(result);
                        }
                    }
                });

            } catch (Exception e) {
                // JSON or request-start errors are only printed.
                e.printStackTrace();
            }

        }


    }

}
