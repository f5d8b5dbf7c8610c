/*
 * Shows each BackServce's content as one text row and has no click handling of its own. getItem
 * returns the entry at a position, so a list listener can read the chosen service.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.BackServce;

import java.util.ArrayList;

/**
 * 选择服务类型对话框的列表（仅退款、退货、维修……），显示每项的 content
 */
public class BackListAdatper extends BaseAdapter {
    private Context context;
    /**
     * The inflater is created once in the constructor instead of for every row.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference and must not be null, because getCount calls size() on it.
     */
    private ArrayList<BackServce> list;

    public BackListAdatper(Context context, ArrayList<BackServce> list) {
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
            // Inflated against the parent but not attached, so the row's layout params from
            // item_lv_dialog_text are applied.
            convertView = inflater.inflate(R.layout.item_lv_dialog_text, parent, false);
            viewHolder.tvText = (TextView) convertView.findViewById(R.id.tv_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every call because convertView may have shown a different item.
        viewHolder.tvText.setText(list.get(position).content);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvText;
    }
}
