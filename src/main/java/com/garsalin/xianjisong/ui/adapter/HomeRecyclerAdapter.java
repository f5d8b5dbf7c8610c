/*
 * Feeds a horizontal RecyclerView of goods, binding each GoodsDetail to an image, a name and a
 * price, and opening GoodsDetailActivity on click. onCreateViewHolder inflates a row and its
 * ViewHolder looks up the child views once; onBindViewHolder then only sets data and a new click
 * listener. The listener captures the bound item, so a reused holder opens the goods it now shows.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 横向商品条（首页专题/推荐、店铺热销）：图片、名称、价格；点击打开商品详情
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<GoodsDetail> arrayList;

    public HomeRecyclerAdapter(Context context, ArrayList<GoodsDetail> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but with attach set to false, since the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_recycler, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final GoodsDetail goods = arrayList.get(position);
        viewHolder.tvTitle.setText(goods.goods_name);
        viewHolder.tvPrice.setText(Utils.getMoenyString(goods.shop_price));
        // 首页商品给 goods_thumb_url，店铺热销给 goods_thumb
        String imgUrl = TextUtils.isEmpty(goods.goods_thumb_url) ? goods.goods_thumb : goods.goods_thumb_url;
        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.imgGoods, Utils.getOptions(R.drawable.default_nopic));
        viewHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // The id is passed under the plain key goods_id, which GoodsDetailActivity has to
                // read under the same name.
                intent.putExtra("goods_id", goods.goods_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so the RecyclerView shows nothing until data is set.
        return arrayList != null ? arrayList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout viewRoot;
        private RatioImageView imgGoods;
        private TextView tvTitle, tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            // viewRoot is the click target for the whole item.
            viewRoot = (RelativeLayout) itemView.findViewById(R.id.view_root);
            imgGoods = (RatioImageView) itemView.findViewById(R.id.img_goods);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
