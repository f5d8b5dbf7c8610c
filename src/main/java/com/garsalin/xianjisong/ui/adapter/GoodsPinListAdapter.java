/*
 * Lists group-buy teams for a product as rows with a head image, a user name and a remaining-time
 * text, and hands taps back through the abstract goPin method. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. It then reads the row's PinGoodsList and turns its
 * reset_time, taken as seconds, into a zero-padded DD:HH:MM:SS string. The time text is worked out
 * once per bind, so it changes only when the list binds the row again.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.PinGoodsList;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 拼单  listview
 */
public abstract class GoodsPinListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PinGoodsList> list;
    private Context context;

    /**
     * Scratch values for the countdown text, shared by all rows; every getView call overwrites
     * them, so they only ever hold the figures of the last row bound.
     */
    private long restTime = 0;
    private int DAY = 0,HOUR = 0,MINUTE = 0,SECOND = 0;
    private StringBuffer showTime;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * The list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged. It must be non-null, because its size is read right away.
     */
    public GoodsPinListAdapter(Context context,
                               List<PinGoodsList> team_list) {
        this.inflater = LayoutInflater.from(context);
        this.list = team_list;
        this.context = context;
        TLog.e("GoodsPinListAdapter","team_list"+list.size());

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so the child views are looked up
        // once and cached in the tag; recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_goods_pin, null);
            holder = new ViewHolder();
            holder.imgShop = (CircleImageView) convertView
                    .findViewById(R.id.img_shop);
            holder.tvPinName = (TextView) convertView
                    .findViewById(R.id.tv_pin_name);
            holder.tvPinTime = (TextView) convertView
                    .findViewById(R.id.tv_pin_time);
            holder.rlPinClick = (RelativeLayout) convertView
                    .findViewById(R.id.rl_pin_click);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PinGoodsList pinGoodsList = list.get(position);
        ImageLoader.getInstance().displayImage(pinGoodsList.headimg_url, holder.imgShop, Utils.getOptions(R.drawable.head));
        restTime=pinGoodsList.reset_time;
        // A negative remaining time is clamped to zero, so an expired team reads 00:00:00:00
        // instead of showing negative parts.
        if (restTime < 0) {
            restTime = 0;
        }
        // Example: 90061 seconds gives 1 day (86400); the remaining 3661 gives 1 hour, then 1
        // minute and 1 second, shown as 01:01:01:01. Values of 100 days or more print three
        // digits.
        DAY = (int) (restTime / (60 * 60 * 24));
        HOUR = (int) (restTime % (60 * 60 * 24) / (60 * 60));
        MINUTE = (int) (restTime % (60 * 60) / 60);
        SECOND = (int) (restTime % 60);
        TLog.e("ss",DAY+"+++++"+HOUR+"+++++"+MINUTE+"+++++"+SECOND);
        showTime = new StringBuffer();
        if (DAY < 10) {
            showTime.append("0" + DAY + ":");
        } else {
            showTime.append(DAY + ":");
        }
        if (HOUR < 10) {
            showTime.append("0" + HOUR + ":");
        } else {
            showTime.append(HOUR + ":");
        }
        if (MINUTE < 10) {
            showTime.append("0" + MINUTE + ":");
        } else {
            showTime.append(MINUTE + ":");
        }
        if (SECOND < 10) {
            showTime.append("0" + SECOND);
        } else {
            showTime.append("" + SECOND);
        }
        holder.tvPinTime.setText(showTime.toString());
        holder.tvPinName.setText(pinGoodsList.user_name);
        // The listener is set again on every bind, so a recycled row calls goPin with the item now
        // at this position rather than the one it first showed.
        holder.rlPinClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPin(pinGoodsList);
            }
        });
        return convertView;
    }


    /**
     * Receives the tapped row's item; subclasses supply the action for it.
     */
    public abstract void goPin(PinGoodsList pinGoodsList);

    private class ViewHolder {
        private CircleImageView imgShop;
        private TextView tvPinName;
        private TextView tvPinTime;
        private RelativeLayout rlPinClick;
    }
}
