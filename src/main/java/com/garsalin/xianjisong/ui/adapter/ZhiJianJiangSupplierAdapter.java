/*
 * Lists referral rebate records for referred suppliers, reusing the item_lv_zjj row layout of
 * ZhiJianJiangAdapter. Each row shows the time, the supplier's name, the real order amount and the
 * rebate credited. New rows are inflated and their five TextViews cached in a holder set as the
 * tag. Each getView call rewrites all five from the record at that position.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ZjjSuplier;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ZhiJianJiangSupplierAdapter extends BaseAdapter {
    private Context context;
    private Integer itemSelected = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private LayoutInflater inflater;
    private ArrayList<ZjjSuplier> list;

    /**
     * The list is kept by reference, so the caller's later changes show after a refresh.
     */
    public ZhiJianJiangSupplierAdapter(Context context, ArrayList<ZjjSuplier> list) {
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
        // Ids equal positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a row with no convertView is inflated. Otherwise its holder comes back from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // This is the member list's layout, so the holder fields keep their member-oriented
            // names while showing supplier data.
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
        ZjjSuplier content = list.get(position);
        // The label is set on every bind because the same layout carries the member label in the
        // other adapter.
        viewHolder.tvHuiyuanName.setText("推荐商家：");
        // Seconds are converted to milliseconds; 1000L keeps the product a long, so 1500000000
        // becomes 1500000000000.
        viewHolder.tvTime.setText(TimeUtils.getTime(content.add_time * 1000L, dateFormat));
        viewHolder.tvHuiyuan.setText(content.supplier_name);
        // Amounts are appended to an empty string with no currency sign, unlike the member list,
        // so a real amount of 88 shows as plain 88.
        viewHolder.tvMoney0.setText("" + content.real_amount);
        viewHolder.tvMoney1.setText("" + content.rebate_amount);
        return convertView;
    }

    public static class ViewHolder {
        private TextView tvTime;//时间
        private TextView tvHuiyuan;//推荐商家
        private TextView tvMoney0;//订单总金额
        private TextView tvMoney1;//入账金额
        private TextView tvHuiyuanName;//推荐(商家)会员:
    }
}
