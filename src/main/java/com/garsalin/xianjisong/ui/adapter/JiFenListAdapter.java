/*
 * Shows a points history list. The adapter keeps the caller's list of JiFenList entries. For each
 * row the ListView asks for, it fills a new or recycled row with the entry's description, its
 * formatted change time and its points value. One date format instance is shared by all rows.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.JiFenList;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 积分明细：变动说明、变动时间（change_time 为秒）和变动积分数
 */
public class JiFenListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JiFenList> list;
    /**
     * Built once per adapter and reused in every getView call. SimpleDateFormat is not
     * thread-safe, so it must only be used from the thread that binds rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public JiFenListAdapter(Context context, ArrayList<JiFenList> list) {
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
        // A null convertView means a new row: it is inflated and its three TextViews are cached in
        // a holder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_jifen, parent, false);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_jifen_desc);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_jifen_time);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_jifen_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JiFenList item = list.get(position);
        viewHolder.tvDesc.setText(item.change_desc);
        // Seconds become milliseconds before formatting, e.g. 90 becomes 90000.
        viewHolder.tvTime.setText(TimeUtils.getTime(item.change_time * 1000, dateFormat));
        viewHolder.tvNum.setText(item.pay_points);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvDesc;
        private TextView tvTime;
        private TextView tvNum;
    }
}
