/*
 * Shows the value-card change log, one row per ChuZhiKaList entry with its description, formatted
 * time and amount. Rows reuse cached views through a ViewHolder stored in the view tag, and every
 * bind resets both the text and the amount colour. One SimpleDateFormat is created per adapter and
 * shared by all rows.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ChuZhiKaList;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Value-card (V币) log: reason, time and the signed amount of each change.
 */
public class ChuZhiListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ChuZhiKaList> list;
    /**
     * Only used from getView on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ChuZhiListAdapter(Context context, ArrayList<ChuZhiKaList> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_money_list, null);
            holder = new ViewHolder();
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChuZhiKaList item = list.get(position);
        holder.tvDesc.setText(item.change_desc);
        // change_time is in seconds
        holder.tvTime.setText(TimeUtils.getTime(item.change_time * 1000L, dateFormat));
        holder.tvMoney.setText(item.valuecard_money);
        // spending (a "-" amount) in the normal colour, income in green
        if (item.valuecard_money != null && item.valuecard_money.contains("-")) {
            holder.tvMoney.setTextColor(context.getResources().getColor(R.color.main_text));
        } else {
            holder.tvMoney.setTextColor(context.getResources().getColor(R.color.green_1));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvDesc;
        private TextView tvTime;
        private TextView tvMoney;
    }
}
