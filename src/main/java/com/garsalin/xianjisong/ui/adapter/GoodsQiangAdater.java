/*
 * Shows flash-sale products with their promotion price, struck-through shop price, amount sold, a
 * sold-proportion bar and a countdown. Each getView reuses the cached ViewHolder, then styles the
 * row by the item's order field. A value of 2 marks a sale that has not started and counts down to
 * its start, while 1 marks a running sale and counts down to its end. The chosen time, taken as
 * seconds, is split into days, hours, minutes and seconds and shown zero-padded as DD:HH:MM:SS.
 * The countdown is a snapshot made when the row is bound.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.util.ArrayList;

public class GoodsQiangAdater extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsJifen> arrayList;


    /**
     * Per-bind scratch values shared across rows; each getView overwrites them while binding its
     * row.
     */
    private long restTime = 0;
    private int DAY = 0,  HOUR = 0,  MINUTE = 0,  SECOND = 0;
    private StringBuffer showTime;

    public GoodsQiangAdater(Context context, ArrayList<GoodsJifen> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_shop_qiang, null);
            viewHolder.btnBuy = (RelativeLayout) view.findViewById(R.id.btn_buy);
            viewHolder.tvNewPrice = (TextView) view.findViewById(R.id.tv_new_price);
            viewHolder.tvOldPrice = (TextView) view.findViewById(R.id.tv_old_price);
            viewHolder.tvShopTitle = (TextView) view.findViewById(R.id.tv_shop_title);
            viewHolder.tvQiangNum = (TextView) view.findViewById(R.id.tv_qiang_num);
            viewHolder.tvBiLi = (TextView) view.findViewById(R.id.tv_bili);
            viewHolder.tvQiang = (TextView) view.findViewById(R.id.tv_qiang);
            viewHolder.tvKaiShi = (TextView) view.findViewById(R.id.tv_kaishi);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.imgShop = (CircleImageView) view.findViewById(R.id.img_shop);
            viewHolder.progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final GoodsJifen goodsDetail = arrayList.get(position);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(goodsDetail.goods_name);
        viewHolder.tvShopTitle.setText(builder);
        ImageLoader.getInstance().displayImage(goodsDetail.goods_thumb, viewHolder.imgShop, Utils.getOptions(R.drawable.default_nopic));
        viewHolder.imgShop.setImageRadius(1);
        viewHolder.tvNewPrice.setText("¥" + goodsDetail.promote_price);
        // The old price is drawn with a strikethrough across its whole text by setTextDle.
        setTextDle(viewHolder.tvOldPrice, "¥" + goodsDetail.shop_price);
        viewHolder.tvQiangNum.setText("已抢" + goodsDetail.sale_num + "件");

        // Not yet started: the button turns grey, the time counts to the start, and the sold count
        // and percentage are hidden with INVISIBLE so they keep their space. The bar is reset to 0
        // because the view may be recycled.
        if (goodsDetail.order == 2) {
            restTime = goodsDetail.promote_start_date_time;
            viewHolder.btnBuy.setBackgroundResource(R.drawable.bg_gray_new0);
            viewHolder.tvQiang.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tvKaiShi.setText("距开始");
            viewHolder.tvQiang.setText("马上抢");
            viewHolder.tvBiLi.setText("0" + "%");
            viewHolder.tvQiangNum.setVisibility(View.INVISIBLE);
            viewHolder.tvBiLi.setVisibility(View.INVISIBLE);
            viewHolder.progressbar.setProgress(0);

        } else if (goodsDetail.order == 1) {       //进行中  根据时间 判断
            // Running sale: the sold count and percentage are made visible again, because a
            // recycled row may have hidden them.
            viewHolder.tvQiangNum.setVisibility(View.VISIBLE);
            viewHolder.tvBiLi.setVisibility(View.VISIBLE);
            // proportion is a fraction. For example, 0.456 × 100 = 45.6 is cast to 45, shown as
            // "45%" and used as progress 45.
            viewHolder.tvBiLi.setText((int) (goodsDetail.proportion * 100.0) + "" + "%");
            viewHolder.progressbar.setProgress((int) (goodsDetail.proportion * 100.0));

                restTime = goodsDetail.promote_end_date_time;
            // A green "马上抢" button shows only while goods_number is not the string "0" and time
            // remains. Otherwise the button is grey with "已抢光", which covers sold-out and ended
            // sales alike.
            if (!goodsDetail.goods_number.equals("0") && restTime > 0) {
                viewHolder.tvQiang.setText("马上抢");
                viewHolder.btnBuy.setBackgroundResource(R.drawable.bg_green_new0);
                viewHolder.tvQiang.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.btnBuy.setBackgroundResource(R.drawable.bg_gray_new0);
                viewHolder.tvQiang.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.tvQiang.setText("已抢光");
            }
            viewHolder.tvKaiShi.setText("距结束");
        }
        // A deadline that has passed gives a negative value, which is clamped so the text reads
        // 00:00:00:00.
        if (restTime < 0) {
            restTime = 0;
        }
        // Example: 200000 seconds gives 2 days (172800). 200000 % 3600 = 2000 gives 33 minutes,
        // which leaves 7 hours, and 200000 % 60 = 20 seconds, so the text is 02:07:33:20.
        DAY = (int) (restTime / (60 * 60 * 24));
        HOUR = (int) (restTime % (60 * 60 * 24) / (60 * 60));
        MINUTE = (int) (restTime % (60 * 60 ) / 60);
        SECOND = (int) (restTime % 60);
        TLog.e("ss",DAY+"+++++"+HOUR+"+++++"+MINUTE+"+++++"+SECOND);
        showTime = new StringBuffer();
        if (DAY < 10) {
            showTime.append("0" + DAY + ":");
        } else {
            showTime.append(DAY + ":");
        }
        if (HOUR < 10) {
            showTime.append("0" + HOUR + ":");
        } else {
            showTime.append(HOUR + ":");
        }
        if (MINUTE < 10) {
            showTime.append("0" + MINUTE + ":");
        } else {
            showTime.append(MINUTE + ":");
        }
        if (SECOND < 10) {
            showTime.append("0" + SECOND);
        } else {
            showTime.append("" + SECOND);
        }
        TLog.e("showTime", showTime.toString());
        viewHolder.tvTime.setText(showTime.toString());
        return view;
    }





    //    缩小首字符及小数部分
    private void setTextSize(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (str.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.7f), str.length() - 2,
                    str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(msp);
    }


    //    设置中划线
    private void setTextDle(TextView textView, String str) {
        // The strikethrough covers the whole string; EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge from taking the span.
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }


    /**
     * Its fields are filled once when a row is inflated, then kept in the row's tag for reuse.
     */
    public class ViewHolder {
        public RelativeLayout btnBuy;
        public TextView tvNewPrice;
        public TextView tvOldPrice;
        public TextView tvShopTitle;
        public TextView tvQiangNum;
        public TextView tvBiLi;
        public TextView tvTime;

        public TextView tvKaiShi;
        public TextView tvQiang;
        public CircleImageView imgShop;
        public ProgressBar progressbar;

    }
}
