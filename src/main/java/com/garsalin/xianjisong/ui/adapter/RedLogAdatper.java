/*
 * Lists RedLogDetail records as text rows of item_lv_red_log, each showing a formatted time, an
 * amount and an order number, every one behind a fixed label. Rows are recycled through a
 * ViewHolder kept in the view tag, and every bind overwrites all three texts. One date pattern,
 * from year to minute, is created per adapter and reused for every row.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.RedLogDetail;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RedLogAdatper extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RedLogDetail>list;
    private Integer itemSelected = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public RedLogAdatper(Context context, ArrayList<RedLogDetail> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list=list;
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
            // A new row is inflated only when no recycled view is passed in; otherwise the cached
            // holder supplies its views.
            convertView = inflater.inflate(R.layout.item_lv_red_log, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tvMeny = (TextView) convertView.findViewById(R.id.tv_meny);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RedLogDetail bean = list.get(position);
        // The multiplier 1000L makes the product long, so a value such as 1500000000 becomes
        // 1500000000000 without overflowing int before TimeUtils.getTime formats it.
        viewHolder.tvTime.setText("分红时间："+ TimeUtils.getTime((bean.add_time*1000L), dateFormat));
        // dividend_amount is appended after the currency sign as it comes, without rounding or
        // formatting.
        viewHolder.tvMeny.setText("分红金额：\u00a5" + bean.dividend_amount);
        viewHolder.tvNum.setText("订  单  号：" + bean.order_sn);
        return convertView;
    }


    /**
     * Static, so each holder keeps only the three TextViews found when its row was inflated.
     */
    public static class ViewHolder {
        private TextView tvTime;
        private TextView tvNum;
        private TextView tvMeny;

    }


}
