/*
 * Lists RedLaiYuan records as text rows of item_lv_red_lai, each with a time, the order number and
 * two amount fields, every one behind a fixed label. Rows are recycled through a ViewHolder kept
 * in the view tag. Every bind overwrites all four texts, so nothing carries over from the item a
 * recycled view showed before. The date pattern is created once per adapter and shared by all
 * rows.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.RedLaiYuan;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RedLaiYuanAdatper extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RedLaiYuan> list;
    private Integer itemSelected = 0;
    /**
     * The pattern runs from year down to minute, so seconds never appear in the time text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public RedLaiYuanAdatper(Context context, ArrayList<RedLaiYuan> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, and the holder is attached as the tag so later binds can
            // skip the lookups.
            convertView = inflater.inflate(R.layout.item_lv_red_lai, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tvMeny = (TextView) convertView.findViewById(R.id.tv_meny);
            viewHolder.tvMeny1 = (TextView) convertView.findViewById(R.id.tv_meny1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RedLaiYuan bean = list.get(position);
        // add_time is multiplied by 1000L so the product is computed as a long: a value of
        // 1500000000 becomes 1500000000000 instead of overflowing int arithmetic.
        // TimeUtils.getTime then formats it with dateFormat.
        viewHolder.tvTime.setText("时　　间：" + TimeUtils.getTime((bean.add_time * 1000L), dateFormat));
        viewHolder.tvNum.setText("订  单  号：" + bean.order_sn);
        // Both amounts are shown as they come from the bean, with no rounding or currency
        // formatting.
        viewHolder.tvMeny.setText("预计返利：" + bean.user_dividend_amount);
        viewHolder.tvMeny1.setText("已  返  利：" + bean.user_already_dividend);
        return convertView;
    }


    /**
     * Static, so it holds no reference to the adapter; each field is set once when its row is
     * inflated.
     */
    public static class ViewHolder {
        private TextView tvTime;
        private TextView tvNum;
        private TextView tvMeny;
        private TextView tvMeny1;

    }


}
