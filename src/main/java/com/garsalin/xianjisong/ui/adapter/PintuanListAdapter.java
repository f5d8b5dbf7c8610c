/*
 * Binds a list of Order records to group-buy order rows of item_lv_pintuanlist. Every click on a
 * row's areas is passed to an abstract method, so a subclass decides what each action does.
 * getView inflates a row once and caches its views in a ViewHolder tag. It then fills the title,
 * shop name, spec, image, prices and quantity, sets which action areas are visible from
 * team_status, and attaches new listeners that capture the current item. Apart from the context
 * and the list it was given, the adapter keeps no state.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.Utils;

import java.util.ArrayList;

public abstract class PintuanListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Order>arrayList;

    public PintuanListAdapter(Context context, ArrayList<Order> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_lv_pintuanlist, null);
            viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            viewHolder.tvOrderTag = (TextView) convertView.findViewById(R.id.tv_order_tag);
            viewHolder.tvHeji = (TextView) convertView.findViewById(R.id.tv_heji);
            viewHolder.tvHejiPrice = (TextView) convertView.findViewById(R.id.tv_hejiprice);
            viewHolder.tvYunfei = (TextView) convertView.findViewById(R.id.tv_yunfei);
            viewHolder.rlTuikuan = (RelativeLayout) convertView.findViewById(R.id.rl_tuikuan);
            viewHolder.rlDetail = (RelativeLayout) convertView.findViewById(R.id.rl_detail);
            viewHolder.llToOrder = (LinearLayout) convertView.findViewById(R.id.ll_toOrder);
            viewHolder.rlYaoqing = (RelativeLayout) convertView.findViewById(R.id.rl_yaoqing);
            viewHolder.imgGood = (ImageView) convertView.findViewById(R.id.img_order_goods);
            viewHolder.tvGoodTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            viewHolder.tvGuige = (TextView) convertView.findViewById(R.id.tv_goods_guige);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_goods_price_jian);
            viewHolder.rlPintuanInfo = (RelativeLayout) convertView.findViewById(R.id.rl_pintuanxinxi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Order item = arrayList.get(position);

        SpannableStringBuilder ss = new SpannableStringBuilder();
        // An image span goes before the name only when supplier_id equals "0". The ""+ on the next
        // line turns a null group_name into the text "null" instead of failing.
        if ("0".equals(item.supplier_id)) {
            ss.append(BitmapUtil.setImageSpan(context));
        }
        ss.append(""+item.group_name);
        viewHolder.tvGoodTitle.setText(ss);

        viewHolder.tvShopName.setText(item.supplier_name);
        viewHolder.tvGuige.setText(item.goods_attr);
        ImageLoader.getInstance().displayImage(item.goods_thumb_url, viewHolder.imgGood, Utils.getOptions(R.drawable.default_nopic));
        // Both prices arrive as strings and are parsed here; a null or non-numeric value makes
        // Double.parseDouble throw, and the row fails to bind.
        viewHolder.tvPrice.setText(Utils.getMoenyString(Double.parseDouble(item.pintuan_price)));
        viewHolder.tvNum.setText("x" + item.default_num);
        viewHolder.tvHejiPrice.setText(Utils.getMoenyString(Double.parseDouble(item.group_price)));
        // default_num feeds both the per-item "x" count above and this total-count label.
        viewHolder.tvHeji.setText("共" + item.default_num + "件商品 合计:");

        // team_status sets the row state. "1" hides rlTuikuan and rlYaoqing and clears the tag
        // text. "0" shows rlYaoqing with a green tag that includes differ_num. "2" shows rlTuikuan
        // with a red tag. Any other value changes none of these, so a recycled row keeps the
        // visibility and tag of the item it last showed. A null team_status throws
        // NullPointerException here.
        if(item.team_status.equals("1")){
            viewHolder.rlTuikuan.setVisibility(View.GONE);
            viewHolder.rlYaoqing.setVisibility(View.GONE);
            // Only the text is cleared: the color set by an earlier "0" or "2" bind stays on the
            // view, which is harmless while the text is empty.
            viewHolder.tvOrderTag.setText("");
        }else if(item.team_status.equals("0")){
            viewHolder.rlTuikuan.setVisibility(View.GONE);
            viewHolder.rlYaoqing.setVisibility(View.VISIBLE);
            viewHolder.tvOrderTag.setTextColor(context.getResources().getColor(R.color.green_1));
            viewHolder.tvOrderTag.setText("拼团中 差"+item.differ_num+"人");
        }else if(item.team_status.equals("2")){
            viewHolder.rlTuikuan.setVisibility(View.VISIBLE);
            viewHolder.rlYaoqing.setVisibility(View.GONE);
            viewHolder.tvOrderTag.setTextColor(context.getResources().getColor(R.color.red_new));
            viewHolder.tvOrderTag.setText("拼团中人数不足");
        }


        // Listeners are replaced on every bind, so each click reports the item now at this
        // position, not the one the recycled view first showed.
        viewHolder.rlTuikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOrderBack(item);
            }
        });
        viewHolder.llToOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goGoodsDetail(item);
            }
        });
        viewHolder.rlDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOrder(item);
            }
        });
        viewHolder.rlYaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toYaoqing(item);
            }
        });

        viewHolder.rlPintuanInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPintuanDetail(item);
            }
        });

        return convertView;
    }

    /**
     * Receives the clicked row's Order from rlYaoqing, which getView makes visible only for
     * team_status "0".
     */
    public abstract void toYaoqing(Order item);

    /**
     * Called from rlPintuanInfo, which is clickable on every row whatever its status.
     */
    public abstract void toPintuanDetail(Order item);

    /**
     * Called from rlDetail for any row.
     */
    public abstract void goOrder(Order item);

    /**
     * Called from llToOrder for any row.
     */
    public abstract void goGoodsDetail(Order item);

    /**
     * Called from rlTuikuan, which getView makes visible only for team_status "2".
     */
    public abstract void goOrderBack(Order item);


    /**
     * Views looked up once per inflated row. tvYunfei is looked up but getView never sets its
     * text, so it shows whatever the layout defines.
     */
    public class ViewHolder {
        private TextView tvShopName;
        private TextView tvHeji;
        private TextView tvHejiPrice;
        private TextView tvYunfei;
        private RelativeLayout rlTuikuan;
        private RelativeLayout rlDetail;
        private LinearLayout llToOrder;
        private RelativeLayout rlYaoqing;
        private ImageView imgGood;
        private TextView tvGoodTitle;
        private TextView tvGuige;
        private TextView tvPrice;
        private TextView tvNum;
        private TextView tvOrderTag;
        private RelativeLayout rlPintuanInfo;
    }
}
