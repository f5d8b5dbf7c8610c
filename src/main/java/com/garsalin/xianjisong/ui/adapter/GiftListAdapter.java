/*
 * Lists gift entries, one row each, showing the image, the name, a fixed quantity and a
 * shipping-status badge, and taps open the goods details or a logistics dialog. Rows reuse a
 * GiftHolder kept in the view tag, and each bind resets the click listeners and badge styling for
 * the current GiftList. A tap on the logistics button reads the saved session key and opens login
 * when it is empty. Otherwise it posts the key, order id and type through ShopHttpClient.getOnUi,
 * parses the reply with fastjson into Result<WuLiu> and shows it in a DialogFragmentWindow. The
 * Context must be a BaseActivity, because the loading hud, error messages, login navigation and
 * fragment manager are all reached by casting it.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.GiftList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.WuLiu;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.DialogFragmentWindow;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initializer with the caller's list, so updateRes and addRes
     * change that same list object.
     */
    private List<GiftList> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public GiftListAdapter(Context context,List<GiftList> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the rows in place by clearing and then appending before the refresh; a null
     * argument leaves the current rows untouched.
     */
    public void updateRes(List<GiftList> list) {
        if(list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }
    /**
     * Appends rows to the end, for example for the next page; a null argument is ignored.
     */
    public void addRes(List<GiftList> list) {
        if(list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are replaced or shifted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftHolder holder;
        if (convertView == null) {
            holder = new GiftHolder();
            // Inflated without a parent, so the item layout's root layout params are not resolved
            // against the list.
            convertView = inflater.inflate(
                    R.layout.item_gift_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.giftImg = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.tvOne = (TextView) convertView.findViewById(R.id.tv_one);
            holder.tvTwo = (TextView) convertView.findViewById(R.id.tv_two);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        // goods is final so the listeners below capture this row's item; they are set again on
        // every bind, so a recycled row never opens the previous item.
        final GiftList goods = list.get(position);
        ImageLoader.getInstance().displayImage(goods.image_url, holder.giftImg, Utils.getOptions(R.drawable.default_nopic));
        holder.num.setText("x 1");
        // Concatenating with an empty string turns a null gift_name into the text "null" instead
        // of throwing.
        holder.name.setText(""+goods.gift_name);

        holder.giftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goGoodsDetal(goods);
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goGoodsDetal(goods);
            }
        });
        // Only status 2 shows the logistics button and the green badge; any other status hides
        // tvOne and uses the gray badge. Both branches set tvTwo's text, color and background so a
        // recycled row does not keep the other state's style.
        if(2 == goods.status) {
            holder.tvOne.setVisibility(View.VISIBLE);
            holder.tvTwo.setText("已发货");
            holder.tvOne.setText("查看物流");
            holder.tvOne.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.tvOne.setBackgroundResource(R.drawable.bg_stroke_gray_1);
            holder.tvTwo.setTextColor(context.getResources().getColor(R.color.green_1));
            holder.tvTwo.setBackgroundResource(R.drawable.bg_stroke_green_1);
        } else {
            holder.tvOne.setVisibility(View.GONE);
            holder.tvTwo.setText("未发货");
            holder.tvTwo.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.tvTwo.setBackgroundResource(R.drawable.bg_stroke_gray_1);
        }

        holder.tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check runs at tap time, so a session saved after the list was bound is
                // still picked up.
                String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if(TextUtils.isEmpty(userKey)) {
                    ((BaseActivity)context).startNewActivity(UserLoginActivity.class);
                } else {
                    getWuliu(userKey, goods.order_id);
                }
            }
        });

        return convertView;
    }

    private void goGoodsDetal(GiftList goods) {
        // Opens details only for a non-empty goods_id that parses to a positive int: "0" does
        // nothing, while "15" starts GoodsDetailActivity with the id string as the extra.
        if(goods != null && !TextUtils.isEmpty(goods.goods_id)) {
            if(Integer.parseInt(goods.goods_id) > 0) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goods_id",goods.goods_id);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 查看物流
     */
    private void getWuliu(String key, String order_id) {
        // Exceptions thrown while building or starting the request are only printed; network
        // failures arrive in onFailure instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("order_id", order_id);
            jsonObject.put("type", 2);
            ((BaseActivity)context).loadingHud();
            ShopHttpClient.getOnUi("https://api.shop.example/shopapi/index.php/order/order_delivery", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // Any failure dismisses the hud and shows a check-network message.
                    TLog.e("VersonInfo","onFailure "+e.toString());
                    ((BaseActivity)context).hudDismiss();
                    ((BaseActivity)context).showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("getGoodsAttrParam","onResponse "+jsonString);
                    ((BaseActivity)context).hudDismiss();
                    // The TypeReference keeps the generic type, so the data field is parsed as a
                    // WuLiu.
                    Result<WuLiu> result = JSON.parseObject(jsonString,new TypeReference<Result<WuLiu>>(){}.getType());
                    // Code 200 counts as success; any other code hands the whole result to
                    // errorMsg.
                    if (result.code == 200) {
                        DialogFragmentWindow fragmentWindow = new DialogFragmentWindow();
                        Bundle args = new Bundle();
                        // If data or delivery_list is null, no dialog appears, so a successful
                        // reply without delivery data leaves the screen unchanged.
                        if(result.data != null && result.data.delivery_list != null) {
                            WuLiu wuLiu = result.data;
                            // Each delivery entry's state is overwritten with the shipped label
                            // before display, whatever the server sent.
                            for (int i = 0; i < wuLiu.delivery_list.size(); i++) {
                                wuLiu.delivery_list.get(i).state = "已发货";
                            }
                            args.putSerializable(DialogFragmentWindow.DELIVERY_INFO, wuLiu);
                            fragmentWindow.setArguments(args);
                            fragmentWindow.show(((BaseActivity)context).getSupportFragmentManager(), "");
                        }
                    } else {
                        ((BaseActivity)context).errorMsg(result);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the row views looked up once at inflation, so later binds skip findViewById.
     */
    public static class GiftHolder {
        private TextView name;
        private TextView num;
        private TextView tvOne;
        private TextView tvTwo;
        private ImageView giftImg;
    }
}
