/*
 * Shows one supplier's shop page, including its profile, ratings, follow state and a horizontal
 * strip of hot goods, and lets the user follow or unfollow, phone the shop, open its location on a
 * map or see all its goods. initView builds the views and registers with EventBus. initData reads
 * the supplier id from the intent and calls getShop, whose response fills the header views and the
 * fields the click handlers later read (phone number, coordinates, follow flag, fan count). Follow
 * changes are posted as EventBusBody events, and onEventMainThread listens for refresh and
 * goods-collect events. Registration in initView is paired with unregistering in onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
import com.garsalin.xianjisong.ui.adapter.HomeRecyclerAdapter;
import com.garsalin.xianjisong.ui.fragment.CollectShopFragment;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so that one onClick switch serves all four clickable views
 * wired in initView.
 */
public class ShopDetailNewActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra key for the supplier id; the "more goods" branch of onClick forwards the id
     * under the same literal string.
     */
    public static final String ID = "Shop_id" ;

    private String supplier_id = "" ;     //店铺id
    private TextView tvName ;      //店铺名称
    /**
     * These stay empty strings until a successful supplier_info response fills them, and onClick's
     * emptiness checks rely on that to block calling and the map.
     */
    private String phoneNum = "" , supplier_longitude = "" , supplier_latitude = "" ;
    private LinearLayout llStar ;   //心数
    private TextView tvXiaoLiang ;      //销量
    private TextView tvChanPin ;    //产品
    private RelativeLayout llPhoneCLick ;     //客服
    /**
     * Request code matched in onRequestPermissionsResult to recognise the CALL_PHONE request; any
     * other code goes to the superclass.
     */
    private final int MY_PERMISSIONS_CALL = 123 ;
    private TextView tvAddress ;        //地址
    private CircleImageView imgShop ;    //头像
    private TextView tvShopName ;       //店铺名
    private TextView tvFuwu ;       //服务
    private TextView tvFahuo ;     //发货
    private TextView tvWuliu ;      //物流
    private TextView tvJieShao ;    //简介
    private TextView tvGuanzhu ;    //关注
    private TextView tvFenShu ;     //粉丝
    /**
     * supplier_guanzhu is the follow flag (0 not followed, anything else followed) and picks add
     * or delete in onClick; guanzhu is the displayed fan count, adjusted locally by one after each
     * successful follow change instead of being refetched, e.g. 12 becomes 13 after following.
     */
    private int supplier_guanzhu = 0 , guanzhu = 0 ;
    private ImageView tvSupplierDistance ;      //距离
    private RecyclerView recyclerviewGoods ;
    private HomeRecyclerAdapter adapter ;
    /**
     * The same list instance is handed to the adapter, so getShop and the event handler change it
     * in place and then notify; assigning a new list would detach it from the adapter.
     */
    private ArrayList<GoodsDetail> goodsDetailArrayList = new ArrayList<>() ;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_detail_new);
        setTitleText("店铺详情");
        // Paired with unregister in onDestroy, so onEventMainThread receives events only while
        // this activity is alive.
        EventBus.getDefault().register(this);

        PullToRefreshScrollView mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Pull-to-refresh is disabled, so the view only scrolls; reloads happen through getShop,
        // from initData or a "Refurbish" event.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        imgShop = (CircleImageView) findViewById(R.id.img_supplier);      //头像
        tvName = (TextView) findViewById(R.id.tv_supplier_name);   //店铺名称
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        llStar = (LinearLayout) findViewById(R.id.ll_stars) ;          //心数
        tvXiaoLiang = (TextView) findViewById(R.id.tv_xiao_liang);     //销量
        tvChanPin = (TextView) findViewById(R.id.tv_chanpin);          //产品
        llPhoneCLick = (RelativeLayout) findViewById(R.id.ll_phone_click) ;
        tvSupplierDistance = (ImageView) findViewById(R.id.tv_supplier_distance);    //距离
        tvAddress = (TextView) findViewById(R.id.tv_supplier_address);             //地址
        tvFuwu = (TextView) findViewById(R.id.tv_fuwu);                //服务
        tvFahuo = (TextView) findViewById(R.id.tv_fahuo);              //发货
        tvWuliu = (TextView) findViewById(R.id.tv_wuliu);              //物流
        tvJieShao = (TextView) findViewById(R.id.tv_jieshao);          //简介
        tvGuanzhu = (TextView) findViewById(R.id.tv_guanzhu);          //关注
        tvFenShu = (TextView) findViewById(R.id.tv_fen_num);           //粉丝

        recyclerviewGoods = (RecyclerView) findViewById(R.id.recyclerview_goods) ;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) ;
        // Horizontal orientation lays the hot goods out as a sideways strip.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerviewGoods.setLayoutManager(linearLayoutManager);
        adapter = new HomeRecyclerAdapter(context , goodsDetailArrayList) ;
        recyclerviewGoods.setAdapter(adapter);

        llPhoneCLick.setOnClickListener(this);
        tvGuanzhu.setOnClickListener(this);
        findViewById(R.id.rl_address_click).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the extra is absent this is null, replacing the empty-string default before it is put
        // into the request params.
        supplier_id = getIntent().getStringExtra(ID) ;
        getShop();
    }

    /**
     * Sends the supplier id and the stored session key (empty when logged out) and shows the
     * loading HUD, which both callbacks dismiss. On code 200 it overwrites every header view, the
     * fields used by onClick, and the goods list.
     */
    private void getShop() {
        try {
            JSONObject params = new JSONObject() ;
            params.put("supplier_id" , supplier_id) ;
            params.put("key",SharedPreferenceUtil.getStringData(context,"sesskey",""));
            loadingHud();
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/supplier/supplier_info", params , new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    showErrorMessage("请检查网络");
                    hudDismiss();
                }

                @Override
                public void onResponse(String result) {
                    TLog.e("VersonInfo", "onResponse " + result);
                    hudDismiss();
                    // The TypeReference keeps the generic type so data is parsed as a Supplier;
                    // code 200 is the only success path, and any other code goes to errorMsg.
                    Result<Supplier> response = JSON.parseObject(result, new TypeReference<Result<Supplier>>() {
                    }.getType());
                    if (response.code == 200) {
                        supplier_guanzhu = response.data.supplier_guanzhu ;
                        // 0 gives white text on the filled follow background; any other value
                        // gives the gray followed style, the same pair of styles that del and
                        // addCollect apply.
                        if (supplier_guanzhu == 0){
                            tvGuanzhu.setTextColor(getResources().getColor(R.color.white));
                            tvGuanzhu.setBackgroundResource(R.drawable.bg_shop_guanzhu);
                        }else {
                            tvGuanzhu.setBackgroundResource(R.drawable.bg_shop_guanzhu0);
                            tvGuanzhu.setTextColor(getResources().getColor(R.color.text_gray_class));
                        }
                        // The fan count arrives as a string and is parsed so it can be incremented
                        // and decremented later; a non-numeric value throws NumberFormatException
                        // here.
                        guanzhu = Integer.parseInt(response.data.guanzhu_num) ;
                        tvAddress.setText(response.data.supplier_address);
                        phoneNum = response.data.supplier_tel ;
                        tvName.setText(response.data.supplier_name);
                        tvShopName.setText(response.data.supplier_name);
                        tvJieShao.setText(response.data.supplier_intro) ;
                        tvFenShu.setText("粉 " + guanzhu);
                        tvChanPin.setText("产品 " + response.data.product_num);
                        tvXiaoLiang.setText("销量 " + response.data.sale_num);
                        // Clearing first makes a reload replace the goods instead of appending
                        // them; a null hot_goods leaves the list empty.
                        goodsDetailArrayList.clear();
                        if (response.data.hot_goods != null){
                            goodsDetailArrayList.addAll(response.data.hot_goods);
                        }
                        supplier_longitude = response.data.supplier_longitude ;
                        supplier_latitude = response.data.supplier_latitude ;
                        tvFuwu.setText(response.data.detail_star.server);
                        tvFahuo.setText(response.data.detail_star.send);
                        tvWuliu.setText(response.data.detail_star.shipping);
                        ImageLoader.getInstance().displayImage(response.data.shop_logo, imgShop,
                                Utils.noCachegetOptions(R.drawable.defalt_shop));
                        // Draws the star rating into llStar, with both size arguments set to the
                        // txtSize_14 dimension truncated to whole pixels.
                        BitmapUtil.starLine(context, llStar, response.data.star, (int) getResources().getDimension(R.dimen.txtSize_14),
                                (int) getResources().getDimension(R.dimen.txtSize_14));
                    } else {
                        errorMsg(response);
                    }
                    // Runs on both branches; after a non-200 code the list was not cleared, so it
                    // redraws its previous contents.
                    adapter.notifyDataSetChanged();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_address_click:     //地址地图
                // Both coordinates must be non-empty, which needs a successful load that supplied
                // them; otherwise a message is shown instead of the map.
                if (!TextUtils.isEmpty(supplier_longitude) && !TextUtils.isEmpty(supplier_latitude)) {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra(MapActivity.LON, supplier_longitude);
                    intent.putExtra(MapActivity.LAT, supplier_latitude);
                    startActivity(intent);
                }else {
                    showErrorMessage("无地址参数");
                }
                break;
            case R.id.tv_more:      //更多
                Intent intent = new Intent(context , GoodsListShopActivity.class);
                // Same literal as ID, so the goods list screen receives the id under the key this
                // screen reads.
                intent.putExtra("Shop_id" , supplier_id) ;
                startActivity(intent);
                break;
            case R.id.ll_phone_click:   //拨打电话
                // With no number loaded, the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(phoneNum)){
                    callWithCheck();
                }
                break;
            case R.id.tv_guanzhu:       //关注
                // Decided only by the local flag, last set by getShop or by a successful
                // addCollect or del.
                if (supplier_guanzhu == 0 ){    //添加关注
                    addCollect() ;
                }else {     //取消关注
                    del() ;
                }
                break;
        }
    }

    /**
     * Runtime permission checks apply only on API 23 and above; below that the permission is
     * granted at install, so the call goes straight through. When the permission is missing, a
     * request is sent and dialing waits for onRequestPermissionsResult.
     */
    private void callWithCheck() {
        //1.检查是否已获取到该权限
        if(Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                //2.向用户申请授权
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_CALL);
            } else {
                call() ;
            }
        }else {
            call() ;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CALL:
                // Only one permission is requested, so only the first result is checked; an empty
                // array, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call() ;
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
     * ACTION_CALL dials at once without the dialer confirming, which is why CALL_PHONE is
     * required; the number comes from the last successful getShop.
     */
    private void call() {
        //2.授权成功，拨打电话
        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(callIntent);
    }

    /**
     * Without a session key it only shows a login message and returns without a request, unlike
     * del, which opens the login screen.
     */
    private void addCollect() {     //添加收藏
        String key = SharedPreferenceUtil.getStringData(this, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            showErrorMessage("请登录");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("key", key);
            params.put("supplier_id", supplier_id);
            loadingHud();
            TLog.e("VersonInfo", "jsonObject supplier_id:" + supplier_id);
            // On failure only the HUD is dismissed, so the follow state and count stay as they
            // were.
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/addCollectSupplier", params, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String result) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + result);
                    Result<Integer> response = JSON.parseObject(result, new TypeReference<Result<Integer>>() {
                    }.getType());
                    if (response.code == 200) {
                        // Updates happen only after the server confirms: the count goes up by one,
                        // the flag becomes 1 and the followed style is applied.
                        guanzhu = guanzhu + 1 ;
                        tvFenShu.setText("粉 " + guanzhu);
                        supplier_guanzhu = 1 ;
                        tvGuanzhu.setBackgroundResource(R.drawable.bg_shop_guanzhu0);
                        tvGuanzhu.setTextColor(getResources().getColor(R.color.text_gray_class));
                        // Broadcasts the change with CollectShopFragment.ADD and the supplier id,
                        // so other subscribers can update their follow lists.
                        EventBusBody body = new EventBusBody();
                        body.fromActivity = CollectShopFragment.ADD;
                        body.name = supplier_id;
                        EventBus.getDefault().post(body);
                    } else {
                        errorMsg(response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unfollows the supplier, the mirror of addCollect; when logged out it opens UserLoginActivity
     * instead of sending a request.
     */
    private void del() {
        String key = SharedPreferenceUtil.getStringData(this, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("key", key);
                params.put("supplier_id", supplier_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/delCollectSupplier", params, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String result) {
                        hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + result);
                        Result<Integer> response = JSON.parseObject(result, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (response.code == 200) {
                            // Reverses addCollect's local change, e.g. 13 fans back to 12, and
                            // restores the white not-followed style.
                            guanzhu = guanzhu - 1 ;
                            tvFenShu.setText("粉 " + guanzhu);
                            supplier_guanzhu = 0 ;
                            tvGuanzhu.setTextColor(getResources().getColor(R.color.white));
                            tvGuanzhu.setBackgroundResource(R.drawable.bg_shop_guanzhu);
                            // Broadcasts with CollectShopFragment.DEL so subscribers can drop this
                            // supplier.
                            EventBusBody body = new EventBusBody();
                            body.fromActivity = CollectShopFragment.DEL;
                            body.name = supplier_id;
                            EventBus.getDefault().post(body);
                            TLog.e("商铺取消", "supplier_id:" + supplier_id);
                        } else {
                            errorMsg(response);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering events to, and holding a reference to, a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A plain Subscribe uses EventBus's default POSTING mode, so this runs on the posting thread;
     * the method name does not change that.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // fromActivity must be non-null because equals is called on it. "Refurbish" reloads the
        // whole shop, and the two goods events set collect_goods to 1 or 0 on matching goods.
        if (event.fromActivity.equals("Refurbish")){
            getShop();
        }else if (event.fromActivity.equals("GOODS_ADD")) {     //添加
            // The loop does not stop at the first match, so every entry with that goods_id is
            // updated, with a notify after each one; no match changes nothing.
            for (int i = 0 ; i < goodsDetailArrayList.size() ; i++){
                if(goodsDetailArrayList.get(i).goods_id.equals(event.name)){
                    goodsDetailArrayList.get(i).collect_goods = 1 ;
                    adapter.notifyDataSetChanged();
                }
            }
        }else if (event.fromActivity.equals("GOODS_CANCLE")) {   //取消
            for (int i = 0 ; i < goodsDetailArrayList.size() ; i++){
                if(goodsDetailArrayList.get(i).goods_id.equals(event.name)){
                    goodsDetailArrayList.get(i).collect_goods = 0 ;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
