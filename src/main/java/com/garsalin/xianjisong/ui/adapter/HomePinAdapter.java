/*
 * Feeds a RecyclerView with group-buy products. Each card shows an image, a title and the group
 * price, plus either how many teams have formed with their head images or the team size and
 * single-buy price. The adapter keeps the caller's list, refills it in place through updateRes,
 * and opens GoodsDetailPinActivity with the product and group ids when a card is tapped.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsDetailPinTuan;
import com.garsalin.xianjisong.ui.activity.GoodsDetailPinActivity;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class HomePinAdapter extends RecyclerView.Adapter<HomePinAdapter.ViewHolder> {
    private Context context;
    private List<GoodsDetailPinTuan> arrayList;

    public HomePinAdapter(Context context, List<GoodsDetailPinTuan> arrayList) {
        this.context = context;
        // A null list is replaced with an empty one, so arrayList is non-null from here on. A
        // non-null list is kept by reference and shared with the caller.
        if (arrayList != null) {
            this.arrayList = arrayList;
        } else {
            this.arrayList = new ArrayList<>();
        }
    }


    /**
     * Replaces the contents in place and redraws every row. A null argument is ignored and the old
     * rows stay.
     */
    public void updateRes(List<GoodsDetailPinTuan> teaSupplierGoodsList) {
        if (teaSupplierGoodsList != null) {
            arrayList.clear();
            arrayList.addAll(teaSupplierGoodsList);
            notifyDataSetChanged();
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = View.inflate(context, R.layout.item_goods_pin, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final GoodsDetailPinTuan goodsDetail = arrayList.get(i);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if ("0".equals(goodsDetail.supplier_id)) {
            builder.append(BitmapUtil.setImageSpan(context));
        }
        builder.append(goodsDetail.group_name);
        // Holders are recycled, so head images added for an earlier item are cleared before this
        // item's are drawn.
        viewHolder.rlTouxiang.removeAllViews();
        // With team_num 3 the card shows "已成3团" and head images sized by the h_dp_25 dimension.
        // With 0 it shows the group size, "人团 · 单买价", the shop price and "元".
        if (goodsDetail.team_num > 0) {
            viewHolder.tvNum.setText("已成" + goodsDetail.team_num + "团");
            BitmapUtil.touxiangLine(context,viewHolder.rlTouxiang,goodsDetail.pintuan_team_headimg,
                    (int) context.getResources().getDimension(R.dimen.h_dp_25),(int) context.getResources().getDimension(R.dimen.h_dp_25));
        } else {
            viewHolder.tvNum.setText(goodsDetail.group_num + "人团 · 单买价" +goodsDetail.shop_price+"元");
        }

        viewHolder.tvTitle.setText(builder);
        ImageLoader.getInstance().displayImage(goodsDetail.goods_thumb_url, viewHolder.imgGoods, Utils.getOptions(R.drawable.default_nopic));
        viewHolder.tvPrice.setText(Utils.getMoenyString(goodsDetail.group_price));
        // Each bind sets a new listener bound to this position's item, so a recycled card opens
        // the product it now shows.
        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, GoodsDetailPinActivity.class);
                intent.putExtra("goods_id",goodsDetail.goods_id);
                intent.putExtra("group_id",goodsDetail.group_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList!=null? arrayList.size():0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPrice;
        public TextView tvTitle;
        public TextView tvNum;
        public RatioImageView imgGoods;
        private RelativeLayout ll;
        private RelativeLayout rlTouxiang;


        public ViewHolder(View view) {
            super(view);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            imgGoods = (RatioImageView) view.findViewById(R.id.img_goods);
            ll = (RelativeLayout) view.findViewById(R.id.view_root);
            rlTouxiang = (RelativeLayout) view.findViewById(R.id.rl_touxiang);

        }
    }
}
