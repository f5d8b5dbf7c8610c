/*
 * Shows withdrawal records. Each TianXianMx in the caller's list fills a recycled row with the
 * payment channel and account, the formatted add time, the unsigned amount and the status name.
 * The status colour comes from is_paid.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.TianXianMx;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Withdrawal records: channel and account, time, amount and state.
 */
public class TiXianListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TianXianMx> list;
    /**
     * Shared by all rows and used only from getView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public TiXianListAdapter(Context context, ArrayList<TianXianMx> list) {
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
            // Inflated without a root, so the ListView assigns default layout params.
            convertView = inflater.inflate(R.layout.item_tixian_list, null);
            holder = new ViewHolder();
            holder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TianXianMx item = list.get(position);
        // The channel and account are joined by one space after the fixed label.
        holder.tvAccount.setText("提现到：" + item.payment + " " + item.bank_account);
        // add_time is in seconds
        holder.tvTime.setText(TimeUtils.getTime(item.add_time * 1000L, dateFormat));
        // Every minus sign is removed, so a stored "-100.00" shows as "¥ 100.00", and a null
        // amount shows only "¥ ".
        holder.tvMoney.setText("¥ " + (item.amount == null ? "" : item.amount.replace("-", "")));
        // status_name is shown as sent; only its colour is chosen here.
        holder.tvState.setText(item.status_name);
        // unpaid records in green, finished ones grey
        if (item.is_paid == 0) {
            holder.tvState.setTextColor(context.getResources().getColor(R.color.green_1));
        } else {
            // Only is_paid 0 is green; every other value is grey. The colour is set in both
            // branches because a recycled row keeps its previous colour.
            holder.tvState.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvAccount;
        private TextView tvTime;
        private TextView tvMoney;
        private TextView tvState;
    }
}
