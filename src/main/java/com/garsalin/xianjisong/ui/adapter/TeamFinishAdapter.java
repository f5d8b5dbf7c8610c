/*
 * Binds a list of finished team-recruitment records to ListView rows, one row per record. getView
 * inflates a row only once and caches its seven TextViews in a ViewHolder stored as the row's tag.
 * On every call it refills those views from the record at that position: the center name, a
 * formatted completion time, the combined head count, and the first and third counts, each shown
 * beside its limit. The adapter reads the list it was given, so changes to that list appear once
 * the owning list view is told to refresh.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.TeamBuinessFinish;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TeamFinishAdapter extends BaseAdapter {
    private Context context;
    private Integer itemSelected = 0;
    /**
     * One formatter serves every row. It is built without a locale, so it uses the device's
     * default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private LayoutInflater inflater;
    private ArrayList<TeamBuinessFinish> list;

    /**
     * Keeps a reference to the caller's list, not a copy. The inflater is created once from the
     * given context.
     */
    public TeamFinishAdapter(Context context, ArrayList<TeamBuinessFinish> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // The row index doubles as the id, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row is inflated and searched with findViewById. A recycled row brings its
        // holder back through the tag, so every field below must be rewritten on each call, or the
        // previous record's text would remain.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_bus_team, null);
            viewHolder.tvBusCenterName = (TextView) convertView.findViewById(R.id.tv_bus_center_name);
            viewHolder.tvBusTime = (TextView) convertView.findViewById(R.id.tv_bus_time);
            viewHolder.tvBusTotalUser = (TextView) convertView.findViewById(R.id.tv_bus_total_user);
            viewHolder.tvBusFirst = (TextView) convertView.findViewById(R.id.tv_bus_first);
            viewHolder.tvBusFirstLimitNum = (TextView) convertView.findViewById(R.id.tv_bus_first_limit_num);
            viewHolder.tvBusThird = (TextView) convertView.findViewById(R.id.tv_bus_third);
            viewHolder.tvBusThirdNeedNum = (TextView) convertView.findViewById(R.id.tv_bus_third_need_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TeamBuinessFinish content = list.get(position);
        viewHolder.tvBusCenterName.setText(content.center_name);
        // add_time holds seconds and the formatter needs milliseconds. The long literal makes the
        // product a long, so 1500000000 seconds becomes 1500000000000 ms without wrapping at the
        // int limit.
        viewHolder.tvBusTime.setText(TimeUtils.getTime(content.add_time * 1000L, dateFormat));
        // The parentheses group the two counts before the empty-string append turns the result
        // into text. For numeric counts 3 and 5 this shows 8; without them, string concatenation
        // would give 35.
        viewHolder.tvBusTotalUser.setText((content.first_num + content.third_num) + "");
        viewHolder.tvBusFirst.setText(content.first_num + "");
        // The limit is written with a leading slash, so next to the count view it reads like 3/10.
        viewHolder.tvBusFirstLimitNum.setText("/" + content.first_limit_num);
        viewHolder.tvBusThird.setText(content.third_num + "");
        viewHolder.tvBusThirdNeedNum.setText("/" + content.third_need_num);
        return convertView;
    }

    public static class ViewHolder {
        private TextView tvBusCenterName;//所在营业部名称
        private TextView tvBusTime;//完成时间
        private TextView tvBusTotalUser;//招募总人数
        private TextView tvBusFirst;//一代招募人数
        private TextView tvBusFirstLimitNum;//一代招募人数上限
        private TextView tvBusThird;//三代招募人数
        private TextView tvBusThirdNeedNum;//三代主管，vip人数
    }
}
