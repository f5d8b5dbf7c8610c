/*
 * Binds GoodsDetail items to product cards using a single layout and lets the user toggle each
 * item's favourite state. getView fills in the title, the image from img_url, the new price and
 * the struck-through old price. It also wires the favourite icon to addCollect or del based on the
 * item's collect flag. Both methods send the stored session key and goods_id; on a 200 response
 * they flip collect on the shared item and redraw, and only del also posts an EventBusBody. The
 * constructor's context must be a BaseActivity, because the login, HUD and error paths cast it.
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
import android.widget.ImageView;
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

public class GoodsListHomeAdater extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so items changed through it are what the next notifyDataSetChanged
     * redraws.
     */
    private ArrayList<GoodsDetail> arrayList;

    public GoodsListHomeAdater(Context context, ArrayList<GoodsDetail> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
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
        // The position doubles as the id, so ids do not follow items when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Every row uses item_fragmenthome_shop, so any recycled convertView can be reused as is.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_fragmenthome_shop, null);
            viewHolder.btnBuy = (RelativeLayout) convertView.findViewById(R.id.btn_buy);
            viewHolder.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            viewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
            viewHolder.tvShopTitle = (TextView) convertView.findViewById(R.id.tv_shop_title);
            viewHolder.imgShop = (RatioImageView) convertView.findViewById(R.id.img_shop);
            viewHolder.imgShouCang = (ImageView) convertView.findViewById(R.id.img_shoucang);
            // The holder is kept in the tag so reused rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The item is looked up on every bind, including for recycled rows, so the fields below
        // always show the current position.
        final GoodsDetail goodsDetail = arrayList.get(position);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Only a supplier_id of exactly "0" adds the image span before the name; a null value
        // skips it.
        if ("0".equals(goodsDetail.supplier_id)) {
            builder.append(BitmapUtil.setImageSpan(context));
        }
        builder.append(goodsDetail.goods_name);
        viewHolder.tvShopTitle.setText(builder);
        // The image is loaded from img_url with default_nopic as the placeholder.
        ImageLoader.getInstance().displayImage(goodsDetail.img_url, viewHolder.imgShop, Utils.getOptions(R.drawable.default_nopic));
        viewHolder.tvNewPrice.setText("¥" + goodsDetail.shop_price);
        setTextDle(viewHolder.tvOldPrice, "¥" + goodsDetail.market_price);

        // Any collect value other than 0 is shown as favourited.
        if (goodsDetail.collect == 0) {
            viewHolder.imgShouCang.setImageResource(R.drawable.shou0);
        } else {
            viewHolder.imgShouCang.setImageResource(R.drawable.shou1);
        }
        // The listener is reset on each bind so a recycled row never acts on a previous item.
        // collect is checked at click time to choose between adding and deleting.
        viewHolder.imgShouCang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsDetail.collect == 0) {
                    addCollect(goodsDetail);
                } else {
                    del(goodsDetail);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        /**
         * 购买按钮
         **/
        public RelativeLayout btnBuy;
        /**
         * 新价格
         **/
        public TextView tvNewPrice;
        /**
         * 旧价格
         **/
        public TextView tvOldPrice;
        /**
         * 标题
         **/
        public TextView tvShopTitle;
        /**
         * 图片
         **/
        public RatioImageView imgShop;
        /**
         * 收藏
         **/
        public ImageView imgShouCang;
    }

    /**
     * 加入收藏
     */
    private void addCollect(final GoodsDetail goodsDetail) {
        // With no stored sesskey the user is prompted and sent to login, and no request is made.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            ((BaseActivity) context).showErrorMessage("请登录");
            ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                //添加收藏
                jsonObject.put("goods_id", goodsDetail.goods_id);

                ((BaseActivity) context).loadingHud();

                TLog.e("VersonInfo", "goods_id " + goodsDetail.goods_id);

                // Both callbacks close the HUD opened above. A failure is only logged and leaves
                // collect as it was.
                ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/Collect/addCollect", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        ((BaseActivity) context).hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        ((BaseActivity) context).hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        // On 200, collect becomes 1 and the list redraws so the icon shows shou1;
                        // no event is posted on this path. Other codes go to errorMsg.
                        if (result.code == 200) {
                            goodsDetail.collect = 1;
                            notifyDataSetChanged();
                        } else {
                            ((BaseActivity) context).errorMsg(result);
                        }
                    }
                });
            } catch (Exception e) {
                // A JSON building error is only printed.
                e.printStackTrace();
            }
        }
    }


    /**
     * 删除收藏
     */
    private void del(final GoodsDetail goodsDetail) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // An empty key goes straight to the login screen without a message.
        if (TextUtils.isEmpty(userKey)) {
            ((BaseActivity) context).startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                //删除收藏
                jsonObject.put("goods_id", goodsDetail.goods_id);
                ((BaseActivity) context).loadingHud();
                ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/Collect/delCollect", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        ((BaseActivity) context).hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        ((BaseActivity) context).hudDismiss();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        // On 200, collect becomes 0, the icon redraws to shou0, and a GOODS_CANCLE
                        // event with goods_id in name is posted on the default bus. Other codes go
                        // to errorMsg.
                        if (result.code == 200) {
                            goodsDetail.collect = 0;
                            notifyDataSetChanged();
                            EventBusBody eventBusBody=new EventBusBody();
                            eventBusBody.fromActivity="GOODS_CANCLE";
                            eventBusBody.name=goodsDetail.goods_id;
                            EventBus.getDefault().post(eventBusBody);
                        } else {
                            ((BaseActivity) context).errorMsg(result);
                        }
                    }
                });
            } catch (Exception e) {
                // Only printed, so the user sees nothing when the body cannot be built.
                e.printStackTrace();
            }
        }
    }

    private void setTextSize(TextView textView, String text) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text.contains(".")) {
            sp.setSpan(new RelativeSizeSpan(0.7f), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sp);
    }

    private void setTextDle(TextView textView, String text) {
        SpannableString sp = new SpannableString(text);
        // The strikethrough covers the full "¥" plus price text, which is never empty here.
        sp.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
}
