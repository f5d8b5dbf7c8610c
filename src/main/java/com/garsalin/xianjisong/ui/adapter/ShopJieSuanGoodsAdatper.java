/*
 * Shows the goods of one shop on the order confirmation screen, with thumbnail, name, attributes,
 * price and quantity for each. goodsclass chooses the price form for all rows: 0 shows goods_price
 * as money, and any other value shows exchange_integral as points. Rows are read-only, and nothing
 * here changes the list or calls back to an owner.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsConfir;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;

import java.util.ArrayList;

public class ShopJieSuanGoodsAdatper extends BaseAdapter {

    private Context context;
    private ArrayList<GoodsConfir> arrayList;
    /**
     * Fixed at construction and applied to every row, so a list cannot mix cash and points prices.
     */
    private int goodsclass;

    public ShopJieSuanGoodsAdatper(Context context, ArrayList<GoodsConfir> arrayList, int goodsclass) {
        this.context = context;
        this.arrayList = arrayList;
        this.goodsclass = goodsclass;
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
        // A row view is inflated only when none is recycled. Otherwise its ViewHolder comes from
        // the tag, and every view below is set again.
        if(convertView == null){
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_lv_jjiesuan_goods,null);
            vh.imgShop = (RatioImageView) convertView.findViewById(R.id.img_shop);
            vh.tvShopTitle = (TextView) convertView.findViewById(R.id.tv_shop_title);
            vh.tvGuige = (TextView) convertView.findViewById(R.id.tv_guige);
            vh.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            vh.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        GoodsConfir goodsDetail = arrayList.get(position);
        ImageLoader.getInstance().displayImage(goodsDetail.goods_thumb, vh.imgShop, Utils.getOptions(R.drawable.default_nopic));
        // Newlines in the attribute text become spaces so it fits on one line.
        vh.tvGuige.setText(goodsDetail.goods_attr.replace("\n", " "));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(goodsclass == 0){
            // goods_price is a string here, so it is parsed to a double before money formatting.
            // For example, "12.5" is parsed to 12.5 and passed to Utils.getMoenyString.
            vh.tvNewPrice.setText(Utils.getMoenyString(Double.parseDouble(goodsDetail.goods_price)));
            builder.append(goodsDetail.goods_name);
        }else{
            builder.append(goodsDetail.goods_name);
            // Points items show the points label followed by exchange_integral in place of a money
            // price.
            vh.tvNewPrice.setText("积分"+goodsDetail.exchange_integral);
        }
        vh.tvShopTitle.setText(builder);
        // The quantity is shown with an "x" prefix, so 2 shows "x2".
        vh.tvNum.setText("x"+goodsDetail.goods_number);
        return convertView;
    }

    public class ViewHolder{
        private RatioImageView imgShop;
        private TextView tvShopTitle,tvGuige,tvNewPrice,tvNum;
    }

    /**
     * Puts a strikethrough span over the whole string and sets it on the view.
     */
    private void setTextDle(TextView textView, String str){
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }
}
