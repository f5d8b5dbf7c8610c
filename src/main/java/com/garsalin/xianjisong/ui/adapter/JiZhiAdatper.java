/*
 * Shows at most the first three GuiZe rules, each styled by its position. Rows 0, 1 and 2 get
 * green, orange and red backgrounds, a matching label color and their own left icon. Each row
 * shows center_name in the colored label, role as the title and prize as the content. Views are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GuiZe;

import java.util.ArrayList;

public class JiZhiAdatper extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GuiZe> list;
    private Integer itemSelected = 0;

    public JiZhiAdatper(Context context, ArrayList<GuiZe> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Caps the count at three: a list of 5 gives 3 rows, a list of 2 gives 2 rows. Positions
        // above 2 are therefore never requested, so the three style branches cover every row
        // shown.
        return list.size() <= 3 ? list.size() : 3;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflation and view lookup happen only for a new row; a recycled row reuses its cached
        // holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_jizhi, null);
            viewHolder.rlBg1 = (RelativeLayout) convertView.findViewById(R.id.rl_bg_1);
            viewHolder.imgLeft = (ImageView) convertView.findViewById(R.id.img_left);
            viewHolder.imgRight = (ImageView) convertView.findViewById(R.id.img_right);
            viewHolder.tvColor = (TextView) convertView.findViewById(R.id.tv_color);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.rlBg2 = (RelativeLayout) convertView.findViewById(R.id.rl_bg_2);
            viewHolder.tvContent1 = (TextView) convertView.findViewById(R.id.tv_content_1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GuiZe content = list.get(position);
        // Every shown position sets both backgrounds, the label color and the left icon, so a
        // recycled view never keeps another row's styling.
        if (position == 0) {
            viewHolder.rlBg1.setBackgroundResource(R.color.green_1);
            viewHolder.rlBg2.setBackgroundResource(R.color.green_1);
            // getColor resolves the color resource to an ARGB value for setTextColor, while
            // setBackgroundResource takes the resource id directly.
            viewHolder.tvColor.setTextColor(context.getResources().getColor(R.color.green_1));
            viewHolder.imgLeft.setImageResource(R.drawable.jizhi_left_1_new);
        } else if (position == 1) {
            viewHolder.rlBg1.setBackgroundResource(R.color.orange_1);
            viewHolder.rlBg2.setBackgroundResource(R.color.orange_1);
            viewHolder.tvColor.setTextColor(context.getResources().getColor(R.color.orange_1));
            viewHolder.imgLeft.setImageResource(R.drawable.jizhi_left_2_new);
        } else if (position == 2) {
            viewHolder.rlBg1.setBackgroundResource(R.color.red_new);
            viewHolder.rlBg2.setBackgroundResource(R.color.red_new);
            viewHolder.tvColor.setTextColor(context.getResources().getColor(R.color.red_new));
            viewHolder.imgLeft.setImageResource(R.drawable.jizhi_left_3_new);
        }
        // The text fields are filled after styling, the same way for every position.
        viewHolder.tvColor.setText(content.center_name);
        viewHolder.tvTitle.setText(content.role);
        viewHolder.tvContent1.setText(content.prize);
        return convertView;
    }

    /**
     * Declared static, so holders keep no reference to an adapter instance.
     */
    public static class ViewHolder {
        private RelativeLayout rlBg1;
        private ImageView imgLeft, imgRight;
        private TextView tvColor, tvTitle, tvContent1;
        private RelativeLayout rlBg2;
    }
}
