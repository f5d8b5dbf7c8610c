/*
 * Lets the user rate every goods item of one order, attach photos to each item, rate the shop on
 * three points and submit it all in one request. getDate loads the items for orderId into
 * goodsArrayList. Each item's photos list ends with an "add" placeholder while it has fewer than
 * three entries. The adapter's photoItem callback opens the picker or the previewer depending on
 * whether that placeholder was tapped, and onActivityResult edits the lists in place. commit
 * checks every rating and text, posts the form, broadcasts the updated order over EventBus and
 * closes the screen.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.GoodsPingJia;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.OrderDetail;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.ui.adapter.GoodsPingJia2Adatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class PingJiaOrderActivity extends BaseActivity {
    public static final String Tag = PingJiaOrderActivity.class.getSimpleName();
    private ScrollView scrollView;
    private ListView lvGoods;
    private GoodsPingJia2Adatper adatperGoods;
    private RatingBar ratingBar1;
    private RatingBar ratingBar2;
    private RatingBar ratingBar3;
    /**
     * Most pictures the picker may return; photoSelect recomputes it before each launch.
     */
    private int photoNum = 3;
    private String orderId = "";
    private ImageView imgNiMing;
    /**
     * Request codes that tell picker results apart from preview results in onActivityResult.
     */
    private static final int ADD_PHOTO = 110;
    private static final int DEL_PHOTO = 119;
    private ArrayList<GoodsPingJia> goodsArrayList = new ArrayList<>();

    public static final String GOODS_ID = "goods_id";
    /**
     * Holds 0 or 1; the anonymous checkbox toggles it and commit sends it as hide_username.
     */
    private  int hide_username = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pingjia_order);
        setTitleText("评价");
        orderId = getIntent().getStringExtra("orderId");
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        lvGoods = (ListView) findViewById(R.id.lv_goods);
        imgNiMing = (ImageView) findViewById(R.id.img_niming);

        ratingBar1 = (RatingBar) findViewById(R.id.ratingbar_shop1);
        ratingBar2 = (RatingBar) findViewById(R.id.ratingbar_shop2);
        ratingBar3 = (RatingBar) findViewById(R.id.ratingbar_shop3);
        adatperGoods = new GoodsPingJia2Adatper(context, goodsArrayList) {
            @Override
            public void photoItem(final String goodsId, final int position) {
                // This is the item's own photos list, including the trailing "add" placeholder
                // when present, so position indexes into the same list the adapter shows.
                final ArrayList<String> goodsPhotos = getPhotos(goodsId);
                sdWithCheck(new CheckSDListener() {
                    @Override
                    public void openSD() {
                        // Runs only after storage access is granted. A tap on the placeholder
                        // opens the picker, and a tap on a real photo opens the previewer at that
                        // index. If access is refused, nothing happens.
                        if ("add".equals(goodsPhotos.get(position))) {
                            photoSelect(goodsId);
                        } else {
                            photoPreview(position, goodsId);
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }

            @Override
            public void setLvSelection(final int postion) {
                // The selection is applied 500 ms later through the list's message queue, not at
                // once.
                lvGoods.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lvGoods.setSelection(postion);
                    }
                }, 500);
            }
        };
        lvGoods.setAdapter(adatperGoods);

        titleRightClick("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        imgNiMing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hide_username==0){
                    imgNiMing.setImageResource(R.drawable.check_true_1);
                    hide_username =  1;
                }else{
                    imgNiMing.setImageResource(R.drawable.check_no_1);
                    hide_username =  0;
                }
            }
        });

    }

    /**
     * Returns the photos list object of the item whose goods_id equals key, not a copy, so callers
     * that add or remove entries change that item directly. With duplicate ids the last match
     * wins. With no match a new empty list comes back, and changes to it are lost.
     */
    public ArrayList<String> getPhotos(String key) {
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < goodsArrayList.size(); i++) {
            if (key.equals(goodsArrayList.get(i).goods_id)) {
                strings = goodsArrayList.get(i).photos;
            }
        }
        return strings;
    }

    @Override
    protected void initData() {
        getDate();
    }

    private void photoSelect(String goodsId) {
        ArrayList<String> goodsPhotos = getPhotos(goodsId);
        // Simplifies to 4 - size and assumes the list ends with the placeholder, giving how many
        // real photos can still be added: ["add"] gives 3, and ["a","b","add"] gives 1.
        photoNum = 6 - (goodsPhotos.size() - 1) - 3;
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra(GOODS_ID, goodsId);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", photoNum);
        startActivityForResult(intent, ADD_PHOTO);
    }

    private void photoPreview(int position, String goodsId) {
        // The placeholder is removed from a copy, so the item's own list is unchanged. Because the
        // placeholder is always appended last, the indexes of real photos stay the same after it
        // is removed.
        ArrayList<String> goodsPhotos = new ArrayList<>(getPhotos(goodsId));
        delJiaLogo(goodsPhotos);
        Intent it = new Intent(context, PreviewPhotoActivity.class);
        it.putExtra("goods_id", goodsId);
        it.putExtra("photoList", goodsPhotos);
        it.putExtra("currentPosition", position);
        it.putExtra("previewMode", 120);
        startActivityForResult(it, DEL_PHOTO);
        overridePendingTransition(R.anim.scale_preview_photo_in, R.anim.alpha_none_anim_out);
    }

    @Override
    public void back(View v) {
        // Closing goes through AppManager by the class's simple name, not through finish().
        AppManager.getAppManager().finishActivity(PingJiaOrderActivity.class.getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is consumed because the method always returns true; only back closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(PingJiaOrderActivity.class.getSimpleName());
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The picker returns the goods id it was launched with, so the picked paths go to
                // the right item.
                String goods_id = data.getStringExtra(GOODS_ID);
                ArrayList<String> photos = getPhotos(goods_id);
                TLog.e("delAddLogo", "add 前:" + getPhotos(goods_id).size());
                // The placeholder is removed before the picked paths are appended and re-added
                // afterwards, so it stays last and drops out once the list reaches three entries.
                // For example, ["a","add"] plus two picks becomes ["a","p1","p2"].
                delJiaLogo(photos);
                ArrayList<String> stringArrayList = data.getStringArrayListExtra("picker_result");
                photos.addAll(stringArrayList);
                addJiaLogo(photos);
                TLog.e("delAddLogo", "add hou:" + getPhotos(goods_id).size());
                adatperGoods.notifyDataSetChanged();
            }
        } else if (requestCode == DEL_PHOTO) {
            if (resultCode == RESULT_OK) {
                //添加了logo  所以需要重新更新数据
                String goods_id = data.getStringExtra(GOODS_ID);
                // The previewer returns the photos left after deletion as restList. They replace
                // the item's list completely, and the placeholder is then appended again if there
                // is room.
                ArrayList<String> photos = getPhotos(goods_id);
                TLog.e("delAddLogo", "del 前:" + getPhotos(goods_id).size());
                if (photos != null) {
                    photos.clear();
                }
                photos.addAll((List<String>) data.getSerializableExtra("restList"));
                addJiaLogo(photos);
                TLog.e("delAddLogo", "del hou:" + getPhotos(goods_id).size());
                adatperGoods.notifyDataSetChanged();
            }
        }
    }

    private void commit() {
        try {
            JSONArray jsonArray = new JSONArray();
            // Each item becomes an object with goods_id, goods_rank, image_num and content. The
            // first item with zero stars or empty text stops the whole submit with a message, so
            // nothing is sent until every item is complete.
            for (int i = 0; i < goodsArrayList.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("goods_id", goodsArrayList.get(i).goods_id);
                object.put("goods_rank", goodsArrayList.get(i).goods_star_num);
                if (goodsArrayList.get(i).goods_star_num == 0) {
                    showErrorMessage("请给商品打分！");
                    return;
                }
                // image_num counts real photos only; for example, ["a","add"] reports 1.
                object.put("image_num", goodsArrayList.get(i).photos.contains("add") ? goodsArrayList.get(i).photos.size() - 1 : goodsArrayList.get(i).photos.size());
                if (TextUtils.isEmpty(goodsArrayList.get(i).content)) {
                    showErrorMessage("请给每个商品填写评价内容！");
                    return;
                }
                object.put("content", goodsArrayList.get(i).content);
                jsonArray.put(object);
            }

            JSONObject jsonObject = new JSONObject();
            // Without a stored session key the login screen opens and nothing is submitted.
            if (TextUtils.isEmpty(SharedPreferenceUtil.getStringData(this, "sesskey", ""))) {
                startNewActivity(UserLoginActivity.class);
                return;
            } else {
                jsonObject.put("key", SharedPreferenceUtil.getStringData(this, "sesskey", ""));
            }
            jsonObject.put("order_id", orderId);
            jsonObject.put("hide_username", hide_username);
            jsonObject.put("rank_info", jsonArray.toString());
            // Ratings are cut to int before they are sent or checked, so 0.5 counts as 0 and is
            // rejected, and 3.5 is sent as 3. The checks run in the order server_rank, send_rank,
            // shipping_rank, so only the first unrated bar is reported.
            jsonObject.put("server_rank", (int) ratingBar1.getRating());
            if ((int) ratingBar1.getRating() == 0) {
                showErrorMessage("请给店铺服务态度打分！");
                return;
            }
            jsonObject.put("send_rank", (int) ratingBar2.getRating());
            if ((int) ratingBar2.getRating() == 0) {
                showErrorMessage("请给店铺发货速度打分！");
                return;
            }
            jsonObject.put("shipping_rank", (int) ratingBar3.getRating());
            if ((int) ratingBar3.getRating() == 0) {
                showErrorMessage("请给店铺物流服务打分！");
                return;
            }
            // log the request without the session key
            JSONObject logObject = new JSONObject(jsonObject.toString());
            // The logged copy leaves out the session key, while the request itself still carries
            // it.
            logObject.remove("key");
            TLog.e("jsonObject", "" + logObject.toString());
            ShopHttpClient.postFormData("https://shop.example/shopapi/index.php/comment/order_comment_add", jsonObject, goodsArrayList, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                    TLog.e("fileUp", "fileUp failure ApiException:" + e.toString());
                    TLog.e("fileUp", "fileUp failure request:" + request.toString());
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("jsonString", "jsonString:" + jsonString);
                    hudDismiss();
                    TLog.e("photoCommit", jsonString);
                    Result<OrderDetail> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>() {
                    }.getType());
                    errorMsg(result);
                    // On success the updated order is broadcast, cached photos are cleared and the
                    // server message is shown. The screen then closes after a 1000 ms delay.
                    if (200 == result.code) {
                        Order orderBean = result.data.order_detail;
                        refreshOrderState(orderBean);
                        Utils.clearPhotoCache();
                        showSuccessMessage(result.msg);
                        int delayMills = 1000;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hudDismiss();
                                AppManager.getAppManager().finishActivity(PingJiaOrderActivity.class.getSimpleName());
                            }
                        }, delayMills);
                    } else {
                        errorMsg(result);
                    }
                }
            }, 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshOrderState(Order orderBean) {
        EventBusBody body = new EventBusBody();
        // fromActivity carries this class's simple name, so subscribers can tell which screen sent
        // the order update.
        body.fromActivity = Tag;
        body.order = orderBean;
        EventBus.getDefault().post(body);
    }

    private void getDate() {
        // Same login check as commit: with no session key the user goes to login and nothing is
        // loaded.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("order_id", orderId);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/comment/order_comment_detail", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getOrders", "onResponse " + jsonString);
                        hudDismiss();
                        Result<ArrayList<GoodsPingJia>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<GoodsPingJia>>>() {
                        }.getType());
                        if (result.code == 200) {
                            // A successful load replaces the items and gives each photos list its
                            // "add" placeholder if it has fewer than three entries. The adapter is
                            // redrawn after an error too.
                            goodsArrayList.clear();
                            goodsArrayList.addAll(result.data);
                            for (int i = 0; i < goodsArrayList.size(); i++) {
                                addJiaLogo(goodsArrayList.get(i).photos);
                                TLog.e("photos", "" + goodsArrayList.get(i).photos);
                            }
                        } else {
                            errorMsg(result);
                        }
                        adatperGoods.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void addJiaLogo(List<String> list) {
        // Appends the placeholder only while the list has fewer than three entries and no
        // placeholder yet, so repeated calls never add a second one. Three real photos leave no
        // placeholder.
        if (list.size() < 3 && !list.contains("add")) {
            list.add("add");
            TLog.e("添加图片", "addJiaLogo" + list.size());
        }
    }

    public void delJiaLogo(List<String> list) {
        // Removes the first placeholder; lists without one are left unchanged.
        if (list.contains("add")) {
            list.remove("add");
        }
    }
}
