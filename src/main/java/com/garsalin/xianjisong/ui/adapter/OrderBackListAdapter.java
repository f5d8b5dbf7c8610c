/*
 * Lists back requests (OrderBack) as rows, each with a shop name, state text, an optional refund
 * or integral figure, and a nested list of its goods filled by a fresh OrderBackItemAdatper.
 * Tapping the row opens OrderBackActivity and the delivery button opens OrderBackDeliveryActivity,
 * both passing back_id, while the cancel button is handed to subclasses through the abstract
 * cancleOrder. Visibility of the delivery and cancel buttons follows the item's show_delivery and
 * if_cancel flags on every bind.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.OrderBack;
import com.garsalin.xianjisong.ui.activity.OrderBackActivity;
import com.garsalin.xianjisong.ui.activity.OrderBackDeliveryActivity;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.ExpandListClickFalseView;

import java.util.ArrayList;

/**
 * Abstract so that the owning screen supplies cancleOrder; using it needs an anonymous or concrete
 * subclass.
 */
public abstract class OrderBackListAdapter extends BaseAdapter {


    private ArrayList<OrderBack> arrayList;
    private Context context;
    /**
     * Holds only the adapter made by the most recent getView call; each row's list view keeps its
     * own reference to the adapter set on it.
     */
    private OrderBackItemAdatper adatperItem;


    public OrderBackListAdapter(Context context, ArrayList<OrderBack> arrayList) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_lv_orderbacklist, null);

            viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            viewHolder.tvOrderTag = (TextView) convertView.findViewById(R.id.tv_order_tag);
            viewHolder.llToOrder = (LinearLayout) convertView.findViewById(R.id.ll_toOrder);


            viewHolder.elvOrdersItem = (ExpandListClickFalseView) convertView.findViewById(R.id.elv_orders_item);

            viewHolder.tvTuikuan = (TextView) convertView.findViewById(R.id.tv_tuikuan);
            viewHolder.rlChakan = (RelativeLayout) convertView.findViewById(R.id.rl_chakan);
            viewHolder.rlCancel = (RelativeLayout) convertView.findViewById(R.id.rl_cancel);
            viewHolder.tvTishi = (TextView) convertView.findViewById(R.id.text_tishi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderBack item = arrayList.get(position);

        viewHolder.tvShopName.setText(item.shop_name);
        viewHolder.tvOrderTag.setText(item.state);
        // back_type is dereferenced directly, so a null value throws; only "1" and "4" show the
        // amount cell, and any other value sets it to GONE, which also hides a cell left visible
        // by a recycled row.
        if (item.back_type.equals("1") || item.back_type.equals("4") ) {
            viewHolder.tvTuikuan.setVisibility(View.VISIBLE);
            // Example: with is_exchange false and refund_state "0", refund_money_1 is shown under
            // the first label; any other refund_state, such as "2", shows refund_money_2. A null
            // refund_state throws, and an exchange request shows integral unformatted.
            if (item.is_exchange) {
                viewHolder.tvTishi.setText("退还积分:");
                viewHolder.tvTuikuan.setText(item.integral);
            } else  {
                if(item.refund_state.equals("0")){
                    viewHolder.tvTishi.setText("最多退款:");
                    viewHolder.tvTuikuan.setText(Utils.getMoenyString(item.refund_money_1));
                }
                else{
                    viewHolder.tvTishi.setText("退款金额:");
                    viewHolder.tvTuikuan.setText(Utils.getMoenyString(item.refund_money_2));
                }


            }


        } else {
            viewHolder.tvTuikuan.setVisibility(View.GONE);
        }


        // A null or empty goods_list clears the nested list's adapter, so a recycled row does
        // not show another request's goods.
        if (item.goods_list != null && item.goods_list.size() > 0) {
            // The item's is_exchange and integral are passed down, so every goods row of an
            // exchange request shows the request's integral instead of its own price.
            adatperItem = new OrderBackItemAdatper(context, item.goods_list, item.is_exchange, item.integral);
            viewHolder.elvOrdersItem.setAdapter(adatperItem);

        } else {
            viewHolder.elvOrdersItem.setAdapter(null);
        }


        // Listeners are replaced on every bind and each one closes over this call's final item, so
        // a recycled row opens or cancels the request it now shows, not the one it was built for.
        viewHolder.llToOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context, OrderBackActivity.class);
                // The extra key here is "back_id", while the delivery click below uses "backid",
                // so the two target activities receive the same id under different keys.
                intent.putExtra("back_id",item.back_id);
                context.startActivity(intent);

            }


        });

        if (item.show_delivery) {
            viewHolder.rlChakan.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlChakan.setVisibility(View.GONE);

        }

        viewHolder.rlChakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, OrderBackDeliveryActivity.class);

                intent.putExtra("backid", item.back_id);

                context.startActivity(intent);
            }
        });


        if (item.if_cancel) {
            viewHolder.rlCancel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlCancel.setVisibility(View.GONE);
        }


        // The button only passes the bound item to cancleOrder; any server call or list refresh is
        // left to the subclass.
        viewHolder.rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancleOrder( item);
            }
        });

        return convertView;
    }

    public abstract void cancleOrder(OrderBack item);


    public class ViewHolder {
        private TextView tvShopName;
        private TextView tvOrderTag;
        private TextView tvTuikuan;
        private TextView tvTishi;

        private RelativeLayout rlChakan;

        private RelativeLayout rlCancel;

        private ExpandListClickFalseView elvOrdersItem;
        private LinearLayout llToOrder;
        private LinearLayout rlBodyClick;


    }


}
