/*
 * Feeds a list of Business entries to a list view, one row per entry showing the centre name, the
 * prize text, the member targets and a check mark. Each row is inflated once and its child views
 * are cached in a ViewHolder kept as the view's tag, so recycled rows only rebind data. The check
 * mark only reflects each entry's isCheck flag; changing that flag and redrawing the list is left
 * to the code that owns the list.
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
import com.garsalin.xianjisong.http.Bean.Business;

import java.util.ArrayList;

/**
 * Lists the business-centre types to open. The adapter only draws isCheck; the activity keeps the
 * single choice.
 */
public class BussinessListWayAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Business> list;

    public BussinessListWayAdapter(Context context, ArrayList<Business> list) {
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
            // Inflated only when there is no view to recycle; later calls reuse convertView and
            // read the cached holder back from its tag.
            convertView = inflater.inflate(R.layout.item_business_way, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_business_name);
            holder.tvPrize = (TextView) convertView.findViewById(R.id.tv_business_prize);
            holder.tvNeed = (TextView) convertView.findViewById(R.id.tv_business_need);
            holder.imChoiced = (ImageView) convertView.findViewById(R.id.im_choiced);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Business business = list.get(position);
        holder.tvName.setText(business.center_name);
        // A null prize still shows the label, followed by nothing rather than the text null.
        holder.tvPrize.setText("提成奖励：" + (business.prize == null ? "" : business.prize));
        // With first_limit_num 10 and third_need_num 30 this reads 目标：一级会员10人，三级会员30人.
        holder.tvNeed.setText("目标：一级会员" + business.first_limit_num + "人，三级会员" + business.third_need_num + "人");
        // both branches set the mark, so a recycled row never keeps an old choice
        if (business.isCheck) {
            holder.imChoiced.setImageResource(R.drawable.check_true_1);
        } else {
            holder.imChoiced.setImageResource(R.drawable.check_no_1);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvName;
        private TextView tvPrize;
        private TextView tvNeed;
        private ImageView imChoiced;
    }
}
