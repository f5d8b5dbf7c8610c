/*
 * Lists one Shop's bonus entries as a single-choice list. The choice is stored in each Bonus's
 * isCheck field, so the adapter and its owner share it through the Shop object. A tap on a row
 * checks exactly that bonus, redraws the list, and reports the shop and the bonus to setSelect.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Bonus;
import com.garsalin.xianjisong.http.Bean.Shop;

/**
 * 结算页优惠券弹框：列出一个店铺的优惠券，单选，选中后回调 setSelect
 */
public abstract class BonusListAdatper extends BaseAdapter {
	private Context context;
	private Shop shop;

	public BonusListAdatper(Context context, Shop shop) {
		this.context = context;
		this.shop = shop;
	}

	@Override
	public int getCount() {
		// A null bonus list shows zero rows instead of throwing.
		return shop.bonus == null ? 0 : shop.bonus.size();
	}

	@Override
	public Object getItem(int position) {
		// Called only for positions below getCount, so bonus is not null here.
		return shop.bonus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_bonus_list, null);
			viewHolder.imgCheck = (ImageView) view.findViewById(R.id.img_check);
			viewHolder.tvTypeName = (TextView) view.findViewById(R.id.tv_type_name);
			viewHolder.tvTypeMoney = (TextView) view.findViewById(R.id.tv_type_money);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final Bonus item = shop.bonus.get(position);
		viewHolder.tvTypeName.setText(item.type_name);
		// type_money is shown after ¥ as received, with no formatting.
		viewHolder.tvTypeMoney.setText("¥" + item.type_money);
		if (item.isCheck) {
			viewHolder.imgCheck.setImageResource(R.drawable.check_true_1);
		} else {
			viewHolder.imgCheck.setImageResource(R.drawable.check_no_1);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 单选：只勾选点中的这一张
				for (int i = 0; i < shop.bonus.size(); i++) {
					// Compares by identity: only the tapped object becomes checked and all others
					// are cleared. With three coupons and the second checked, tapping the third
					// leaves only the third true; tapping the one already checked keeps it checked
					// and still calls setSelect.
					shop.bonus.get(i).isCheck = shop.bonus.get(i) == item;
				}
				notifyDataSetChanged();
				// Called after isCheck has been updated, so the owner already sees the new
				// selection.
				setSelect(shop, item);
			}
		});
		return view;
	}

	/**
	 * Receives the shop whose bonus list was just updated and the bonus that was chosen.
	 */
	public abstract void setSelect(Shop shop, Bonus bonus);

	public class ViewHolder {
		private ImageView imgCheck;
		private TextView tvTypeName, tvTypeMoney;
	}
}
