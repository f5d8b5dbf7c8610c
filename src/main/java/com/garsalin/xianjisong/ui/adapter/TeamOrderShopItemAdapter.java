/*
 * Lists the goods in an order, one row per item showing its image, name, attribute text, formatted
 * price and quantity. Unlike the other adapters here, it keeps no LayoutInflater and inflates rows
 * through View.inflate with the stored context. Rows are inflated once, their views are kept in a
 * holder set as the tag, and every getView call rebinds them from the item at that position.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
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

public class TeamOrderShopItemAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<GoodsJifen> arrayList;

    /**
     * Keeps the caller's list itself, so the rows reflect whatever that list holds when the view
     * refreshes.
     */
    public TeamOrderShopItemAdapter(Context context, ArrayList<GoodsJifen> arrayList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and looked up. Recycled rows get their holder from the tag,
        // and all five views are refilled below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_elv_orderitem_new, null);
            viewHolder.imgOrderGoods = (ImageView) convertView.findViewById(R.id.img_order_goods);
            viewHolder.tvGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            viewHolder.tvGoodsGuige = (TextView) convertView.findViewById(R.id.tv_goods_guige);
            viewHolder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            viewHolder.tvGoodsPriceJian = (TextView) convertView.findViewById(R.id.tv_goods_price_jian);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GoodsJifen item = arrayList.get(position);
        viewHolder.tvGoodsGuige.setText(item.goods_attr);
        // goods_price arrives as text and is parsed to a double before Utils.getMoenyString
        // formats it. Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null, and either would propagate out of getView.
        viewHolder.tvGoodsPrice.setText(Utils.getMoenyString(Double.parseDouble(item.goods_price)));
        viewHolder.tvGoodsTitle.setText(item.goods_name);
        // The quantity gets an x prefix, so a count of 2 shows as x2.
        viewHolder.tvGoodsPriceJian.setText("x" + item.goods_number);
        ImageLoader.getInstance().displayImage(item.goods_img, viewHolder.imgOrderGoods, Utils.getOptions(R.drawable.default_nopic));
        return convertView;
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to the adapter that created
     * it.
     */
    public class ViewHolder {
        private ImageView imgOrderGoods;
        private TextView tvGoodsTitle;
        private TextView tvGoodsGuige;
        private TextView tvGoodsPrice;
        private TextView tvGoodsPriceJian;
    }
}
