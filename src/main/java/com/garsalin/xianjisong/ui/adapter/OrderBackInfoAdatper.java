/*
 * Shows the processing steps of a return or refund. Each OrderBackInfo in the caller's list fills
 * a row with its title, its message and, when present, a formatted time. Rows are recycled through
 * a holder kept in the view tag, and one date format is reused for all of them.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.OrderBackInfo;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 退货退款详情的处理记录：每条显示标题、说明和时间（back_time 为秒）
 */
public class OrderBackInfoAdatper extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<OrderBackInfo> list;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public OrderBackInfoAdatper(Context context, ArrayList<OrderBackInfo> list) {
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
            // Inflating against the parent without attaching keeps the item root's layout params,
            // and the ListView attaches the row itself.
            convertView = inflater.inflate(R.layout.item_lv_back_info, parent, false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_back_title);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_back_time);
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_back_message);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderBackInfo item = list.get(position);
        viewHolder.tvTitle.setText(item.back_title);
        viewHolder.tvMessage.setText(item.back_message);
        // A time of zero or less counts as absent and shows an empty string. The else branch must
        // clear the text, or a recycled row would keep the previous step's time.
        if (item.back_time > 0) {
            // Seconds become milliseconds, e.g. 120 becomes 120000.
            viewHolder.tvTime.setText(TimeUtils.getTime(item.back_time * 1000, dateFormat));
        } else {
            viewHolder.tvTime.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvMessage;
    }
}
