/*
 * Shows one supplier's shop page. initView binds the views and reads the supplier id from the
 * launching Intent, and initData (which uses views bound there) starts the arrow bounce and
 * requests the shop info. That response fills the header, stars, logo, banner and hot-goods grid,
 * and sets phoneNum, the coordinates, guanzhu and supplier_guanzhu, which the click handlers read
 * later for calling, the map and follow/unfollow. A successful follow or unfollow posts an
 * EventBusBody for other screens, and this activity also subscribes to the bus to refetch itself
 * or update the collected flag of goods in its grid.
 */
package com.garsalin.xianjisong.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Supplier;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsListShopAdater;
import com.garsalin.xianjisong.ui.fragment.CollectShopFragment;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.CircleImageView;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {
    private BannerLayout blShop;
    private Animation showAnim, hideAnim;
    private ImageView imgCollect;
    private RelativeLayout rlCollect;
    /**
     * True while the intro panel llShow is treated as collapsed; each click on rl_click_show flips
     * it and switches the panel visibility, the arrow image and the bounce direction together.
     */
    private boolean flag = true;
    private TextView tvShopJieShao;
    private TextView tvFen;
    private TextView tvXiaoLiang;
    private TextView tvChanPin;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvJieShao, tvJieShao1;
    private TextView tvPhone, tvService, tvFaHuo, tvWuLiu;
    /**
     * Replaced in initView by the Intent extra; getStringExtra gives null when the extra is
     * absent, and the value is sent as-is in every request and forwarded to GoodsListShopActivity.
     */
    private String supplier_id = "";
    private ExpandGridView expandListView;
    /**
     * The same list instance is handed to the adapter, so refreshes mutate it in place
     * (clear/addAll) rather than reassigning it; a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<GoodsDetail> goodsDetailArrayList = new ArrayList();
    private ArrayList<String> picutrs = new ArrayList<>();
    private GoodsListShopAdater goodsListAdater;
    private View emptyView;
    private CircleImageView imgShop;
    /**
     * Intent extra key used both to read this activity's supplier id and to pass it on to
     * GoodsListShopActivity.
     */
    public final static String ID = "Shop_id";
    private LinearLayout llShow, llStar;
    private ImageView imgJieShaoClick;
    private ScrollView scrollView;
    private String phoneNum;
    /**
     * Request code for the CALL_PHONE permission dialog; onRequestPermissionsResult matches on it
     * to resume the call.
     */
    private final int MY_PERMISSIONS_CALL = 123;
    private String supplier_longitude;
    private String supplier_latitude;
    /**
     * Follower count parsed from the shop response and then adjusted by one locally after each
     * successful follow or unfollow, without refetching.
     */
    private int guanzhu;
    /**
     * 0 means the user does not follow this shop, any other value means they do; it decides
     * whether a tap on rl_collect adds or deletes the follow.
     */
    private int supplier_guanzhu = 0;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_detail);
        showAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_hide);
        hideAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_show);
        imgCollect = (ImageView) findViewById(R.id.img_collect);
        rlCollect = (RelativeLayout) findViewById(R.id.rl_collect);
        // Paired with the unregister in onDestroy so bus events stop reaching this activity once
        // it is destroyed.
        EventBus.getDefault().register(this);
        tvShopJieShao = (TextView) findViewById(R.id.tv_shop_jieshao);
        tvFen = (TextView) findViewById(R.id.tv_fen);
        tvXiaoLiang = (TextView) findViewById(R.id.tv_xiaoliang);
        tvChanPin = (TextView) findViewById(R.id.tv_chanpin);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvJieShao = (TextView) findViewById(R.id.tv_shop_jieshao);
        tvJieShao1 = (TextView) findViewById(R.id.tv_shop_jieshao1);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvService = (TextView) findViewById(R.id.tv_service);
        tvFaHuo = (TextView) findViewById(R.id.tv_fahuo);
        tvWuLiu = (TextView) findViewById(R.id.tv_wuliu);
        imgShop = (CircleImageView) findViewById(R.id.img_shop);
        supplier_id = getIntent().getStringExtra(ID);
        llShow = (LinearLayout) findViewById(R.id.ll_show);
        llStar = (LinearLayout) findViewById(R.id.ll_star);

        imgJieShaoClick = (ImageView) findViewById(R.id.img_jieshao_click);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        expandListView = (ExpandGridView) findViewById(R.id.gridview_shop);
        RelativeLayout rlTitleContent = (RelativeLayout) findViewById(R.id.rl_bl_title_click);
        // Worked example for the header height below: a 1080 px wide screen gives 1080 * 460 / 750
        // = 496800 / 750 = 662 px after integer division; multiplying first keeps the precision
        // that dividing first would lose.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams parax = (LinearLayout.LayoutParams) rlTitleContent.getLayoutParams();
        parax.height = width * 460 / 750;//头图高度按750:460的比例随屏宽缩放
        rlTitleContent.setLayoutParams(parax);
        // The adapter holds goodsDetailArrayList itself, so later notifyDataSetChanged calls are
        // enough to show new contents.
        goodsListAdater = new GoodsListShopAdater(context, goodsDetailArrayList);
        emptyView = findViewById(R.id.rl_empty);
        TextView tvEmptyView = (TextView) findViewById(R.id.tv_empty_view);
        tvEmptyView.setText("没有找到热销商品");
        expandListView.setAdapter(goodsListAdater);
        expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps while the list is empty (the empty view is showing) so
                // get(position) is only reached when items exist.
                if (position >= 0 && goodsDetailArrayList.size() > 0) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", goodsDetailArrayList.get(position).goods_id);
                    context.startActivity(intent);
                }
            }
        });
        blShop = (BannerLayout) findViewById(R.id.bl_shop);

        findViewById(R.id.rl_click_show).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_collect).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.rl_address_click).setOnClickListener(this);
        findViewById(R.id.tv_phone).setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Starts the downward-pointing bounce at once, before the shop data arrives, matching
        // flag's initial true state.
        jump(true);
        getShop();
    }

    /**
     * Restarts the arrow's bounce: when isShow is true the icon starts 10 px above its place,
     * otherwise 10 px below, and glides back to 0 with an overshoot of tension 0.8 every 700 ms,
     * repeating forever (count -1); clearing first replaces any previous bounce instead of
     * stacking one.
     */
    private void jump(boolean isShow) {
        int height = isShow ? -10 : 10;
        TranslateAnimation jumpAnim = new TranslateAnimation(0, 0, height, 0);
        jumpAnim.setRepeatCount(-1);
        jumpAnim.setInterpolator(new OvershootInterpolator(0.8f));
        jumpAnim.setFillAfter(true);
        jumpAnim.setDuration(700);
        imgJieShaoClick.clearAnimation();
        imgJieShaoClick.setAnimation(jumpAnim);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finishActivity();
                break;
            case R.id.rl_address_click:
                // Both coordinates stay null until getShop succeeds, so a tap before the data
                // loads, or a shop without coordinates, shows the error instead of opening the
                // map.
                if (TextUtils.isEmpty(supplier_longitude) || TextUtils.isEmpty(supplier_latitude)) {
                    showErrorMessage("无地址参数");
                } else {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra(MapActivity.LON, supplier_longitude);
                    intent.putExtra(MapActivity.LAT, supplier_latitude);
                    startActivity(intent);

                }
                break;
            case R.id.tv_phone:
                // phoneNum is only set by a successful shop response; until then the tap shows an
                // error instead of the dialog.
                if (TextUtils.isEmpty(phoneNum)) {
                    showErrorMessage("无客服电话");
                } else {
                    DialogUtils.getAlertDialog(context, "\n客服电话：" + phoneNum + "\n").setTitle("联系我们")
                            .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callWithCheck();
                                }
                            }).setNegativeButton("取消", null).show();
                }
                break;
            case R.id.rl_collect:
                // Uses the follow state last received from the server or set by the last
                // successful toggle, so a tap is always the opposite of the current state.
                if (supplier_guanzhu == 0) {
                    addCollect();
                } else {
                    del();
                }
                break;
            case R.id.rl_click_show:
                // Expands when flag is true: shows llShow, swaps the arrow image and bounces from
                // below; the else branch reverses all three.
                if (flag) {
                    flag = false;
                    llShow.setVisibility(View.VISIBLE);
                    imgJieShaoClick.setImageResource(R.drawable.arrow_shop1);
                    jump(false);

                } else {
                    flag = true;
                    imgJieShaoClick.setImageResource(R.drawable.arrow_shop0);
                    jump(true);
                    llShow.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_more:
                // Opens the full goods list for this shop, passing the id under the same ID key.
                Intent intent = new Intent(context, GoodsListShopActivity.class);
                intent.putExtra(ID, supplier_id);
                startActivity(intent);
                break;
        }
    }

    /**
     * 权限检查，有则拨打，无则申请
     */
    private void callWithCheck() {
        // Runtime permission checks exist only from API 23; older devices grant CALL_PHONE at
        // install time, so the call proceeds directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_CALL);
            } else {
                call();
            }
        } else {
            call();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CALL:
                // grantResults can be empty when the permission request is interrupted, so the
                // length check comes before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                } else {
                    showErrorMessage("电话权限被拒！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * ACTION_CALL places the call directly without the dialer's confirmation, which is why it is
     * only reached after the CALL_PHONE check or grant; the number is whatever the shop response
     * supplied.
     */
    private void call() {
        Intent sj = new Intent();
        sj.setAction(Intent.ACTION_CALL);
        sj.setData(Uri.parse("tel:" + phoneNum));
        startActivity(sj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // Three event kinds: "Refurbish" refetches the whole shop, while GOODS_ADD and
        // GOODS_CANCLE set collect_goods to 1 or 0 on every grid item whose goods_id equals
        // event.name; the loops do not stop at the first match, so duplicate ids are all updated.
        if (event.fromActivity.equals("Refurbish")) {
            getShop();
        } else if (event.fromActivity.equals("GOODS_ADD")) {
            for (int i = 0; i < goodsDetailArrayList.size(); i++) {
                if (goodsDetailArrayList.get(i).goods_id.equals(event.name)) {
                    goodsDetailArrayList.get(i).collect_goods = 1;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        } else if (event.fromActivity.equals("GOODS_CANCLE")) {
            for (int i = 0; i < goodsDetailArrayList.size(); i++) {
                if (goodsDetailArrayList.get(i).goods_id.equals(event.name)) {
                    goodsDetailArrayList.get(i).collect_goods = 0;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends supplier_id plus the stored session key (empty when logged out) and shows the loading
     * HUD; both callbacks dismiss it, and only a code of 200 applies the data to the views and
     * fields.
     */
    private void getShop() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("supplier_id", supplier_id);
            jsonObject.put("key", SharedPreferenceUtil.getStringData(context, "sesskey", ""));
            loadingHud();
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/supplier/supplier_info", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    showErrorMessage("请检查网络");
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    hudDismiss();
                    Result<Supplier> result = JSON.parseObject(jsonString, new TypeReference<Result<Supplier>>() {
                    }.getType());
                    // Any other code goes to errorMsg and leaves the previous values in place,
                    // including the follow state and coordinates.
                    if (result.code == 200) {
                        supplier_guanzhu = result.data.supplier_guanzhu;
                        if(supplier_guanzhu ==0){
                            imgCollect.setImageResource(R.drawable.shou0);
                        }else{
                            imgCollect.setImageResource(R.drawable.shou1);
                        }
                        tvAddress.setText(result.data.supplier_address);
                        tvPhone.setText(result.data.supplier_tel);
                        phoneNum = result.data.supplier_tel;
                        tvName.setText(result.data.supplier_name);
                        tvJieShao.setText(result.data.supplier_intro);
                        tvJieShao1.setText(result.data.supplier_intro);
                        // guanzhu_num is a string in the response, so it is parsed here so follow
                        // and unfollow can adjust the count arithmetically.
                        guanzhu = Integer.parseInt(result.data.guanzhu_num);
                        tvFen.setText(guanzhu + "粉");
                        tvChanPin.setText("产品 " + result.data.product_num);
                        tvXiaoLiang.setText("销量 " + result.data.sale_num);
                        // Clearing and refilling the shared list keeps the adapter's reference
                        // valid; the notifyDataSetChanged after the if/else then redraws the grid.
                        goodsDetailArrayList.clear();
                        goodsDetailArrayList.addAll(result.data.hot_goods);
                        // Setting the empty view only once data has arrived lets the grid show the
                        // empty message when hot_goods is empty.
                        expandListView.setEmptyView(emptyView);
                        supplier_longitude = result.data.supplier_longitude;
                        supplier_latitude = result.data.supplier_latitude;
                        tvService.setText(result.data.detail_star.server);
                        tvFaHuo.setText(result.data.detail_star.send);
                        tvWuLiu.setText(result.data.detail_star.shipping);
                        ImageLoader.getInstance().displayImage(result.data.shop_logo, imgShop, Utils.noCachegetOptions(R.drawable.defalt_shop));
                        // Draws the rating into llStar from result.data.star, sizing each star in
                        // both width and height by the txtSize_14 dimension.
                        BitmapUtil.starLine(ShopDetailActivity.this.context,llStar,result.data.star,(int)getResources().getDimension(R.dimen.txtSize_14),(int)getResources().getDimension(R.dimen.txtSize_14));
                        picutrs.clear();
                        picutrs.addAll(result.data.supplier_banner);
                        // The banner is hidden when the shop has no banner pictures, so the
                        // BannerLayout is never given an empty list.
                        if (picutrs.size() > 0) {
                            blShop.setVisibility(View.VISIBLE);
                            blShop.setViewUrls(picutrs);
                        } else {
                            blShop.setVisibility(View.GONE);
                        }
                    } else {
                        errorMsg(result);
                    }
                    // Runs on both success and error codes so the grid always reflects the current
                    // list contents.
                    goodsListAdater.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addCollect() {
        // Following needs a logged-in session; with no stored key only a message is shown and no
        // request is sent.
        String userKey = SharedPreferenceUtil.getStringData(ShopDetailActivity.this, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            showErrorMessage("请登录");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("supplier_id", supplier_id);
                loadingHud();
                TLog.e("VersonInfo", "jsonObject " + jsonObject.toString());
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/addCollectSupplier", jsonObject, new OkHttpCallBack() {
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
                        if (result.code == 200) {
                            // Updates the count locally on success, for example 12 fans become 13,
                            // and flips the icon and supplier_guanzhu so the next tap unfollows.
                            guanzhu++;
                            tvFen.setText(guanzhu + "粉");
                            imgCollect.setImageResource(R.drawable.shou1);
                            supplier_guanzhu = 1;
                            EventBusBody eventBusBody = new EventBusBody();
                            // Announces the new follow on the bus with the supplier id in name, so
                            // other subscribers can update without a refetch.
                            eventBusBody.fromActivity = CollectShopFragment.ADD;
                            eventBusBody.name = supplier_id;
                            EventBus.getDefault().post(eventBusBody);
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

    private void del() {
        String userKey = SharedPreferenceUtil.getStringData(ShopDetailActivity.this, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            // Unlike addCollect, an empty session key here opens the login screen instead of
            // showing a message.
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("supplier_id", supplier_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/delCollectSupplier", jsonObject, new OkHttpCallBack() {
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
                        if (result.code == 200) {
                            // Mirrors addCollect: 13 fans become 12, the icon and supplier_guanzhu
                            // return to the not-followed state, and a DEL event carrying the
                            // supplier id is posted.
                            guanzhu--;
                            tvFen.setText(guanzhu + "粉");
                            imgCollect.setImageResource(R.drawable.shou0);
                            supplier_guanzhu = 0;
                            EventBusBody eventBusBody = new EventBusBody();
                            eventBusBody.fromActivity = CollectShopFragment.DEL;
                            eventBusBody.name = supplier_id;
                            EventBus.getDefault().post(eventBusBody);
                            TLog.e("商铺取消","supplier_id:"+supplier_id);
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
