/*
 * Adapts one order's goods lines (GoodsJifen records) into rows showing image, title, attributes,
 * price and count. For each row it uses return_goods_state to pick which after-sale button or
 * status text to show. The order id given at construction is shared by every row. When a button is
 * tapped, that id is sent with the row's goods id, product id and count to TuiGoodsActivity or
 * XiuGoodsActivity. Rows whose is_exchange is true show their price as a raw string with a label,
 * and other rows parse it as a number.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.ui.activity.TuiGoodsActivity;
import com.garsalin.xianjisong.ui.activity.XiuGoodsActivity;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;

import java.util.ArrayList;

public class OrderDetailShopItemAdatper extends BaseAdapter {


    private Context context;
    private ArrayList<GoodsJifen> arrayList;
    /**
     * Passed unchanged as the "orderId" extra by both buttons of every row; it is not checked, so
     * a null constructor argument is sent as null.
     */
    private String OrderId="";

    public OrderDetailShopItemAdatper(Context context, ArrayList<GoodsJifen> arrayList, String OrderId) {

        this.context = context;
        this.arrayList = arrayList;
        this.OrderId=OrderId;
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
        // Child views are looked up once per inflated row and kept in the tag; recycled rows skip
        // the lookup, so the code below must set every view it touches on each call.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_elv_orderitem_1, null);
            viewHolder.imgOrderGoods = (ImageView) convertView.findViewById(R.id.img_order_goods);
            viewHolder.tvGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            viewHolder.tvGoodsGuige = (TextView) convertView.findViewById(R.id.tv_goods_guige);
            viewHolder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            viewHolder.tvGoodsPriceJian = (TextView) convertView.findViewById(R.id.tv_goods_price_jian);
            viewHolder.rlTuikuan=(RelativeLayout) convertView.findViewById(R.id.rl_tuikuan);
            viewHolder.rlWeixiu=(RelativeLayout) convertView.findViewById(R.id.rl_weixiu);
            viewHolder.tcState=(TextView)convertView.findViewById(R.id.tc_state);
            viewHolder.viewLine= convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        final GoodsJifen item = arrayList.get(position);

        viewHolder.tvGoodsGuige.setText(item.goods_attr);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Unlike OrderBackItemAdatper, this flag is read from each item, so exchange and money
        // rows can be mixed in one list. Example: goods_price "30" on an exchange row is shown as
        // "30" followed by the label. On a money row it is parsed to 30.0, and null or non-numeric
        // text throws out of getView.
        if (item.is_exchange) {
            viewHolder.tvGoodsPrice.setText(item.goods_price + "积分");
            builder.append(item.goods_name);
        } else {
            // The literal-first comparison tolerates a null supplier_id; only "0" puts the
            // BitmapUtil span ahead of the name.
            if ("0".equals(item.supplier_id)) {
                builder.append(BitmapUtil.setImageSpan(context));

            }
            builder.append(item.goods_name);

            viewHolder.tvGoodsPrice.setText(Utils.getMoenyString(Double.parseDouble(item.goods_price)));

        }
        viewHolder.tvGoodsTitle.setText(builder);


        viewHolder.tvGoodsPriceJian.setText("x" + item.goods_number);

        // Both listeners are reset on each bind and close over this call's item, so a recycled row
        // sends the ids of the goods it now shows; the four extras are the same for both targets,
        // and only the activity differs.
        viewHolder.rlTuikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context,TuiGoodsActivity.class);
                intent.putExtra("orderId",OrderId);
                intent.putExtra("goods_id",item.goods_id);
                intent.putExtra("product_id",item.product_id);
                intent.putExtra("goods_num",item.goods_number);
                TLog.e("item.goods_number",":"+item.goods_number);
                context.startActivity(intent);
            }
        });
        viewHolder.rlWeixiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context,XiuGoodsActivity.class);
                intent.putExtra("orderId",OrderId);
                intent.putExtra("goods_id",item.goods_id);
                intent.putExtra("product_id",item.product_id);
                intent.putExtra("goods_num",item.goods_number);
                TLog.e("item.goods_number",":"+item.goods_number);
                context.startActivity(intent);
            }
        });

        // Every branch sets all four views because a recycled row may carry any earlier state.
        // State 1 shows only rlTuikuan and state 2 only rlWeixiu. States 3 and 4 hide both and
        // show fixed text in tcState. Any other value, such as 0, hides the buttons, the status
        // and the divider line.
        if(item.return_goods_state==1){
            viewHolder.rlTuikuan.setVisibility(View.VISIBLE);
            viewHolder.rlWeixiu.setVisibility(View.GONE);
            viewHolder.tcState.setVisibility(View.GONE);
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }else if(item.return_goods_state==2){
            viewHolder.rlTuikuan.setVisibility(View.GONE);
            viewHolder.rlWeixiu.setVisibility(View.VISIBLE);
            viewHolder.viewLine.setVisibility(View.VISIBLE);
            viewHolder.tcState.setVisibility(View.GONE);
        }else if(item.return_goods_state==3){
            viewHolder.rlTuikuan.setVisibility(View.GONE);
            viewHolder.rlWeixiu.setVisibility(View.GONE);
            viewHolder.viewLine.setVisibility(View.VISIBLE);
            viewHolder.tcState.setVisibility(View.VISIBLE);
            viewHolder.tcState.setText("退货退款已申请");
        }else if(item.return_goods_state==4){
            viewHolder.rlTuikuan.setVisibility(View.GONE);
            viewHolder.rlWeixiu.setVisibility(View.GONE);
            viewHolder.viewLine.setVisibility(View.VISIBLE);
            viewHolder.tcState.setVisibility(View.VISIBLE);
            viewHolder.tcState.setText("维修已申请");
        }else{
            viewHolder.rlTuikuan.setVisibility(View.GONE);
            viewHolder.rlWeixiu.setVisibility(View.GONE);
            viewHolder.viewLine.setVisibility(View.GONE);
            viewHolder.tcState.setVisibility(View.GONE);
        }


        // goods_img is loaded through the shared ImageLoader into this row's image view, with
        // options from Utils.getOptions given default_nopic.
        ImageLoader.getInstance().displayImage(item.goods_img,
                viewHolder.imgOrderGoods, Utils.getOptions(R.drawable.default_nopic));


        return convertView;

    }

    private void setTextDle(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        /**设置删除线*/
        msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    public class ViewHolder {
        private ImageView imgOrderGoods;
        private TextView tvGoodsTitle;
        private TextView tvGoodsGuige;
        private TextView tvGoodsPrice;
        private TextView tcState;
        private TextView tvGoodsPriceJian;
        private RelativeLayout rlTuikuan;
        private RelativeLayout rlWeixiu;
        private View viewLine;
    }
}
