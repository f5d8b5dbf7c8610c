/*
 * Backs the left column of the classify page, one row per top-level Goods category. Selection
 * lives in each item's selected flag. getView colours the selected row white with green text and
 * all others page_bg with main_text, and getItemSelected scans for the flagged item. The adapter
 * never changes the flags itself, so a new selection shows only after the owner updates them and
 * redraws the list.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Goods;

import java.util.ArrayList;

/**
 * 分类页左侧一级分类：选中的一行（Goods.selected）白底绿字，其余灰底灰字
 */
public class ClassifyLiftAdatper extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<Goods> list;

    public ClassifyLiftAdatper(Activity context, ArrayList<Goods> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * 当前选中的位置，没有选中时为 -1
     */
    public int getItemSelected() {
        // A linear scan that returns the first flagged index. With flags false, true, true it
        // returns 1; with none set it returns -1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).selected) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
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
            convertView = inflater.inflate(R.layout.item_classify_left, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_cat_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Goods goods = list.get(position);
        viewHolder.tvName.setText(goods.cat_name);
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // look of the row it showed before.
        if (goods.selected) {
            viewHolder.tvName.setBackgroundResource(R.color.white);
            viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.tab_green_text));
        } else {
            viewHolder.tvName.setBackgroundResource(R.color.page_bg);
            viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.main_text));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvName;
    }
}
