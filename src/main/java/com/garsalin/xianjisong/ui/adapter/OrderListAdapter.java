/*
 * Binds a list of orders to rows that show the supplier name, state label, nested goods list,
 * total and shipping note, plus action buttons that each appear only when the order's matching
 * flag is set. Before building the child OrderShopItemAdatper, each row copies the order's
 * exchange flag onto every goods item, so the child can choose between points and money display.
 * Detail, refund, confirm and cancel taps go to abstract methods that a subclass must implement.
 * Logistics and payment taps are handled here by requests through ShopHttpClient. The Context must
 * be a BaseActivity, because the loading indicator, error messages, navigation and the delivery
 * dialog all cast it.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.PayList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.WuLiu;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.OrderListActivty;
import com.garsalin.xianjisong.ui.activity.OrderPayActivity;
import com.garsalin.xianjisong.ui.activity.PingJiaOrderActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.DialogFragmentWindow;
import com.garsalin.xianjisong.view.ExpandListClickFalseView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class OrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so the caller must add or remove orders on this same
	 * list and then call notifyDataSetChanged.
	 */
	private ArrayList<Order> arrayList ;
	/**
	 * Holds only the child adapter made for the most recently bound row, because every bind with
	 * goods replaces it.
	 */
	private OrderShopItemAdatper adatperItem;
	
	public OrderListAdapter(Context context, ArrayList<Order> arrayList) {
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
		// The row position doubles as the id, so ids are not stable when orders are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout once and stores its holder in the view tag. A recycled row
		// reads the holder back instead of calling findViewById again.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_lv_orderlist, null);
			viewHolder.tvShopName=(TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.tvOrderTag=(TextView) convertView.findViewById(R.id.tv_order_tag);
			viewHolder.elvOrdersItem=(ExpandListClickFalseView) convertView.findViewById(R.id.elv_orders_item);
			viewHolder.tvWuliu=(RelativeLayout) convertView.findViewById(R.id.tv_wuliu);
			viewHolder.tvHeji=(TextView) convertView.findViewById(R.id.tv_heji);
			viewHolder.tvHejiPrice=(TextView) convertView.findViewById(R.id.tv_hejiprice);
			viewHolder.tvYunfei=(TextView) convertView.findViewById(R.id.tv_yunfei);
			viewHolder.rlFukuan=(RelativeLayout) convertView.findViewById(R.id.rl_fukuan);
			viewHolder.rlCanlce=(RelativeLayout) convertView.findViewById(R.id.rl_canlce);
			viewHolder.rlTuikuan=(RelativeLayout) convertView.findViewById(R.id.rl_tuikuan);
			viewHolder.rlSure=(RelativeLayout) convertView.findViewById(R.id.rl_sure);
			viewHolder.rlPingjia=(RelativeLayout) convertView.findViewById(R.id.rl_pingjia);
			viewHolder.llToOrder=(LinearLayout) convertView.findViewById(R.id.ll_toOrder);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Final so the click listeners below can capture it. Every listener is reattached on each
		// bind, so a recycled row always acts on the order it currently shows.
		final Order item=arrayList.get(position);
		viewHolder.tvShopName.setText(item.supplier_name);
		// Exchange orders show total_fee as raw text with a points suffix. Other orders must carry
		// a total_fee that Double.parseDouble accepts (e.g. "12.5") before it is money-formatted.
		if(item.is_exchange){
			viewHolder.tvHejiPrice.setText(item.total_fee+"积分");
		}else{
			viewHolder.tvHejiPrice.setText(Utils.getMoenyString(Double.parseDouble(item.total_fee)));
		}
		
		// A null goods list shows only the total label. An empty list shows a count of 0 and
		// clears the child list's adapter.
		if(item.goods_list!=null){
			viewHolder.tvHeji.setText("共"+item.goods_list.size()+"件商品 合计:");
			if(item.goods_list.size()>0){
				for(int i = 0;i<item.goods_list.size();i++){
					// OrderShopItemAdatper reads this per-item flag to pick points or money
					// formatting, so the copy must happen before the child adapter is created.
					item.goods_list.get(i).is_exchange=item.is_exchange;
				}
				adatperItem=new OrderShopItemAdatper(context, item.goods_list);
				viewHolder.elvOrdersItem.setAdapter(adatperItem);
			}else{
				// The adapter is cleared because a recycled row could otherwise still show the
				// goods of the order it held before.
				viewHolder.elvOrdersItem.setAdapter(null);
			}
		}else{
			viewHolder.tvHeji.setText(" 合计:");
			viewHolder.elvOrdersItem.setAdapter(null);
		}
		
		// A zero or negative shipping fee leaves the note empty. Exchange orders use a different
		// label wording before the same fee value.
		if(item.shipping_fee>0){
			if(item.is_exchange){
				viewHolder.tvYunfei.setText("(不含运费:¥"+item.shipping_fee+")");
			}else{
				viewHolder.tvYunfei.setText("(含运费:¥"+item.shipping_fee+")");
			}
		}else{
			viewHolder.tvYunfei.setText("");
		}
		viewHolder.tvOrderTag.setText(item.order_state_name);
		// Each action button follows the same pattern: a visibility is set in both branches
		// because rows are recycled, and a listener is attached only when the button is shown.
		if(item.if_deliver){
			viewHolder.tvWuliu.setVisibility(View.VISIBLE);
			viewHolder.tvWuliu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty stored session key is treated as logged out, and the user is sent
					// to the login screen instead of making the request.
					String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
					if(TextUtils.isEmpty(userKey)){
						((BaseActivity)context).startNewActivity(UserLoginActivity.class);
					}else{
						getWuliu(userKey, item.order_id,item.order_state_name);
					}
				}
			});
		}else{
			viewHolder.tvWuliu.setVisibility(View.GONE);
		}
		if(item.if_comment){
			viewHolder.rlPingjia.setVisibility(View.VISIBLE);
			viewHolder.rlPingjia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PingJiaOrderActivity.class);
					intent.putExtra("orderId", item.order_id);
					context.startActivity(intent);
				}
			});
		}else{
			viewHolder.rlPingjia.setVisibility(View.GONE);
		}
		if(item.if_pay){
			viewHolder.rlFukuan.setVisibility(View.VISIBLE);
			viewHolder.rlFukuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPayList(item);
				}
			});
		}else{
			viewHolder.rlFukuan.setVisibility(View.GONE);
		}
		
		if(item.if_cancel){
			viewHolder.rlCanlce.setVisibility(View.VISIBLE);
			viewHolder.rlCanlce.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel, confirm, refund and detail taps only pass the order to the abstract
					// hooks, so their behaviour lives entirely in the subclass.
					cancle(item);
				}
			});
		}else{
			viewHolder.rlCanlce.setVisibility(View.GONE);
		}
		
		if(item.if_receive){
			viewHolder.rlSure.setVisibility(View.VISIBLE);
			viewHolder.rlSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sure(item);
				}
			});
		}else{
			viewHolder.rlSure.setVisibility(View.GONE);
		}
		
		if(item.if_return_money){
			viewHolder.rlTuikuan.setVisibility(View.VISIBLE);
			viewHolder.rlTuikuan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goOrderBack(item);
				}
			});
		}else{
			viewHolder.rlTuikuan.setVisibility(View.GONE);
		}
		//进入详情
		viewHolder.llToOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goOrder(item);
			}
		});
		
		return convertView;
	}
	/**
	 * Subclass hooks for the detail area, the button shown when if_return_money is set, the button
	 * shown when if_receive is set, and the button shown when if_cancel is set.
	 */
	public abstract void goOrder(Order obj);
	public abstract void goOrderBack(Order object);
	public abstract void sure(Order object);
	public abstract void cancle(Order object);

	/**
	 * Caches the row's child views in the row tag so that rebinding a recycled row avoids new
	 * lookups.
	 */
	public class ViewHolder{
		private TextView tvShopName;
		private TextView tvOrderTag;
		private ExpandListClickFalseView elvOrdersItem;
		private RelativeLayout tvWuliu;
		private TextView tvHeji;
		private TextView tvHejiPrice;
		private TextView tvYunfei;
		private RelativeLayout rlFukuan;
		private RelativeLayout rlCanlce;
		private RelativeLayout rlTuikuan;
		private RelativeLayout rlSure;
		private RelativeLayout rlPingjia;
		private LinearLayout llToOrder;
	}
	
	private void setTextChange(TextView tv,String str){
		String lastStr = str.substring(str.indexOf("."));//获取小数点后面位数
		TLog.e("lastStr","-------"+lastStr);
		SpannableString msp = new SpannableString(str);  
		msp.setSpan(new AbsoluteSizeSpan(50), 1, str.length()-lastStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tv.setText(msp);  
	}
	/**
	 * Sends the session key, order id and a fixed type of 1, with the loading indicator shown
	 * first. Both callbacks dismiss the indicator before doing anything else. A failure shows a
	 * network error message. A response with code 200 opens the delivery dialog, and any other
	 * code goes to errorMsg.
	 */
	private void getWuliu(String sessionKey, String orderId,final String order_state_name){
		try{
			JSONObject paramObject=new JSONObject();
			paramObject.put("key", sessionKey);
			paramObject.put("order_id", orderId);
			paramObject.put("type", 1);
			
			((BaseActivity)context).loadingHud();
			String url="https://shop.example/shopapi/index.php/order/order_delivery";
			ShopHttpClient.getOnUi(url, paramObject, new OkHttpCallBack() {

				@Override
				public void onFailure(Request request, ApiException e) {
					TLog.e("VersonInfo", "onFailure " + e.toString());
					((BaseActivity)context).hudDismiss();
					((BaseActivity)context).showErrorMessage("请检查网络");
				}

				@Override
				public void onResponse(String jsonString) {
					TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
					((BaseActivity)context).hudDismiss();
					Result<WuLiu> returnT=JSON.parseObject(jsonString, new TypeReference<Result<WuLiu>>() {});
					if(returnT.code==200){
						DialogFragmentWindow dialogFragmentWindow=new DialogFragmentWindow();
						Bundle bundle=new Bundle();
						// A code-200 response with no data or no delivery list ends silently; the
						// indicator was already dismissed above, so nothing stays on screen.
						if(returnT.data==null||returnT.data.delivery_list==null){
							return;
						}
						WuLiu wuLiu = returnT.data;						
						for(int i=0;i<wuLiu.delivery_list.size();i++){
							// Each delivery entry is given the state name from the list row, so
							// the dialog shows the same state label as the row.
							wuLiu.delivery_list.get(i).state = order_state_name;
						}
						
						// The WuLiu object travels to the dialog as a Serializable argument, so it
						// must be set before show() is called.
						bundle.putSerializable(DialogFragmentWindow.DELIVERY_INFO, wuLiu);
						dialogFragmentWindow.setArguments(bundle);
						dialogFragmentWindow.show(((BaseActivity)context).getSupportFragmentManager(), "");
					}else{
						((BaseActivity)context).errorMsg(returnT);
					}
				}
			}); 
		}catch (Exception e) {
			// Any exception raised while building the JSON parameters or starting the request is
			// only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 获取支付方式
	 */
	private void getPayList(final Order order) {
		try {
			((BaseActivity)context).loadingHud();
			String url = "https://shop.example/shopapi/index.php/payment/get_enable_payment";
			// No parameters are sent. Unlike the logistics call, a failure here only dismisses the
			// indicator and shows no message.
			ShopHttpClient.getOnUi(url, null, new OkHttpCallBack() {

				@Override
				public void onFailure(Request request, ApiException e) {
					TLog.e("VersonInfo", "onFailure " + e.toString());
					((BaseActivity)context).hudDismiss();
					
				}

				@Override
				public void onResponse(String jsonString) {
					TLog.e("VersonInfo", "onResponse " + jsonString);
					
					((BaseActivity)context).hudDismiss();

					Result<PayList> returnT = JSON.parseObject(jsonString,new TypeReference<Result<PayList>>() {});
					if(returnT.code==200){
						Intent intent = new Intent(context, OrderPayActivity.class);
						// The intent carries OrderListActivty.Tag as its action, alongside the
						// extras below.
						intent.setAction(OrderListActivty.Tag);
						intent.putExtra("LOG_ID", order.log_id);
						// The amount is passed as a String built from order_amount, not from the
						// total_fee shown in the row.
						intent.putExtra("MONEY", String.valueOf(order.order_amount));
						intent.putExtra("PAY_WAY", returnT.data.payment_list);
						if(order.team_id!=null){
							// TEAM_ID is added only when team_id is non-null, and it must hold an
							// integer string, e.g. "12" becomes 12.
							intent.putExtra("TEAM_ID", Integer.parseInt(order.team_id));
						}
						intent.putExtra("IS_PINDAN", order.if_pintuan);
						((BaseActivity)context).startActivity(intent);
					}else{
						((BaseActivity)context).errorMsg(returnT);
					}
					
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
}
