/*
 * Shows team members. For each TeamOrderListItem in the caller's list, a recycled row gets the
 * name, an avatar loaded through Universal Image Loader, a registration time, an order amount and
 * a grade badge. Each field copes with missing values, and every branch resets what a recycled row
 * may still show.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.TeamOrderListItem;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Team members with their order total in the chosen period: avatar, name, grade badge,
 * registration time and order amount.
 */
public class TeamOrderListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TeamOrderListItem> list;
    /**
     * One format shared by every row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public TeamOrderListAdapter(Context context, ArrayList<TeamOrderListItem> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            // A null root means the item root's layout_ attributes are ignored, and the ListView
            // supplies default params.
            convertView = inflater.inflate(R.layout.item_team_order, null);
            holder = new ViewHolder();
            holder.imgName = (CircleImageView) convertView.findViewById(R.id.img_name);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.imgDengji = (ImageView) convertView.findViewById(R.id.img_dengji);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeamOrderListItem item = list.get(position);
        holder.tvName.setText(item.user_name);
        // The image is shown asynchronously in the recycled ImageView, with display options built
        // by Utils.getOptions from default_head.
        ImageLoader.getInstance().displayImage(item.headimg_url, holder.imgName, Utils.getOptions(R.drawable.default_head));
        // reg_time comes as text: seconds are formatted, anything else is shown as sent
        if (!TextUtils.isEmpty(item.reg_time) && TextUtils.isDigitsOnly(item.reg_time)) {
            // TextUtils.isDigitsOnly returns true for an empty string, so the isEmpty check must
            // come before it. "100" becomes 100000 ms and is formatted; "abc" is shown as
            // 注册时间：abc, and null leaves only the label.
            holder.tvTime.setText("注册时间：" + TimeUtils.getTime(Long.parseLong(item.reg_time) * 1000L, dateFormat));
        } else {
            holder.tvTime.setText("注册时间：" + (item.reg_time == null ? "" : item.reg_time));
        }
        // A null amount shows as ¥0, and any other value is shown as sent, e.g. "35.50" gives
        // ¥35.50.
        holder.tvAmount.setText("¥" + (item.OrderAmount == null ? "0" : item.OrderAmount));
        // grade "1" to "3" shows its badge, anything else hides it
        if ("1".equals(item.user_grade)) {
            holder.imgDengji.setVisibility(View.VISIBLE);
            holder.imgDengji.setImageResource(R.drawable.v1_new);
        } else if ("2".equals(item.user_grade)) {
            holder.imgDengji.setVisibility(View.VISIBLE);
            holder.imgDengji.setImageResource(R.drawable.v2_new);
        } else if ("3".equals(item.user_grade)) {
            holder.imgDengji.setVisibility(View.VISIBLE);
            holder.imgDengji.setImageResource(R.drawable.v3_new);
        } else {
            // A null or unknown grade lands here without throwing, because the constant is the
            // receiver of equals. GONE must be set here, or a recycled row would keep another
            // member's badge.
            holder.imgDengji.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private CircleImageView imgName;
        private TextView tvName;
        private ImageView imgDengji;
        private TextView tvTime;
        private TextView tvAmount;
    }
}
