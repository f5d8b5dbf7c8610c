/*
 * Turns a caller-owned list of GoodsDetail records into list rows that show an image, a title and
 * a price, with each image's height set from the screen width. The adapter keeps the caller's
 * ArrayList by reference, so the caller changes that list and then calls notifyDataSetChanged.
 * Rows are recycled through a ViewHolder stored as the view's tag. Two request methods use the
 * stored session key to add or remove an item from the user's collection. On success they set the
 * item's collect flag, redraw the list and post an EventBusBody so other subscribers can follow
 * the change.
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
import android.view.WindowManager;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public  class GoodsListNewAdater extends BaseAdapter {

    /**
     * Shared by every inflation in getView, so it holds the params of the image in whichever row
     * was inflated last, not those of any particular row.
     */
    private  RelativeLayout.LayoutParams layoutParams;
    /**
     * Width of the default display in pixels, read once in the constructor, so a later rotation
     * does not change the computed image height.
     */
    private int screenWidth;
    private float ratio=2.0f;
    private Context context;
    private ArrayList<GoodsDetail> arrayList;

    /**
     * The context must be a BaseActivity: this cast and the casts in the request methods would
     * otherwise throw ClassCastException.
     */
    public GoodsListNewAdater(Context context, ArrayList<GoodsDetail> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        WindowManager wm = ((BaseActivity) context).getWindowManager();
        screenWidth=wm.getDefaultDisplay().getWidth();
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
        // Ids are just positions, so they name a slot rather than a goods item and change meaning
        // when the list is reordered.
        return position;
    }

    /**
     * Inflates and sizes a row only when no recycled view is offered; otherwise it takes the
     * holder from the tag. Either way it then rebinds title, image and price from the item at
     * position, so nothing from the row's previous item survives.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsDetail goodsDetail = arrayList.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_fragmenthome_shop_new, null);
            viewHolder.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            viewHolder.tvShopTitle = (TextView) convertView.findViewById(R.id.tv_shop_title);
            viewHolder.imgShop = (RatioImageView) convertView.findViewById(R.id.img_shop);
            layoutParams=(RelativeLayout.LayoutParams)viewHolder.imgShop.getLayoutParams();
            // Keeps a 320:750 height-to-width ratio using int arithmetic with the multiply first.
            // For a 1080-pixel screen, 1080*320 = 345600, and 345600/750 = 460 (460.8 truncated).
            layoutParams.height=(int)(screenWidth*320/750);
            viewHolder.imgShop.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // A fresh builder per bind. When supplier_id is exactly "0" (the comparison is null-safe),
        // the span from BitmapUtil.setImageSpan goes before the goods name; otherwise the title is
        // the name alone.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if("0".equals(goodsDetail.supplier_id)){
            spannableStringBuilder.append(BitmapUtil.setImageSpan(context));
        }
        spannableStringBuilder.append(goodsDetail.goods_name);
        viewHolder.tvShopTitle.setText(spannableStringBuilder);
        // Loads goods_thumb_url into the recycled image view, using the display options built from
        // default_good_heng.
        ImageLoader.getInstance().displayImage(goodsDetail.goods_thumb_url, viewHolder.imgShop, Utils.getOptions(R.drawable.default_good_heng));
        viewHolder.tvNewPrice.setText(Utils.getMoenyString(goodsDetail.shop_price));
        return convertView;
    }

    /**
     * With an empty or absent session key, shows a login prompt and opens UserLoginActivity.
     * Otherwise it sends the key and goods_id; only on result code 200 does it mark the item
     * collected, redraw and post a GOODS_ADD event whose name is the goods_id.
     */
    private void addCollect(final GoodsDetail goodsDetail) {
        String sesskey = SharedPreferenceUtil.getStringData(context, "sesskey", "");

        if (TextUtils.isEmpty(sesskey)) {
            ((BaseActivity) context).showErrorMessage("请登录");
            ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", sesskey);
                // The loading HUD is shown only after both puts succeed, so a JSONException caught
                // below never leaves a HUD on screen.
                jsonObject.put("goods_id", goodsDetail.goods_id);
                ((BaseActivity) context).loadingHud();

                TLog.e("VersonInfo","goods_id "+goodsDetail.goods_id);
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/addCollect", jsonObject, new OkHttpCallBack() {
                    // Both outcomes dismiss the HUD shown before the request. A failure is only
                    // logged, so the item's collect flag keeps its old value.
                    @Override
                    public void onFailure(Request request, ApiException exception) {
                        TLog.e("VersonInfo","onFailure "+exception.toString());
                        ((BaseActivity) context).hudDismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        ((BaseActivity) context).hudDismiss();
                        TLog.e("VersonInfo","onResponse "+response);
                        // The anonymous TypeReference subclass carries the generic type
                        // Result<Integer> to fastjson at runtime, which a plain class literal
                        // could not express.
                        Result<Integer> result = JSON.parseObject(response, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (result.code == 200) {
                            goodsDetail.collect = 1;
                            // Redraws all rows so they reflect the new flag; the event lets
                            // listeners elsewhere update their own copy of the item with the same
                            // goods_id.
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
    }

    /**
     * Mirrors addCollect against the delete endpoint, with two differences: no message is shown
     * before opening UserLoginActivity, and a 200 result sets collect to 0 and posts GOODS_CANCLE.
     */
    private void del(final GoodsDetail goodsDetail) {
        String sesskey = SharedPreferenceUtil.getStringData(context, "sesskey", "");

        if (TextUtils.isEmpty(sesskey)) {
            ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", sesskey);
                jsonObject.put("goods_id", goodsDetail.goods_id);
                ((BaseActivity) context).loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Collect/delCollect", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException exception) {
                        TLog.e("VersonInfo","onFailure "+exception.toString());
                        ((BaseActivity) context).hudDismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        ((BaseActivity) context).hudDismiss();
                        TLog.e("VersonInfo","onResponse "+response);
                        Result<Integer> result = JSON.parseObject(response, new TypeReference<Result<Integer>>() {
                        }.getType());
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
    }

    /**
     * Shrinks the first character to 70% and, if the text contains a dot, also the last two
     * characters. For "¥12.50" the spans cover "¥" and "50"; for "¥12.5" they cover "¥" and ".5".
     * Text must be at least one character long, or the first span's range is out of bounds.
     */
    private void setTextSize(TextView tv, String data) {
        SpannableString msp = new SpannableString(data);
        msp.setSpan(new RelativeSizeSpan((float) 0.7), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (data.contains(".")) {
            msp.setSpan(new RelativeSizeSpan((float) 0.7), data.length() - 2, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(msp);

    }

    //设置删除滑线
    private void setTextDle(TextView tv, String data) {
        // Strikes through the whole string; an empty string gets a zero-length span and shows no
        // line.
        SpannableString msp = new SpannableString(data);

        msp.setSpan(new StrikethroughSpan(), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(msp);
    }

    /**
     * Caches the row's child views once per inflation, so rebinding a recycled row needs no
     * findViewById calls.
     */
    public class ViewHolder {
        public RatioImageView imgShop;
        public TextView tvShopTitle;
        public TextView tvNewPrice;
    }
}
