/*
 * Draws a shipment tracking timeline, one row per tracking entry with its text and time. Each row
 * has a marker icon between a top and a bottom connector line. The row's position decides which
 * lines show and which icon is used, so consecutive rows join into one vertical track. Rows are
 * inflated once, their views are cached in a holder kept as the tag, and every getView call
 * rebinds all of them.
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
import com.garsalin.xianjisong.http.Bean.InvoiceContent;

import java.util.ArrayList;

public class WuLiuAdatper extends BaseAdapter {
    private Context context;
    private Integer itemSelected = 0;
    private LayoutInflater inflater;
    private ArrayList<InvoiceContent> list;

    /**
     * Keeps the given list by reference. getView also reads its size to find the last row, so the
     * size must match what getCount reported.
     */
    public WuLiuAdatper(Context context, ArrayList<InvoiceContent> list) {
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
        // The id is just the row index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookup happen only for a new row. A recycled row returns its holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_wuliu, null);
            // The connectors are fetched as plain Views because only their visibility is changed.
            viewHolder.lineTop = convertView.findViewById(R.id.line_top);
            viewHolder.lineBom = convertView.findViewById(R.id.line_bom);
            viewHolder.imgWuliu = (ImageView) convertView.findViewById(R.id.img_wuliu);
            viewHolder.tvWuliuContent = (TextView) convertView.findViewById(R.id.tv_wuliu_content);
            viewHolder.tvWuliuTime = (TextView) convertView.findViewById(R.id.tv_wuliu_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InvoiceContent content = list.get(position);
        viewHolder.tvWuliuContent.setText(content.context);
        viewHolder.tvWuliuTime.setText(content.time);
        // Position 0 hides the top line and gets the green icon, the last position hides the
        // bottom line, and rows in between show both. Position 0 is tested first, so a one-entry
        // list shows the green icon with only the bottom line. In a list of three, the rows come
        // out as green without a top line, gray with both lines, and gray without a bottom line.
        if (position == 0) {
            viewHolder.lineTop.setVisibility(View.GONE);
            viewHolder.lineBom.setVisibility(View.VISIBLE);
            viewHolder.imgWuliu.setImageResource(R.drawable.icon_wuliu_green);
        } else if (position == list.size() - 1) {
            viewHolder.lineTop.setVisibility(View.VISIBLE);
            viewHolder.lineBom.setVisibility(View.GONE);
            viewHolder.imgWuliu.setImageResource(R.drawable.icon_wuliu_gray);
        } else {
            // Every branch sets both lines and the icon, so a recycled row never keeps the lines
            // of its previous position.
            viewHolder.lineTop.setVisibility(View.VISIBLE);
            viewHolder.lineBom.setVisibility(View.VISIBLE);
            viewHolder.imgWuliu.setImageResource(R.drawable.icon_wuliu_gray);
        }
        return convertView;
    }

    public static class ViewHolder {
        private View lineTop;
        private View lineBom;
        private ImageView imgWuliu;
        private TextView tvWuliuContent;
        private TextView tvWuliuTime;
    }
}
