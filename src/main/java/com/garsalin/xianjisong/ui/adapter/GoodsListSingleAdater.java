/*
 * Binds caller-owned GoodsDetail records to recycled rows from item_fragmenthome_shop2, showing
 * the title, the current price and a struck-through market price. Each row also has a buy button
 * whose tap shows a short "buy" toast. Rows are recycled through a ViewHolder kept in the view's
 * tag, and every bind rewrites the text fields and the listener from the item at that position.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;

import java.util.ArrayList;

public  class GoodsListSingleAdater extends BaseAdapter {

    private  int Type=1;//展示形式
    private Context context;
    private ArrayList<GoodsDetail> arrayList;

    /**
     * Keeps the list by reference; after changing it the caller must call notifyDataSetChanged so
     * getCount and getView follow.
     */
    public GoodsListSingleAdater(Context context, ArrayList<GoodsDetail> arrayList) {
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
        // Position serves as the id, so an id names a slot, not a goods item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when nothing is recycled; a recycled view must carry the ViewHolder set
        // here as its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_fragmenthome_shop2, null);
            viewHolder.btnBuy = (RelativeLayout) convertView.findViewById(R.id.btn_buy);
            viewHolder.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
            viewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
            viewHolder.tvShopTitle = (TextView) convertView.findViewById(R.id.tv_shop_title);
            viewHolder.imgShop = (ImageView) convertView.findViewById(R.id.img_shop);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        GoodsDetail goodsDetail = arrayList.get(position);
        viewHolder.tvShopTitle.setText(goodsDetail.goods_name);
            viewHolder.tvNewPrice.setText("¥" + goodsDetail.shop_price);

        // Set again on each bind, since the row view may be a recycled one.
        viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"buy",Toast.LENGTH_SHORT).show();
            }
        });

        setTextDle(viewHolder.tvOldPrice, "¥" + goodsDetail.market_price);
        return convertView;
    }

//截取价格 根据“.”分两段字体显示大小
    private void setTextSize(TextView tv, String data) {
        // Shrinks the first character to 70%, plus the last two when a dot appears. For "¥3.20"
        // that is "¥" and "20". Non-empty text is required for the first span.
        SpannableString msp = new SpannableString(data);
        msp.setSpan(new RelativeSizeSpan((float) 0.7), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (data.contains(".")) {
            msp.setSpan(new RelativeSizeSpan((float) 0.7), data.length() - 2, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(msp);

    }

    //设置删除滑线
    private void setTextDle(TextView tv, String data) {
        // The strikethrough spans the whole text, so the "¥" prefix is struck through along with
        // the price.
        SpannableString msp = new SpannableString(data);

        msp.setSpan(new StrikethroughSpan(), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(msp);
    }



    public class ViewHolder {
        public ImageView imgShop;
        public RelativeLayout btnBuy;
        public TextView tvShopTitle;
        public TextView tvNewPrice;
        public TextView tvOldPrice;
    }

}
