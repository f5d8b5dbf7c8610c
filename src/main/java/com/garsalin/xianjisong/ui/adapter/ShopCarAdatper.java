/*
 * Shows one row per shop in a cart. Each row has a check icon, a mode toggle and a nested
 * ExpandListView of that shop's goods, driven by an anonymous ShopCarGoodsAdatper. Selection flows
 * both ways: tapping the shop row checks or unchecks all of its goods, and the goods adapter
 * reports back when all or not all goods are checked, which updates the shop flag. The CarList
 * objects are shared with the goods adapters and changed in place. Subclasses implement the four
 * abstract callbacks to react to whole-cart selection, recalculation and deletion.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.CarList;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;

import java.util.ArrayList;

/**购物车适配器
 */
public abstract class ShopCarAdatper extends BaseAdapter {
	
	private ArrayList<CarList> arrayList=new ArrayList<CarList>();
	private Context context;
	
	public ShopCarAdatper(Context context,ArrayList<CarList> arrayList) {

		this.context=context;
		this.arrayList=arrayList;
		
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
		// A new row is inflated and its children are cached only when no recycled view is given.
		if (convertView==null) {
			
			viewHolder=new ViewHolder();
			
			convertView=View.inflate(context, R.layout.item_lv_shopcar, null);
			viewHolder.rlSelectShop=(RelativeLayout) convertView.findViewById(R.id.rl_select_shop);
			viewHolder.checkSelectShop=(ImageView) convertView.findViewById(R.id.check_select_shop);
			viewHolder.tvShopName=(TextView) convertView.findViewById(R.id.tv_shop_name);
			
			viewHolder.llBianji=(LinearLayout) convertView.findViewById(R.id.ll_bianji);
			viewHolder.tvQuan=(TextView) convertView.findViewById(R.id.tv_quan);
			viewHolder.tvBianji=(TextView) convertView.findViewById(R.id.tv_bianji);
			viewHolder.llWancheng=(LinearLayout) convertView.findViewById(R.id.ll_wancheng);
			viewHolder.tvWancheng=(TextView) convertView.findViewById(R.id.tv_wancheng);
			
			viewHolder.lvShopCarItem=(ExpandListView) convertView.findViewById(R.id.lv_shop_car_item);
			convertView.setTag(viewHolder);
		}else {
			
			viewHolder=(ViewHolder) convertView.getTag();
			
		}
		
		// Left null when goods_list is null, so setAdapter(null) below clears any goods adapter
		// that a recycled row still carried.
		ShopCarGoodsAdatper goodsAdatper = null;
		
		final CarList goodsDetail=arrayList.get(position);
		
		// The icon is set on every call because a recycled row may still show another shop's
		// state.
		if (goodsDetail.isChecked) {
			
			viewHolder.checkSelectShop.setImageResource(R.drawable.check_true_1);
		}else {
			
			viewHolder.checkSelectShop.setImageResource(R.drawable.check_no_1);
		}
		
		// A type of 0 shows the llBianji group and any other value shows llWancheng; the click
		// handlers below switch type between 0 and 1.
		if (goodsDetail.type==0) {
			
			viewHolder.llBianji.setVisibility(View.VISIBLE);
			viewHolder.llWancheng.setVisibility(View.GONE);
			
		}else {
			
			viewHolder.llBianji.setVisibility(View.GONE);
			viewHolder.llWancheng.setVisibility(View.VISIBLE);
		}

		viewHolder.tvShopName.setText(goodsDetail.shop_name);
		
		
		if (goodsDetail.goods_list!=null) {
			
			// The callbacks capture this holder, so they can redraw this row's shop check icon
			// directly without waiting for a refresh.
			final ViewHolder finalViewHolder2=viewHolder;
			// A new goods adapter is built on every getView call and wraps the same goods_list, so
			// its flag changes land in the shared CarList data.
			goodsAdatper = new ShopCarGoodsAdatper(context, goodsDetail.goods_list) {
				
				@Override
				public void isAllGoodsChecked() {
					
					TLog.e("isAllGoodsChecked", "所有的商品都选择的");
					
					
					goodsDetail.isChecked=true;
					finalViewHolder2.checkSelectShop.setImageResource(R.drawable.check_true_1);
					
					// The count runs after this shop is marked, so it includes this shop; with 3
					// shops of which 2 were already checked, num reaches 3 and isAllChecked fires.
					int num=0;
					for (int i = 0; i < arrayList.size(); i++) {
						
						if (arrayList.get(i).isChecked) {
							
							num++;
							
						}
					}
					
					if (num==arrayList.size()) {
						
						isAllChecked();
					}
					
				}
				
				@Override
				public void isNoAllGoodsChecked() {
					
					goodsDetail.isChecked=false;
					finalViewHolder2.checkSelectShop.setImageResource(R.drawable.check_no_1);
					
					// This unqualified call resolves to the goods adapter, not to the shop
					// adapter.
					notifyDataSetInvalidated();
					
					// Called on every uncheck, because one unchecked shop means the whole cart is
					// no longer all checked.
					isNoAllChecked();
					
				}
				
				// Recalculation and delete requests from the goods adapter are passed unchanged to
				// the subclass callbacks.
				@Override
				public void checkedGoodsJiSuan() {
					
					checkedJiSuan();
					
				}
				
				@Override
				public void delGoods(String goodsId,String recId) {
					
					delShopGoods(goodsId,recId);
					
				}
			};
		}
		viewHolder.lvShopCarItem.setAdapter(goodsAdatper);
		
		final ShopCarGoodsAdatper finalGoodsAdatper=goodsAdatper;
		
		// Listeners are set on every call so that a recycled row's buttons act on the CarList for
		// the current position.
		viewHolder.tvBianji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The shop's mode is copied to every goods item so the nested rows follow it, and
				// then both adapters refresh.
				goodsDetail.type=1;
				
				if (goodsDetail.goods_list!=null) {
					
					for (int i = 0; i < goodsDetail.goods_list.size(); i++) {
						
						goodsDetail.goods_list.get(i).type= goodsDetail.type;
						
					}
				}
				if (finalGoodsAdatper!=null) {
					finalGoodsAdatper.notifyDataSetChanged();
				}
				
				ShopCarAdatper.this.notifyDataSetChanged();
				
			}
		});
		
		viewHolder.tvWancheng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				goodsDetail.type=0;
				
				if (goodsDetail.goods_list!=null) {
					
					for (int i = 0; i < goodsDetail.goods_list.size(); i++) {
						
						goodsDetail.goods_list.get(i).type= goodsDetail.type;
						
					}
				}
				if (finalGoodsAdatper!=null) {
					finalGoodsAdatper.notifyDataSetChanged();
				}
				
				ShopCarAdatper.this.notifyDataSetChanged();
				
				
			}
		});
		
		viewHolder.rlSelectShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles first, so the count below sees the new state.
				goodsDetail.isChecked=!goodsDetail.isChecked;
				ShopCarAdatper.this.notifyDataSetChanged();
				
				if (goodsDetail.isChecked) {
					
					int num=0;
					for (int i = 0; i < arrayList.size(); i++) {
						
						if (arrayList.get(i).isChecked) {
							
							num++;
							
						}
					}
					
					// The goods flags follow the shop flag only when both the list and its adapter
					// exist; the invalidate call runs once for each item.
					if (goodsDetail.goods_list!=null&&finalGoodsAdatper!=null) {
						
						for (int i = 0; i < goodsDetail.goods_list.size(); i++) {
							
							goodsDetail.goods_list.get(i).isChecked=true;
							finalGoodsAdatper.notifyDataSetInvalidated();
						}
					}
					
					// isAllChecked fires only when this tap completes the set, so 2 checked shops
					// out of 3 leave it uncalled.
					if (num==arrayList.size()) {
						
						isAllChecked();
					}
				}else {
					
					if (goodsDetail.goods_list!=null&&finalGoodsAdatper!=null) {
						
						for (int i = 0; i < goodsDetail.goods_list.size(); i++) {
							
							goodsDetail.goods_list.get(i).isChecked=false;
							finalGoodsAdatper.notifyDataSetInvalidated();
						}
					}
					
					isNoAllChecked();
					
				}
				
				// Runs after either branch, so totals are recalculated on every shop tap.
				checkedJiSuan();
			}
		});
		
		return convertView;
	}
	
	/**
	 * Strikes through the whole text; textStr must be non-empty, since an exclusive-exclusive span
	 * cannot have zero length, and a null textStr throws on length().
	 */
	private void setTextDle(TextView textView,String textStr){
		
        SpannableString msp = new SpannableString(textStr);  
        msp.setSpan(new StrikethroughSpan(),0,textStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        textView.setText(msp); 
	}
	
	public class ViewHolder{
		
		private RelativeLayout rlSelectShop;
		private ImageView checkSelectShop;
		private TextView tvShopName;
		
		private LinearLayout llBianji;
		private TextView tvQuan;
		private TextView tvBianji;
		private LinearLayout llWancheng;
		private TextView tvWancheng;
		
		private ExpandListView lvShopCarItem;
	}
	
	/**
	 * Called when every shop in the list is checked, either from a shop tap or from the goods
	 * callback.
	 */
	public abstract void isAllChecked();
	/**
	 * Called whenever a shop becomes unchecked, either by a tap or because not all of its goods
	 * are checked.
	 */
	public abstract void isNoAllChecked();
	/**
	 * Called after each shop tap and whenever the goods adapter asks for a recalculation.
	 */
	public abstract void checkedJiSuan();
	/**
	 * Receives the ids that a goods adapter passes up through delGoods.
	 */
	public abstract void delShopGoods(String goods_id, String rec_id);
	
}
