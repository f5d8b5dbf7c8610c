/*
 * Binds a list of GoodsDetailPinTuan group-buy items to rows of item_pintuan, one row per element,
 * in list order. getView inflates a row only when no recycled view is passed in and caches the
 * row's views in a ViewHolder stored as the view tag. On every call it rewrites the title, avatar
 * strip, description, image and price, so a recycled row keeps none of the previous item's
 * content. The constructor reads the screen width once, and getView uses it to size the image of
 * each newly inflated row. The private collect helpers send the session key and goods id to the
 * server, update the item's collect flag and broadcast the change over EventBus, and the span
 * helpers format price strings.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.GoodsDetailPinTuan;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PinTuanListAdater extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsDetailPinTuan> arrayList;
    /**
     * Shared by all rows: each newly inflated row reads its image's params into this field,
     * changes the height and sets them back, so the field only ever holds the params of the last
     * inflated row.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private int screenWidth;
    private int ratio = 2;

    public PinTuanListAdater(Context context, ArrayList<GoodsDetailPinTuan> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Casts context to BaseActivity, so the adapter must be created with a BaseActivity or
        // this throws ClassCastException. The width is read only here and stored for later getView
        // calls.
        screenWidth = ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final GoodsDetailPinTuan goodsDetail = arrayList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_pintuan, null);
            viewHolder.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            viewHolder.tvShopTitle = (TextView) convertView.findViewById(R.id.tv_shop_title);
            viewHolder.touxiang = (RelativeLayout) convertView.findViewById(R.id.rl_touxiang);
            viewHolder.tvShopDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            viewHolder.imgShop = (RatioImageView) convertView.findViewById(R.id.img_shop);
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.imgShop.getLayoutParams();
            // Keeps a 320:750 height-to-width ratio against the screen width using integer
            // arithmetic: on a 1080-pixel-wide screen, 1080 * 320 / 750 = 460, with the .8
            // dropped. This runs only on inflation, because a recycled row already has this
            // height.
            layoutParams.height = screenWidth * 320 / 750;
            viewHolder.imgShop.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SpannableStringBuilder ss = new SpannableStringBuilder();
        // Only an item whose supplier_id is exactly the string "0" gets the BitmapUtil image span
        // placed before its name; a null supplier_id counts as not "0".
        if ("0".equals(goodsDetail.supplier_id)) {
            ss.append(BitmapUtil.setImageSpan(context));
        }
        ss.append(goodsDetail.group_name);


        // Rows are recycled, so the avatars added for the item this view showed before are cleared
        // first; without this, avatars would pile up across binds.
        viewHolder.touxiang.removeAllViews();

        // With at least one team formed, the description shows team_num and an avatar line built
        // from pintuan_team_headimg, passing the h_dp_25 dimension, truncated to whole pixels, for
        // both size arguments. With zero or fewer teams it shows group_num and shop_price, and the
        // avatar container stays empty after the clear above.
        if (goodsDetail.team_num > 0) {
            viewHolder.tvShopDesc.setText("已成" + goodsDetail.team_num + "团");
            BitmapUtil.touxiangLine(context, viewHolder.touxiang, goodsDetail.pintuan_team_headimg, (int) context.getResources().getDimension(R.dimen.h_dp_25), (int) context.getResources().getDimension(R.dimen.h_dp_25));
        } else {
            viewHolder.tvShopDesc.setText(goodsDetail.group_num + "人团 · 单买价" + goodsDetail.shop_price + "元");
        }
        viewHolder.tvShopTitle.setText(ss);
        ImageLoader.getInstance().displayImage(goodsDetail.goods_thumb_url, viewHolder.imgShop, Utils.getOptions(R.drawable.default_good_heng));

        viewHolder.tvNewPrice.setText(Utils.getMoenyString(goodsDetail.group_price));
        return convertView;
    }


    /**
     * Holds the row's views, looked up once at inflation, so later binds skip findViewById.
     */
    public class ViewHolder {
        public RatioImageView imgShop;
        public TextView tvShopTitle;
        public RelativeLayout touxiang;
        public TextView tvShopDesc;
        public TextView tvNewPrice;
    }


    /**
     * Adds the goods to the user's collection on the server. Without a stored session key it shows
     * a message, opens the login screen and sends nothing. Otherwise it sends the key and
     * goods_id, showing the loading indicator until either callback dismisses it.
     */
    private void addCollect(final GoodsDetail goodsDetail) {
        String sesskey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(sesskey)) {
            ((BaseActivity) context).showErrorMessage("请登录");
            ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", sesskey);
            jsonObject.put("goods_id", goodsDetail.goods_id);
            ((BaseActivity) context).loadingHud();
            TLog.e("VersonInfo", "jsonObject " + jsonObject.toString());
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/addCollect", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // On failure the error is only logged and the indicator dismissed; collect
                    // keeps its old value.
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    ((BaseActivity) context).hudDismiss();
                }

                @Override
                public void onResponse(String json) {
                    ((BaseActivity) context).hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + json);
                    // The anonymous TypeReference subclass keeps the generic type Result<Integer>
                    // at runtime, so fastjson can build the typed result despite erasure.
                    Type t = new TypeReference<Result<Integer>>() {
                    }.getType();
                    Result<Integer> result = JSON.parseObject(json, t);
                    // Only code 200 counts as success: the item is marked collected, the list
                    // redraws, and a GOODS_ADD event carrying goods_id in its name field is posted
                    // to EventBus subscribers. Any other code passes the parsed result to
                    // errorMsg.
                    if (result.code == 200) {
                        goodsDetail.collect = 1;
                        notifyDataSetChanged();
                        EventBusBody eventBusBody = new EventBusBody();
                        eventBusBody.fromActivity = "GOODS_ADD";
                        eventBusBody.name = goodsDetail.goods_id;
                        EventBus.getDefault().post(eventBusBody);
                    } else {
                        ((BaseActivity) context).errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors addCollect for removing the goods from the collection. The one difference in the
     * session check is that it opens the login screen without showing a message first. On code 200
     * it sets collect to 0 and posts GOODS_CANCLE instead.
     */
    private void del(final GoodsDetail goodsDetail) {
        String sesskey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(sesskey)) {
            ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", sesskey);
            jsonObject.put("goods_id", goodsDetail.goods_id);
            ((BaseActivity) context).loadingHud();
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/delCollect", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    ((BaseActivity) context).hudDismiss();
                }

                @Override
                public void onResponse(String json) {
                    ((BaseActivity) context).hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + json);
                    Type t = new TypeReference<Result<Integer>>() {
                    }.getType();
                    Result<Integer> result = JSON.parseObject(json, t);
                    if (result.code == 200) {
                        goodsDetail.collect = 0;
                        notifyDataSetChanged();
                        EventBusBody eventBusBody = new EventBusBody();
                        eventBusBody.fromActivity = "GOODS_CANCLE";
                        eventBusBody.name = goodsDetail.goods_id;
                        EventBus.getDefault().post(eventBusBody);
                    } else {
                        ((BaseActivity) context).errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the first character to 70%, and, when the string contains a dot, the last two
     * characters as well: for "¥12.50" that is "¥" and "50", with "12." left full size. The price
     * needs at least one character, because the span from 0 to 1 on an empty string throws
     * IndexOutOfBoundsException.
     */
    private void setTextSize(TextView textView, String price) {
        SpannableString msp = new SpannableString(price);
        msp.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (price.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.7f), price.length() - 2, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(msp);
    }

    /**
     * Strikes through every character of the price string before showing it in textView.
     */
    private void setTextDle(TextView textView, String price) {
        SpannableString msp = new SpannableString(price);
        msp.setSpan(new StrikethroughSpan(), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }
}
