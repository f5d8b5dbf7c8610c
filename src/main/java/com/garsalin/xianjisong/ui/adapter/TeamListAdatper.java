/*
 * Shows team members in a list: each row has an avatar loaded asynchronously, a user name, a
 * registration time and a grade badge. Rows use the holder pattern: a new row is inflated once and
 * its views are cached as its tag. Every getView call then rebinds the member at that position.
 * The badge is hidden for grade 0 and set to one of three drawables for grades 1 to 3.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.TeamDetal;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TeamListAdatper extends BaseAdapter {
    private Context context;
    private Integer itemSelected = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private LayoutInflater inflater;
    private ArrayList<TeamDetal> list;

    /**
     * Stores the caller's list by reference, so later edits to it are what getCount and getView
     * see.
     */
    public TeamListAdatper(Context context, ArrayList<TeamDetal> list) {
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
        // Position is used as the id, so ids are not stable when the list's order or size changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row can be reused, so a new row is inflated and its four
        // views are looked up once. Otherwise the holder is taken back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_team, null);
            viewHolder.imgName = (CircleImageView) convertView.findViewById(R.id.img_name);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.imgDengji = (ImageView) convertView.findViewById(R.id.img_dengji);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TeamDetal content = list.get(position);
        viewHolder.tvName.setText(content.user_name);
        // reg_time is in seconds. Multiplying by 1000L gives milliseconds as a long, e.g.
        // 1500000000 becomes 1500000000000.
        viewHolder.tvTime.setText(TimeUtils.getTime(content.reg_time * 1000L, dateFormat));
        // The shared Universal Image Loader instance loads the avatar into the row's image view.
        // Utils.getOptions is given the default head drawable, so a reused row is pointed at the
        // new member's picture.
        ImageLoader.getInstance().displayImage(content.headimg_url, viewHolder.imgName, Utils.getOptions(R.drawable.default_head));
        // Grade 0 hides the badge. Grades 1, 2 and 3 make it visible again, which a recycled row
        // needs after showing a grade 0 member, and choose v1_new, v2_new or v3_new. Any other
        // grade matches no branch and leaves the badge untouched.
        if (content.user_grade == 0) {
            viewHolder.imgDengji.setVisibility(View.GONE);
        } else if (content.user_grade == 1) {
            viewHolder.imgDengji.setVisibility(View.VISIBLE);
            viewHolder.imgDengji.setImageResource(R.drawable.v1_new);
        } else if (content.user_grade == 2) {
            viewHolder.imgDengji.setVisibility(View.VISIBLE);
            viewHolder.imgDengji.setImageResource(R.drawable.v2_new);
        } else if (content.user_grade == 3) {
            viewHolder.imgDengji.setVisibility(View.VISIBLE);
            viewHolder.imgDengji.setImageResource(R.drawable.v3_new);
        }
        return convertView;
    }

    public static class ViewHolder {
        private CircleImageView imgName;
        private TextView tvName;
        private ImageView imgDengji;
        private TextView tvTime;
    }
}
