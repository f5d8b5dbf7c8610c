/*
 * Screen where a user files an after-sale request for an order or for one item in it: a refund, a
 * return or a repair, with optional photos, a written reason, a goods state and a return count.
 * initView reads the intent extras and fills the service list and goods-state list according to
 * backState. It then builds three list dialogs over those same lists. For backState "1" or "2"
 * with goods and product ids, it calls getReason to load reason options, goods states, the
 * quantity cap and the unit price. Photos pass through a picker and a preview activity and are
 * merged back in onActivityResult. Submitting goes to commitOrder for backState "0" and to
 * commitGoods otherwise; on code 200 either one posts an EventBusBody and closes the screen a
 * second later.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.garsalin.xianjisong.http.Bean.OrderDetail;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles two kinds of click: grid item clicks on photo tiles go to onItemClick, and the row
 * buttons registered in initView go to onClick.
 */
public class TuiHuoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
    /**
     *图片添加相关变量
     */
    private ExpandGridView gvDiscussImg;
    /**
     * Built over photoList itself, so each change to that list is pushed to the grid with
     * adjustDatas.
     */
    private PhotoShowAdapter mAdapter;
    private RelativeLayout rlZhuangTai;
    private RelativeLayout rlNum;
    private RelativeLayout rlTuiHuo;
    private LinearLayout rlJine;
    private LinearLayout llView;
    private TextView tvMoney;
    private TextView tvMoney1;
    private TextView tvNum;
    private TextView tvTuiHuo;
    /**
     * 几个dialog
     */
    private AlertDialog stateDialog;
    private AlertDialog yuanyinDialog;
    private AlertDialog reasonDialog;
    private EditText etCommitContent;

    /**
     * Request codes that onActivityResult uses to tell the picker result apart from the preview
     * result.
     */
    private static final int ADD_PHOTO = 0x6e;
    private static final int DEL_PHOTO = 0x77;
    /**
     * Recomputed in photoSelect before every pick, so the starting value is replaced before it is
     * sent.
     */
    private int photoNum = 3;
    /**
     * Photo file paths shown in the grid. An entry equal to "add" is treated as the add tile:
     * clicks on it open the picker, and it is stripped before preview and upload.
     */
    private List<String> photoList = new ArrayList<>();
    private TextView tvZhuangTai;
    private TextView tvYuanYin;
    /**
     * Service choices added in initView according to backState. The last one added becomes the
     * default type, and the list backs reasonDialog.
     */
    private ArrayList<BackServce> reasonList = new ArrayList<>();
    /**
     * Filled only by getReason. While it is empty, opening the state or reason selector retries
     * the load.
     */
    private ArrayList<String> back_reason_option = new ArrayList<>();
    /**
     * Holds one preset entry when backState is "0". For goods requests its contents are replaced
     * by getReason.
     */
    private ArrayList<String> goods_state = new ArrayList<>();
    public static final String Tag = TuiHuoActivity.class.getSimpleName();
    /**
     * Read from intent extras in initView. backState must be present and be "0", "1" or "2":
     * initView calls equals on it and indexes the last element of reasonList.
     */
    private String orderId = "";
    private String goodsId = "";
    private String productId = "";
    private String backState = "";
    public static final String BackState = "back_state";
    private StringListAdatper yuanyinAdapter;
    private StringListAdatper stateAdapter;
    private BackListAdatper reasonAdapter;
    /**
     * Values for EventBusBody.name that tell subscribers whether a whole order or a single goods
     * item was submitted.
     */
    public static final String ORDER = "ORDER";
    public static final String GOODS = "GOODS";
    /**
     * Id of the chosen service ("1", "3" or "4"). It drives setView and is sent as back_type by
     * commitGoods.
     */
    public String type = "";
    /**
     * Unit price from getReason. showEditDialog multiplies it by the return count to fill tvMoney.
     */
    private double goodsPirce = 0;
    /**
     * Upper bound for the return count, set by getReason. It is zero until then, so an entry of 5
     * is clamped to "0", while an entry of 0 becomes "1" because the upper check fails first.
     */
    private int goods_number;
    private PopupWindow mPop;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.activity_tuihuo);
        Intent intent = getIntent();
        backState = intent.getStringExtra(BackState);
        orderId = intent.getStringExtra("orderId");
        goodsId = intent.getStringExtra("goods_id");
        productId = intent.getStringExtra("product_id");

        gvDiscussImg = (ExpandGridView) findViewById(R.id.gv_discuss_img);
        rlZhuangTai =(RelativeLayout) findViewById(R.id.rl_zhuangtai);
        rlTuiHuo = (RelativeLayout) findViewById(R.id.rl_tuihuo);
        rlJine = (LinearLayout) findViewById(R.id.rl_jiee);
        llView = (LinearLayout) findViewById(R.id.ll_view);
        rlNum = (RelativeLayout)findViewById(R.id.rl_tuihuo_num);
        tvMoney = (TextView)findViewById(R.id.tv_money);
        tvMoney1 = (TextView)findViewById(R.id.tv_money_1);
        tvNum = (TextView)findViewById(R.id.tv_tuihuo_num);
        etCommitContent = (EditText)findViewById(R.id.et_commit_content);
        tvTuiHuo = (TextView)findViewById(R.id.tv_tuihuo);
        tvZhuangTai = (TextView)findViewById(R.id.tv_tuihuo_zhuangtai);
        tvYuanYin = (TextView)findViewById(R.id.tv_tuihuo_yuanyin);

        findViewById(R.id.rl_select_1).setOnClickListener(this);
        findViewById(R.id.rl_select_2).setOnClickListener(this);
        findViewById(R.id.rl_select_3).setOnClickListener(this);
        findViewById(R.id.rl_commite).setOnClickListener(this);
        findViewById(R.id.rl_select_5).setOnClickListener(this);

        mAdapter = new PhotoShowAdapter(this, photoList);
        gvDiscussImg.setAdapter(mAdapter);

        gvDiscussImg.setOnItemClickListener(this);
        // Three fixed service options; their ids become type and are sent as back_type.
        BackServce refundOnlyService = new BackServce();
        refundOnlyService.id = "1";
        refundOnlyService.content = "仅退款（或按比例退款）";
        BackServce returnGoodsService = new BackServce();
        returnGoodsService.id = "3";
        returnGoodsService.content = "退货";
        BackServce repairService = new BackServce();
        repairService.id = "4";
        repairService.content = "维修";
        // backState "0" allows only a refund on an item not received and hides the count row. "1"
        // allows refund or return, and "2" allows only repair; both show the count row and hide
        // llView until getReason succeeds.
        if (backState.equals("0")) {
            reasonList.add(refundOnlyService);
            goods_state.add("未收到货");
            rlNum.setVisibility(View.GONE);
            llView.setVisibility(View.VISIBLE);
        } else if (backState.equals("1")) {
            reasonList.add(refundOnlyService);
            reasonList.add(returnGoodsService);
            rlNum.setVisibility(View.VISIBLE);
            llView.setVisibility(View.GONE);
        } else if (backState.equals("2")) {
            reasonList.add(repairService);
            rlNum.setVisibility(View.VISIBLE);
            llView.setVisibility(View.GONE);
        }
        // The last option added is the default, so for backState "1" the list is ids "1" then "3"
        // and the initial type is "3".
        type = reasonList.get(reasonList.size() - 1).id;
        tvTuiHuo.setText(reasonList.get(reasonList.size() - 1).content);
        // setView resets the state and reason texts to placeholders, so the fixed state for
        // backState "0" is written after it.
        setView();
        if (backState.equals("0")) {
            tvZhuangTai.setText("未收到货");
        }
        // Dialogs are built after the lists are filled. Their adapters hold these same list
        // objects, so later in-place updates appear after notifyDataSetChanged.
        creatDialog0(context, "选择服务", tvTuiHuo);
        creatDialog1(context, "请选择货物状态", tvZhuangTai);
        creatDialog2(context, "请选择退货原因", tvYuanYin);
        // Only goods-level requests with both ids load reason options, goods states, count cap and
        // price from the server.
        if ((backState.equals("1")||backState.equals("2"))&&!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(productId))
            getReason();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The tile action runs inside sdWithCheck's openSD callback. If the check fails, onFail
        // does nothing and the tap is ignored.
        sdWithCheck(new CheckSDListener() {
            @Override
            public void openSD() {
                // The "add" tile opens the picker; any photo tile opens the preview at that
                // position.
                if ("add".equals(photoList.get(position))) {
                    //调整最大上传张数限制
                    photoSelect();
                } else {
                    //执行预览和删除
                    photoPreview(position);
                }

            }
            @Override
            public void onFail() {

            }
        });

    }

    private void photoSelect() {
        // Works out to 4 minus getCount(): a count of 1 allows 3 picks, and a count of 3 allows 1.
        photoNum = 6 - (mAdapter.getCount() - 1) - 3;
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", photoNum);
        startActivityForResult(intent, ADD_PHOTO);
    }

    private void photoPreview(int position) {
        // The add tile is removed so the preview receives only real photo paths.
        delAddLogo();
        Intent intent = new Intent(context, PreviewPhotoActivity.class);
        intent.putExtra("photoList", (Serializable) photoList);
        intent.putExtra("currentPosition", position);
        intent.putExtra("previewMode", 120);
        startActivityForResult(intent, DEL_PHOTO);
        overridePendingTransition(R.anim.scale_preview_photo_in, R.anim.alpha_none_anim_out);
    }

    private void delAddLogo() {
        // Assumes photoList has at least one entry; with an empty list the index is -1 and get
        // throws.
        int lastPos = photoList.size() - 1;
        if ("add".equals(photoList.get(lastPos))) {
            photoList.remove(lastPos);
        }
    }
    @Override
    public void back(View v){
        // Closes this screen through AppManager by its simple class name rather than calling
        // finish directly.
        AppManager.getAppManager().finishActivity(TuiHuoActivity.class.getSimpleName());
    }
    /**
     * 监听返回键--关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key events are consumed here, and only the back key
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(TuiHuoActivity.class.getSimpleName());
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a picker result, the add tile is dropped first, then the picked paths are appended
        // and handed to the adapter. data must be non-null when the result is OK.
        if (requestCode == ADD_PHOTO) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                delAddLogo();
                photoList.addAll(result);
                mAdapter.adjustDatas(photoList);
            }
        } else if (requestCode == DEL_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The preview returns the photos that were kept under "restList", and that list
                // replaces photoList entirely.
                photoList.clear();
                List<String> delRestList = (List<String>) data.getSerializableExtra("restList");
                photoList.addAll(delRestList);
                mAdapter.adjustDatas(photoList);
            }
        }
    }
    /**
     * 订单提交
     */
    private void commitOrder() {
        // Whole-order refund. Without a stored session key the user is sent to login instead, and
        // nothing is posted.
        String content = etCommitContent.getText().toString();
        String userKey = SharedPreferenceUtil.getStringData(context,"sesskey","");
        if(TextUtils.isEmpty(userKey)){

            startNewActivity(UserLoginActivity.class);

        }else {
            List<File> fileList = new ArrayList<>();
            // Only real paths become upload files; the add marker is skipped.
            for (String path : photoList) {
                if (!"add".equals(path)) {
                    File file = new File(path);
                    fileList.add(file);
                    TLog.e("fileUp", "fileUp " + file.getName());
                }
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order_id", orderId);
                jsonObject.put("back_reason", content);
                // image_num is sent as a string and matches the number of files attached under
                // "back_image".
                jsonObject.put("image_num", String.valueOf(fileList.size()));
                // The request is logged before the key is added, so the logged text holds no
                // session key.
                TLog.e("jsonString", "请求:" + jsonObject.toString());
                jsonObject.put("key", userKey);
                // The loading indicator shown here is dismissed at the start of both the failure
                // and the response callbacks.
                loadingHud();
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
                        // The reply is parsed as Result<OrderDetail>; only code 200 counts as
                        // success, and every other code goes to errorMsg.
                        Result<OrderDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>() {
                        }.getType());
                        if (200 == result.code) {
                            // The updated order from the reply is sent to subscribers with name
                            // ORDER so they can refresh it.
                            Order order = result.data.order_detail;
                            refreshOrderState(order,ORDER);
                            Utils.clearPhotoCache();
                            showSuccessMessage(result.msg);
                            // The one-second delay lets the success message show before the screen
                            // closes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hudDismiss();
                                    AppManager.getAppManager().finishActivity(TuiHuoActivity.class.getSimpleName());
                                }
                            }, 1000L);
                        } else {
                            errorMsg(result);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The type parameter shadows the field; onClick passes the field's current value.
     */
    private void commitGoods(String type) {
        String content = etCommitContent.getText().toString();
        String backReason = tvYuanYin.getText().toString();
        String userKey = SharedPreferenceUtil.getStringData(context,"sesskey","");
        if(TextUtils.isEmpty(userKey)){

            startNewActivity(UserLoginActivity.class);

        }else {
            // A reason is required only for a return (type "3"). The check compares against the
            // placeholder text that setView writes into tvYuanYin.
            if (backReason.equals("请选择退货原因")&&type.equals("3")) {
                showErrorMessage("请选择退货原因");
                return;
            }
            // Refund and repair requests send an empty back_reason_option, even if one was picked.
            if(!type.equals("3")){
                backReason="";
            }
            List<File> fileList = new ArrayList<>();
            for (String path : photoList) {
                if (!"add".equals(path)) {
                    File file = new File(path);
                    fileList.add(file);
                    TLog.e("fileUp", "fileUp " + file.getName());
                }
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order_id", orderId);
                jsonObject.put("back_goods_id", goodsId);
                jsonObject.put("back_reason_option", backReason);
                jsonObject.put("back_type", type);
                // back_num is whatever tvNum shows, which showEditDialog keeps within 1 and
                // goods_number.
                jsonObject.put("back_num", tvNum.getText().toString());
                jsonObject.put("back_reason", content);
                jsonObject.put("image_num", String.valueOf(fileList.size()));
                TLog.e("jsonString", "请求:" + jsonObject.toString());
                jsonObject.put("key", userKey);
                loadingHud();
                ShopHttpClient.postFormDataOnUi("https://shop.example/shopapi/index.php/back/back_goods_add", jsonObject, "back_image", fileList, new OkHttpCallBack() {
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
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (200 == result.code) {
                            // Goods submissions notify subscribers with name GOODS and no order
                            // object.
                            refreshOrderState(null, GOODS);
                            Utils.clearPhotoCache();
                            showSuccessMessage(result.msg);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hudDismiss();
                                    finishActivity();
                                }
                            }, 1000L);
                        } else {
                            errorMsg(result);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CipherException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新状态
     */
    private void refreshOrderState(Order order, String name) {
        // Posted on the default EventBus. fromActivity set to Tag tells subscribers which screen
        // sent it.
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = Tag;
        eventBusBody.order = order;
        eventBusBody.name = name;
        EventBus.getDefault().post(eventBusBody);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_commite:
                // backState "0" submits the whole order, and "1" or "2" submits a goods request
                // with the chosen type; any other value does nothing.
                if(backState.equals("0"))
                commitOrder();
                else if(backState.equals("1")||backState.equals("2"))
                commitGoods(type);
                break;
            case R.id.rl_select_1:
                // The adapter is notified before showing, so the dialog reflects the list's
                // current contents.
                reasonAdapter.notifyDataSetChanged();
                reasonDialog.show();
                break;
            case R.id.rl_select_2:
                stateAdapter.notifyDataSetChanged();
                stateDialog.show();
                // If the earlier load left the options empty, it is retried here. The dialog
                // already open is refreshed when the response notifies the adapters.
                if (back_reason_option.size()<1&&(backState.equals("1")||backState.equals("2"))&&!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(productId))
                    getReason();
                break;
            case R.id.rl_select_3:
                yuanyinAdapter.notifyDataSetChanged();
                yuanyinDialog.show();
                if (back_reason_option.size()<1&&(backState.equals("1")||backState.equals("2"))&&!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(productId))
                    getReason();
                break;
            case R.id.rl_select_5:
                // Opens the count editor, which writes back into tvNum and recomputes tvMoney.
                showEditDialog(context, tvNum, "请输入退货数量");
                break;
            default:
                break;

        }
    }
    /**
     * Builds the service-choice dialog over reasonList. Picking an option updates the label and
     * type and then calls setView, which also clears the state and reason texts back to
     * placeholders.
     */
    public void creatDialog0(Context context, String title, final TextView showText) {
        AlertDialog.Builder reasonBuilder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_list_view, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_dialog_list);
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_list_title);
        textView.setText(title);
        reasonAdapter = new BackListAdatper(context, reasonList);
        listView.setAdapter(reasonAdapter);
        reasonBuilder.setView(view);
        // Passing null text leaves the dialog without positive or negative buttons; an item tap
        // closes it.
        reasonBuilder.setPositiveButton(null, null);
        reasonBuilder.setNegativeButton(null, null);
        reasonDialog = reasonBuilder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showText.setText(reasonList.get(position).content);
                type = reasonList.get(position).id;
                setView();
                reasonDialog.dismiss();
            }
        });
    }
    /**
     * Builds the goods-state dialog over goods_state. A pick only updates the shown label.
     */
    public void creatDialog1(Context context, String title, final TextView showText) {
        AlertDialog.Builder stateBuilder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_list_view, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_dialog_list);
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_list_title);
        textView.setText(title);
        stateAdapter = new StringListAdatper(context, goods_state);
        listView.setAdapter(stateAdapter);
        stateBuilder.setView(view);
        stateBuilder.setPositiveButton(null, null);
        stateBuilder.setNegativeButton(null, null);
        stateDialog = stateBuilder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showText.setText(goods_state.get(position));
                stateDialog.dismiss();
            }
        });
    }
    /**
     * Builds the return-reason dialog over back_reason_option. commitGoods reads the chosen text
     * back from tvYuanYin.
     */
    public void creatDialog2(Context context, String title, final TextView showText) {
        AlertDialog.Builder yuanyinBuilder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_list_view, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_dialog_list);
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_list_title);
        textView.setText(title);
        yuanyinAdapter = new StringListAdatper(context, back_reason_option);
        listView.setAdapter(yuanyinAdapter);
        yuanyinBuilder.setView(view);
        yuanyinBuilder.setPositiveButton(null, null);
        yuanyinBuilder.setNegativeButton(null, null);
        yuanyinDialog = yuanyinBuilder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showText.setText(back_reason_option.get(position));
                yuanyinDialog.dismiss();
            }
        });
    }
    /**
     * Count editor prefilled with the current count. On confirm, a non-empty value is clamped to
     * the range 1 to goods_number and tvMoney is set to price times count. For example, with cap 3
     * and price 12.5, entering 5 stores "3" and shows "37.5".
     */
    public void showEditDialog(Context context, final TextView editText, String dialogTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_edit_num, null);
        TextView tvDialogTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(dialogTitle);
        final EditText editText1 = (EditText) v.findViewById(R.id.et_dialog_edit);
        // Input filters from DialogUtils are applied to the edit box.
        editText1.setFilters(DialogUtils.emojiFilters);
        String text = editText.getText().toString();
        editText1.setText(text);
        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText1.getText().toString();
                // Empty input changes nothing, and neither the count nor the amount is touched.
                if (!TextUtils.isEmpty(text)) {
                    if (Integer.parseInt(text) > goods_number) {
                        editText.setText(goods_number + "");
                    } else if (Integer.parseInt(text) < 1) {
                        editText.setText("1");
                    } else {
                        editText.setText(text);
                    }
                    // The amount is built by string concatenation of a double, so a price of 12.5
                    // times 2 shows "25.0".
                    tvMoney.setText(""+goodsPirce*Integer.parseInt(editText.getText().toString()));
                }
            }
        });
        builder.setNegativeButton("取消", null);
        // The dialog cannot be cancelled from outside, so only the two buttons close it.
        builder.setCancelable(false).show();
    }

    /**
     * Loads the goods-level data with a GET. On code 200 it fills the option lists, the quantity
     * cap and the unit price, then shows the amount section.
     */
    private void getReason() {
        String userKey = SharedPreferenceUtil.getStringData(context,"sesskey","");
        if(TextUtils.isEmpty(userKey)){
            startNewActivity(UserLoginActivity.class);
        }else{
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key",userKey);
                jsonObject.put("order_id",orderId);
                // Goods and product ids are sent only when a goods id exists; both callers already
                // require it.
                if (!TextUtils.isEmpty(goodsId))
                {
                    jsonObject.put("goods_id", goodsId);
                    jsonObject.put("product_id", productId);
                }
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/back/back_goods_detail", jsonObject, new OkHttpCallBack() {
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
                            goods_number = result.data.back_info.goods_number;
                            // The lists are cleared and refilled in place because the dialog
                            // adapters hold references to these exact objects.
                            back_reason_option.clear();
                            goods_state.clear();
                            back_reason_option.addAll(result.data.back_info.back_reason_option);
                            goods_state.addAll(result.data.back_info.goods_state);
                            stateAdapter.notifyDataSetChanged();
                            yuanyinAdapter.notifyDataSetChanged();
                            // llView was hidden in initView for backState "1" and "2", and is
                            // shown once the data has loaded.
                            llView.setVisibility(View.VISIBLE);
                            goodsPirce = result.data.back_info.goods_price;
                            tvMoney.setText(""+result.data.back_info.goods_price);
                            tvMoney1.setText("(退款金额由平台客服参照用户上传图片判定)");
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
     * Shows the state row for a refund (type "1"), the reason and amount rows for a return ("3"),
     * and neither for a repair ("4"), setting the title for each. Any other type changes neither
     * the visibility nor the title.
     */
    private void setView() {
        if (type.equals("1")) {
            rlZhuangTai.setVisibility(View.VISIBLE);
            rlTuiHuo.setVisibility(View.GONE);
            rlJine.setVisibility(View.GONE);
            setTitleText("申请退款");
        } else if (type.equals("3")) {
            rlZhuangTai.setVisibility(View.GONE);
            rlTuiHuo.setVisibility(View.VISIBLE);
            rlJine.setVisibility(View.VISIBLE);
            setTitleText("申请退货");
        } else if (type.equals("4")) {
            rlZhuangTai.setVisibility(View.GONE);
            rlTuiHuo.setVisibility(View.GONE);
            rlJine.setVisibility(View.GONE);
            setTitleText("申请维修");
        }
        // Always runs, so every service change resets both selections; commitGoods relies on this
        // placeholder text to detect a missing reason.
        tvZhuangTai.setText("请选择货物状态");
        tvYuanYin.setText("请选择退货原因");
    }
}
