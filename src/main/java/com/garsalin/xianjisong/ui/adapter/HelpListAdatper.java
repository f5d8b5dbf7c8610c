/*
 * Shows the help article list, one row per NewsList entry with only its title. Rows are inflated
 * against the parent without attaching, and the title view is cached in a ViewHolder on the tag,
 * so a recycled row only gets new text. The adapter sets no click listeners.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.NewsList;

import java.util.ArrayList;

/**
 * 使用帮助列表：每行一篇帮助文章的标题
 */
public class HelpListAdatper extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<NewsList> list;

    public HelpListAdatper(Context context, ArrayList<NewsList> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before the articles load.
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
            convertView = inflater.inflate(R.layout.item_help_list, parent, false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_help_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The title is set on every bind, so a reused row always shows the current article.
        viewHolder.tvTitle.setText(list.get(position).title);
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvTitle;
    }
}
