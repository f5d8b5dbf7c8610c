/*
 * Binds points-exchange goods into RecyclerView cards showing image, name, points price, a
 * struck-through cash price and remaining stock. The held list is shared with the caller.
 * updateRes can refill it in place, and then the whole view refreshes. Tapping a card opens
 * GoodsDetailActivity with that goods id and a goods_class of 1.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeRecyclerJFAdapter extends RecyclerView.Adapter<HomeRecyclerJFAdapter.ViewHolder> {

    private Context context;
    private List<GoodsJifen> arrayList;

    public HomeRecyclerJFAdapter(Context context, List<GoodsJifen> arrayList) {
        this.context = context;
        // A null argument is swapped for an empty list, so later code never has to handle a null
        // list.
        if (arrayList != null) {
            this.arrayList = arrayList;
        } else {
            this.arrayList = new ArrayList<GoodsJifen>();
        }
    }

    /**
     * Clears and refills the held list instead of replacing it. Because a non-null constructor
     * argument is kept by reference, this also changes the caller's list. A null argument is
     * ignored and no refresh is triggered.
     */
    public void updateRes(List<GoodsJifen> teaSupplierGoodsList) {
        if (teaSupplierGoodsList != null) {
            arrayList.clear();
            arrayList.addAll(teaSupplierGoodsList);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated without a parent, so layout_* attributes on the item layout's root
        // are not applied.
        View view = View.inflate(context, R.layout.item_home_jifen, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final GoodsJifen goods = arrayList.get(position);
        viewHolder.tvTitle.setText(goods.goods_name);
        ImageLoader.getInstance().displayImage(goods.goods_thumb,
                viewHolder.imgGoods, Utils.getOptions(R.drawable.default_nopic));
        // Concatenating with an empty string turns the points value into a String for setText.
        viewHolder.tvNewPrice.setText("" + goods.exchange_integral);
        // The cash price gets a "¥" prefix and a line through it, for example shop_price 12.50
        // shows as a struck "¥12.50".
        setTextDle(viewHolder.tvOldPrice, "¥" + goods.shop_price);
        // For example, goods_number 5 shows as "剩余5件".
        viewHolder.tvNum.setText("剩余" + goods.goods_number + "件");

        // The listener is set per bind so it captures this position's goods rather than a recycled
        // holder's earlier one.
        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goods_id", goods.goods_id);
                intent.putExtra("goods_class", 1);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count always follows the held list, so updateRes has already changed it by the time
        // notifyDataSetChanged runs.
        return arrayList != null ? arrayList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RatioImageView imgGoods;
        public TextView tvTitle, tvNewPrice, tvOldPrice, tvNum;
        private RelativeLayout ll;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            imgGoods = (RatioImageView) itemView.findViewById(R.id.img_goods);
            ll = (RelativeLayout) itemView.findViewById(R.id.view_root);
            tvNewPrice = (TextView) itemView.findViewById(R.id.tv_new_price);
            tvOldPrice = (TextView) itemView.findViewById(R.id.tv_old_price);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }

    /**
     * Covers the whole string with one strikethrough span. With SPAN_EXCLUSIVE_EXCLUSIVE, text
     * inserted later at either end falls outside the span. An empty string gives a zero-length
     * span.
     */
    private void setTextDle(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StrikethroughSpan(), 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }
}
