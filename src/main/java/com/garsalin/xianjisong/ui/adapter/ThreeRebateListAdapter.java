/*
 * Shows rebate records. Each ThreeRebate in the caller's list fills a recycled row with its order
 * number, formatted add time, rebate level, order amount and the rebate credited, each wrapped in
 * fixed Chinese labels.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ThreeRebate;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rebate entries: order number, time, level, order amount and the rebate earned.
 */
public class ThreeRebateListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ThreeRebate> list;
    /**
     * Created once and shared by all rows, not built on each bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ThreeRebateListAdapter(Context context, ArrayList<ThreeRebate> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so changes show after notifyDataSetChanged.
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
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a root, so the item root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.item_three_rebate, null);
            holder = new ViewHolder();
            // The holder fields are looked up once per new row and reused whenever the ListView
            // passes back a recycled view.
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ThreeRebate item = list.get(position);
        holder.tvNum.setText("订单号：" + item.order_sn);
        // add_time is in seconds
        holder.tvTime.setText(TimeUtils.getTime(item.add_time * 1000L, dateFormat));
        // The level is placed between the label and 级, e.g. a parent_level of 2 gives 返利级别：2级.
        holder.tvLevel.setText("返利级别：" + item.parent_level + "级");
        holder.tvAmount.setText("订单金额：¥" + item.real_amount);
        // The plus sign is fixed text placed before price, e.g. 5.00 becomes +¥5.00.
        holder.tvPrice.setText("+¥" + item.price);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvNum;
        private TextView tvTime;
        private TextView tvLevel;
        private TextView tvAmount;
        private TextView tvPrice;
    }
}
