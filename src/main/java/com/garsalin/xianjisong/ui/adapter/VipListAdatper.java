/*
 * Lists membership grades; each row shows a grade badge, the grade name, the recharge amount
 * required and a description. getView inflates a row once, caches its four views in a holder kept
 * as the row's tag, and then rebinds them from the Grade at that position. grade_id selects the
 * badge drawable for values 0 to 3 and, for values 1 to 3, a text color for the name.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Grade;

import java.util.ArrayList;

public class VipListAdatper extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;
    private ArrayList<Grade> list;

    /**
     * Holds the caller's list by reference and builds the inflater once from the context.
     */
    public VipListAdatper(Context context, ArrayList<Grade> list) {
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
        // Item ids are plain positions and carry no identity of the grade itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and their views looked up once. Reused rows recover the holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_vip, null);
            viewHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
            viewHolder.tvVip = (TextView) convertView.findViewById(R.id.tv_vip);
            viewHolder.tvVipChong = (TextView) convertView.findViewById(R.id.tv_vip_chong);
            viewHolder.tvVipDes = (TextView) convertView.findViewById(R.id.tv_vip_des);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Grade item = list.get(position);
        // Grade 0 sets only the v0 badge. Grades 1, 2 and 3 also color the name green_1, orange_1
        // or red_new through the context's resources. An id outside 0 to 3 changes neither the
        // badge nor the color.
        if (item.grade_id == 0) {
            viewHolder.imgVip.setImageResource(R.drawable.v0_new);
        } else if (item.grade_id == 1) {
            viewHolder.imgVip.setImageResource(R.drawable.v1_new);
            viewHolder.tvVip.setTextColor(context.getResources().getColor(R.color.green_1));
        } else if (item.grade_id == 2) {
            viewHolder.imgVip.setImageResource(R.drawable.v2_new);
            viewHolder.tvVip.setTextColor(context.getResources().getColor(R.color.orange_1));
        } else if (item.grade_id == 3) {
            viewHolder.imgVip.setImageResource(R.drawable.v3_new);
            viewHolder.tvVip.setTextColor(context.getResources().getColor(R.color.red_new));
        }
        viewHolder.tvVip.setText(item.grade_name);
        // The amount is wrapped in the Chinese words for recharge and yuan, so 100 shows as
        // 充值100元.
        viewHolder.tvVipChong.setText("充值" + item.recharge_amount + "元");
        viewHolder.tvVipDes.setText(item.desc);
        return convertView;
    }

    public static class ViewHolder {
        private ImageView imgVip;
        private TextView tvVip;
        private TextView tvVipChong;
        private TextView tvVipDes;
    }
}
