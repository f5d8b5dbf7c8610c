/*
 * Supplies text views for a vertically scrolling message strip. It keeps its own copy of the
 * strings passed to setDatas.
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
 * 首页竖向滚动消息条的数据：每条一行文字（ScrollerTextVerticalView 一次显示一条）
 */
public class ScrollerTextVerticalAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Owned by the adapter and never null, so getCount returns 0 before setDatas is first called.
     */
    private ArrayList<String> datas = new ArrayList<>();

    public ScrollerTextVerticalAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents rather than the reference, so later changes to the caller's list do
     * not reach the adapter, and null leaves it empty. notifyDataSetChanged then tells the
     * attached view to reload.
     */
    public void setDatas(ArrayList<String> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 滚动条每次取新的一条视图做动画，不复用
        TextView textView = (TextView) inflater.inflate(R.layout.item_scroller_text, parent, false);
        textView.setText(datas.get(position));
        return textView;
    }
}
