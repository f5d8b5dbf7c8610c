/*
 * Backs the points-mall list, binding each GoodsJifen to an image, a name, the points, a
 * struck-through market price and a redeemed count. Rows reuse views cached in a ViewHolder on the
 * tag. The two optional fields are set in both of their branches, so a recycled row never shows
 * stale text. setTextDle wraps the whole price string in one StrikethroughSpan before setting it.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.utils.Utils;

import java.util.ArrayList;

/**
 * 积分商城列表：图片、名称、兑换积分、市场价（划线）和已兑换数量
 */
public class GoodsJiFenNewAdatper extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GoodsJifen> list;

    public GoodsJiFenNewAdatper(Context context, ArrayList<GoodsJifen> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against the parent without attaching, so the layout params from the row XML
            // are kept.
            convertView = inflater.inflate(R.layout.item_lv_goods_jifen_new, parent, false);
            viewHolder.imgGoods = (ImageView) convertView.findViewById(R.id.img_goods);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tvJifen = (TextView) convertView.findViewById(R.id.tv_goods_jifen);
            viewHolder.tvMarketPrice = (TextView) convertView.findViewById(R.id.tv_market_price);
            viewHolder.tvSaleNum = (TextView) convertView.findViewById(R.id.tv_sale_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GoodsJifen goods = list.get(position);
        ImageLoader.getInstance().displayImage(goods.goods_thumb, viewHolder.imgGoods, Utils.getOptions(R.drawable.default_nopic));
        viewHolder.tvName.setText(goods.goods_name);
        viewHolder.tvJifen.setText("积分" + goods.exchange_integral);
        // An empty or null market_price clears the text rather than leaving the previous row's
        // price; otherwise "59" is shown as a struck-through ¥59.
        if (TextUtils.isEmpty(goods.market_price)) {
            viewHolder.tvMarketPrice.setText("");
        } else {
            setTextDle(viewHolder.tvMarketPrice, "¥" + goods.market_price);
        }
        // sale_num "12" becomes 已兑换12件; an empty or null value shows nothing.
        viewHolder.tvSaleNum.setText(TextUtils.isEmpty(goods.sale_num) ? "" : "已兑换" + goods.sale_num + "件");
        return convertView;
    }

    /**
     * 划线价
     */
    private void setTextDle(TextView textView, String str) {
        // The span runs from index 0 to str.length(), so for ¥59 it covers all three characters.
        // EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge unstruck.
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    private static class ViewHolder {
        private ImageView imgGoods;
        private TextView tvName;
        private TextView tvJifen;
        private TextView tvMarketPrice;
        private TextView tvSaleNum;
    }
}
