/*
 * Lists referral commission records for referred members. Each row shows the time, the referred
 * member's name, the order amount and the credited commission. It shares the item_lv_zjj row
 * layout with ZhiJianJiangSupplierAdapter and differs only in its label text and the fields it
 * reads. Rows are inflated once and their views are held in a tag holder; every getView call
 * rewrites all five texts from the record at that position.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ZjjItem;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ZhiJianJiangAdapter extends BaseAdapter {
    private Context context;
    private Integer itemSelected = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private LayoutInflater inflater;
    private ArrayList<ZjjItem> list;

    /**
     * Stores the caller's list rather than a copy, and prepares the inflater from the context.
     */
    public ZhiJianJiangAdapter(Context context, ArrayList<ZjjItem> list) {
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
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its five views are looked up once. A reused row supplies its
        // holder through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_zjj, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvHuiyuan = (TextView) convertView.findViewById(R.id.tv_huiyuan);
            viewHolder.tvMoney0 = (TextView) convertView.findViewById(R.id.tv_money0);
            viewHolder.tvMoney1 = (TextView) convertView.findViewById(R.id.tv_money1);
            viewHolder.tvHuiyuanName = (TextView) convertView.findViewById(R.id.tv_huiyuan_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ZjjItem content = list.get(position);
        // The label is written on each bind because the same layout shows a different label in the
        // supplier list.
        viewHolder.tvHuiyuanName.setText("推荐会员：");
        // add_time is in seconds. The 1000L factor turns it into milliseconds as a long, e.g.
        // 1500000000 becomes 1500000000000.
        viewHolder.tvTime.setText(TimeUtils.getTime(content.add_time * 1000L, dateFormat));
        viewHolder.tvHuiyuan.setText(content.referral_user_name);
        // A yuan sign is prepended to each amount, which is shown exactly as it converts to text
        // with no further formatting.
        viewHolder.tvMoney0.setText("¥" + content.price);
        viewHolder.tvMoney1.setText("¥" + content.commission);
        return convertView;
    }

    public static class ViewHolder {
        private TextView tvTime;//时间
        private TextView tvHuiyuan;//推荐会员
        private TextView tvMoney0;//订单总金额
        private TextView tvMoney1;//入账金额
        private TextView tvHuiyuanName;//推荐(商家)会员:
    }
}
