/*
 * Backs a grid of classify cells, each showing only a ClassifyData title. Cells are inflated with
 * the parent for layout params but not attached to it. The title view is cached in a ViewHolder on
 * the tag, so recycled cells only get new text.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ClassifyData;

import java.util.List;

/**
 * 分类宫格：每格显示分类名
 */
public class ClassifyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ClassifyData> list;

    public ClassifyAdapter(Context context, List<ClassifyData> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid can be set up before data arrives. getItem
        // and getView are only asked for positions below this count.
        return list == null ? 0 : list.size();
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
            convertView = inflater.inflate(R.layout.item_classify, parent, false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_classify_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvTitle.setText(list.get(position).title);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvTitle;
    }
}
