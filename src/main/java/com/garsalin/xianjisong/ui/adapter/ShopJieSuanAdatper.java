/*
 * Lists the shops on the order confirmation screen, one row per Shop. Each row holds a nested
 * goods list built from that shop's goods_list, plus delivery, coupon and shipping fee lines. A
 * new goods adapter is made each time a row is bound and is passed goodsclass, which chooses cash
 * or points pricing. Binding also copies shipping.shipping_id into the Shop's shipingId, so that
 * field is set once the row has been shown. Coupon choice is left to the subclass through
 * selectBonus.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Shop;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;

import java.util.ArrayList;

public abstract class ShopJieSuanAdatper extends BaseAdapter {

    private Context context;
    private ArrayList<Shop> arrayList;
    /**
     * Replaced on every getView, so it only ever refers to the adapter of the last row bound.
     */
    private ShopJieSuanGoodsAdatper adatper;
    private int goodsclass;
    /**
     * Left at 0 by the three-argument constructor, which keeps the coupon row visible. Any other
     * value hides it.
     */
    private int type = 0;

    public ShopJieSuanAdatper(Context context, ArrayList<Shop> arrayList, int goodsclass) {
        this.context = context;
        this.arrayList = arrayList;
        this.goodsclass = goodsclass;
    }

    public ShopJieSuanAdatper(Context context, ArrayList<Shop> arrayList, int goodsclass, int type) {
        this.context = context;
        this.arrayList = arrayList;
        this.goodsclass = goodsclass;
        this.type = type;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_lv_jiesuan_shop, null);
            vh.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            vh.lvShopCarItem = (ExpandListView) convertView.findViewById(R.id.lv_shop_car_item);
            vh.tvPeisong = (TextView) convertView.findViewById(R.id.tv_peisong);
            vh.tvQuan = (TextView) convertView.findViewById(R.id.tv_quan);

            vh.tvFee = (TextView) convertView.findViewById(R.id.tv_fee);

            vh.rlQuanClick = (RelativeLayout) convertView.findViewById(R.id.rl_quan_click);
            vh.viewQuan = convertView.findViewById(R.id.view_quan);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Shop item = arrayList.get(position);
        vh.tvShopName.setText(item.shop_name);
        //商品list
        adatper = new ShopJieSuanGoodsAdatper(context, item.goods_list, goodsclass);
        vh.lvShopCarItem.setAdapter(adatper);

        //配送方式
        if (item.shipping != null && !TextUtils.isEmpty(item.shipping.shipping_id)) {
            vh.tvPeisong.setText(item.shipping.shipping_name);
            item.shipingId = item.shipping.shipping_id;
        } else {
            vh.tvPeisong.setText("暂不支持该地区配送");
        }
        //选择优惠券
        vh.rlQuanClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.e("bonusSelect", ":" + item.bonusSelect.bonus_id);
                selectBonus(item, item.bonusSelect.bonus_id);
            }
        });

        if (type == 0) {
            vh.rlQuanClick.setVisibility(View.VISIBLE);
            vh.viewQuan.setVisibility(View.VISIBLE);
        } else {
            vh.rlQuanClick.setVisibility(View.GONE);
            vh.viewQuan.setVisibility(View.GONE);
        }

        //优惠券
        if (item.bonus != null && item.bonus.size() > 0) {
            vh.rlQuanClick.setClickable(true);
            vh.tvQuan.setText(item.bonusSelect.type_name);
        } else {
            vh.tvQuan.setText("暂无可用优惠券");
            vh.rlQuanClick.setClickable(false);
        }


        //运费
        if (item.shipping_fee == 0.00) {
            vh.tvFee.setText("免运费");
        } else {
            vh.tvFee.setText("¥" + item.shipping_fee);
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView tvShopName, tvPeisong, tvQuan, tvFee;
        private ExpandListView lvShopCarItem;
        private View viewQuan;
        private RelativeLayout rlQuanClick;
    }

    /**
     * Puts a strikethrough span over the whole string and sets it on the view.
     */
    private void setTextDle(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    /**
     * Called when the coupon row is tapped, with the row's Shop and its currently selected bonus
     * id.
     */
    public abstract void selectBonus(Shop shop, String bonus_id);
}
