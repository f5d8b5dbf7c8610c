/*
 * Adapts a list of GoodsBack records into list rows, one per returned goods line, and reuses
 * inflated rows through a ViewHolder kept in each view's tag. Two values fixed at construction,
 * is_exchange and integral, apply to every row. When is_exchange is true, each row's price cell
 * shows the shared integral string. Otherwise it shows a money string parsed from the row's own
 * back_goods_price. OrderBackListAdapter creates one instance for each bound row whose goods_list
 * is non-empty and sets it on that row's nested list view.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsBack;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.Utils;

import java.util.ArrayList;

public class OrderBackItemAdatper extends BaseAdapter {



    private Context context;
    private ArrayList<GoodsBack> arrayList;
    /**
     * Chosen once for the whole adapter, not per item: when true, every row shows integral as its
     * price and skips the supplier_id check.
     */
    private boolean is_exchange = false;
    /**
     * Shown as it stands after a fixed label on every row when is_exchange is true; it is never
     * parsed, so any string is accepted.
     */
    private String integral;

    public OrderBackItemAdatper(Context context, ArrayList<GoodsBack> arrayList, boolean is_exchange, String integral) {
        this.context = context;
        this.arrayList = arrayList;

        this.is_exchange = is_exchange;
        this.integral = integral;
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
        // A row is inflated and its child views are looked up only once; later calls get a
        // recycled convertView and read the same holder back from its tag. Because of this, every
        // value below must be set on each call to overwrite the previous item's text.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_elv_orderitem_2, null);
            viewHolder.imgOrderGoods = (ImageView) convertView.findViewById(R.id.img_order_goods);
            viewHolder.tvGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            viewHolder.tvGoodsGuige = (TextView) convertView.findViewById(R.id.tv_goods_guige);
            viewHolder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tv_goods_num);
            viewHolder.tvGoodsPirce = (TextView) convertView.findViewById(R.id.tv_goods_pirce);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        final GoodsBack item = arrayList.get(position);

        viewHolder.tvGoodsGuige.setText(item.goods_attr);
        viewHolder.tvGoodsNum.setText("x" + item.back_goods_number);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (is_exchange) {
            viewHolder.tvGoodsPirce.setText("积分"+integral);
            builder.append(item.goods_name);
        } else {
            // Putting the literal first keeps a null supplier_id from throwing; only an exact "0"
            // adds the span from BitmapUtil.setImageSpan ahead of the name in the builder.
            if ("0".equals(item.supplier_id)) {
                builder.append(BitmapUtil.setImageSpan(context));

            }
            builder.append(item.goods_name);

            // A null back_goods_price throws NullPointerException and a non-numeric one throws
            // NumberFormatException out of getView; for "12.5", the value 12.5 is what
            // Utils.getMoenyString receives.
            viewHolder.tvGoodsPirce.setText(Utils.getMoenyString(Double.parseDouble(item.back_goods_price)));

        }
        viewHolder.tvGoodsTitle.setText(builder);

        ImageLoader.getInstance().displayImage(item.goods_thumb_url,
                viewHolder.imgOrderGoods, Utils.getOptions(R.drawable.default_nopic));


        return convertView;

    }


    private void setTextDle(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        /**设置删除线*/
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    public class ViewHolder {
        private ImageView imgOrderGoods;
        private TextView tvGoodsTitle;
        private TextView tvGoodsGuige;
        private TextView tvGoodsPirce;

        private TextView tvGoodsNum;
    }
}
