/*
 * Backs a grid of points goods, binding each GoodsJifen to an image, a name and the points needed
 * to redeem it. Cells are inflated against the parent without being attached, and their views are
 * cached in a ViewHolder on the tag, so reused cells only get new data. The adapter sets no click
 * listeners.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;

import java.util.ArrayList;

/**
 * 积分商品宫格（积分商城、首页积分换购）：图片、名称、兑换积分
 */
public class GoodsJiFenAdatper extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GoodsJifen> list;

    public GoodsJiFenAdatper(Context context, ArrayList<GoodsJifen> list) {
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
            // Inflating against the parent without attaching keeps the layout params from the cell
            // XML.
            convertView = inflater.inflate(R.layout.item_gv_goods_jifen, parent, false);
            viewHolder.imgGoods = (RatioImageView) convertView.findViewById(R.id.img_goods);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tvJifen = (TextView) convertView.findViewById(R.id.tv_goods_jifen);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GoodsJifen goods = list.get(position);
        // displayImage is called on every bind, so a reused cell always gets this item's
        // goods_thumb, loaded asynchronously.
        ImageLoader.getInstance().displayImage(goods.goods_thumb, viewHolder.imgGoods, Utils.getOptions(R.drawable.default_nopic));
        viewHolder.tvName.setText(goods.goods_name);
        // The points are appended after the 积分 label as given, so exchange_integral 200 reads
        // 积分200.
        viewHolder.tvJifen.setText("积分" + goods.exchange_integral);
        return convertView;
    }

    private static class ViewHolder {
        private RatioImageView imgGoods;
        private TextView tvName;
        private TextView tvJifen;
    }
}
