/*
 * Shows a plain list of strings in a selection dialog, one text row per entry. Rows are recycled
 * through a holder stored in the view tag.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;

import java.util.ArrayList;

/**
 * 选择对话框中的文字列表（退货原因、货物状态、物流公司）
 */
public class StringListAdatper extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, held by reference. getCount reads it directly, so it must not be null.
     */
    private ArrayList<String> list;

    public StringListAdatper(Context context, ArrayList<String> list) {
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
        // Ids equal positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Attaching is left to the ListView, while the parent still supplies layout params for
            // the item's root.
            convertView = inflater.inflate(R.layout.item_lv_dialog_text, parent, false);
            viewHolder.tvText = (TextView) convertView.findViewById(R.id.tv_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvText.setText(list.get(position));
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvText;
    }
}
