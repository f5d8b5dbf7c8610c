/*
 * Lists cities under letter headers. Each row shows the city's name, and the letter that
 * PingYinUtil.getAlpha gives for its pinyin is shown only when it differs from the previous row's
 * letter. This relies on the list being sorted so that equal letters sit next to each other.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.bean.City;
import com.garsalin.xianjisong.utils.PingYinUtil;

import java.util.ArrayList;

/**
 * 城市列表：按拼音排好的城市，每个首字母的第一座城市上方显示该字母
 */
public class SelectCityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<City> list;

    public SelectCityAdapter(Context context, ArrayList<City> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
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
            convertView = inflater.inflate(R.layout.item_select_city, parent, false);
            viewHolder.tvAlpha = (TextView) convertView.findViewById(R.id.tv_city_alpha);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        City city = list.get(position);
        String alpha = PingYinUtil.getAlpha(city.getPinyi());
        // The first row compares against a single space, so its header shows unless its letter is
        // also a space. For example, letters B, B, C give headers on rows 0 and 2 and none on row
        // 1.
        String previous = position > 0 ? PingYinUtil.getAlpha(list.get(position - 1).getPinyi()) : " ";
        // Visibility is set in both branches because a recycled row may still show the previous
        // city's header.
        if (alpha.equals(previous)) {
            viewHolder.tvAlpha.setVisibility(View.GONE);
        } else {
            viewHolder.tvAlpha.setVisibility(View.VISIBLE);
            viewHolder.tvAlpha.setText(alpha);
        }
        viewHolder.tvName.setText(city.getName());
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvAlpha;
        private TextView tvName;
    }
}
