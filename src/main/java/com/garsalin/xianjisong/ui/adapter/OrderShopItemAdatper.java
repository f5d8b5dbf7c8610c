/*
 * Binds one order's goods to rows with an image, title, attribute text, price and quantity, as the
 * nested list built by OrderListAdapter. The is_exchange flag on each item, copied there from its
 * order, selects between a points price and a money-formatted price. For non-exchange items from
 * supplier "0", an image span from BitmapUtil is prepended to the title.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;

import java.util.ArrayList;

public class OrderShopItemAdatper extends BaseAdapter {

	private Context context;
	/**
	 * The list is used as given; OrderListAdapter sets each item's is_exchange before constructing
	 * this adapter.
	 */
	private ArrayList<GoodsJifen> arrayList ;
	
	
	
	public OrderShopItemAdatper(Context context, ArrayList<GoodsJifen> arrayList) {
		super();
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
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_elv_orderitem_new, null);
			viewHolder.imgOrderGoods=(ImageView) convertView.findViewById(R.id.img_order_goods);
			viewHolder.tvGoodsTitle=(TextView) convertView.findViewById(R.id.tv_goods_title);
			viewHolder.tvGoodsGuige=(TextView) convertView.findViewById(R.id.tv_goods_guige);
			viewHolder.tvGoodsPrice=(TextView) convertView.findViewById(R.id.tv_goods_price);
			viewHolder.tvGoodsPriceJian=(TextView) convertView.findViewById(R.id.tv_goods_price_jian);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		final GoodsJifen item=arrayList.get(position);
		viewHolder.tvGoodsGuige.setText(item.goods_attr);
		// The title is built in a builder so the optional image span and the goods name form one
		// styled text.
		SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
		if(item.is_exchange){
			// Exchange items show goods_price as raw text with a points suffix and never get the
			// image span.
			viewHolder.tvGoodsPrice.setText(item.goods_price+"积分");
			mSpanBuilder.append(item.goods_name);
		}else{
			// The comparison is against the string "0", so a null supplier_id simply skips the
			// span.
			if("0".equals(item.supplier_id)){
				mSpanBuilder.append(BitmapUtil.setImageSpan(context));
			}
			mSpanBuilder.append(item.goods_name);
			// goods_price must parse as a double here, e.g. "8.8", or Double.parseDouble throws.
			viewHolder.tvGoodsPrice.setText(Utils.getMoenyString(Double.parseDouble(item.goods_price)));
			
		}
		viewHolder.tvGoodsTitle.setText(mSpanBuilder);
		// The quantity is shown with an "x" prefix, e.g. a goods_number of 3 gives "x3".
		viewHolder.tvGoodsPriceJian.setText("x"+item.goods_number);
		// The image loads through the shared ImageLoader instance, with default_nopic supplied in
		// the display options.
		ImageLoader.getInstance().displayImage(item.goods_img, viewHolder.imgOrderGoods, Utils.getOptions(R.drawable.default_nopic));
		
		return convertView;
	}

	public class ViewHolder{
		private ImageView imgOrderGoods;
		private TextView tvGoodsTitle;
		private TextView tvGoodsGuige;
		private TextView tvGoodsPrice;
		private TextView tvGoodsPriceJian;
		
	}
	
	private void setTextChange(TextView tv,String str){
		String lastStr = str.substring(str.indexOf("."));//获取小数点后面位数
		TLog.e("lastStr","-------"+lastStr);
		SpannableString msp = new SpannableString(str);  
		msp.setSpan(new AbsoluteSizeSpan(50), 1, str.length()-lastStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tv.setText(msp);  
	}
	private void setTextDle(TextView tv,String str){
		SpannableString msp = new SpannableString(str); 
		msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tv.setText(msp);  
	}
}
