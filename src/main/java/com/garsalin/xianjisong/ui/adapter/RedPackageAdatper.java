/*
 * Binds a list of RedPackage records to list rows and reuses inflated rows through a ViewHolder
 * stored as the view tag. Each row shows the supplier name, a usage date range, the amount and its
 * spending threshold. It then picks the backgrounds, a badge image and one text color from the
 * is_use label. The list is held by reference, so changes to it show up only after the owner calls
 * notifyDataSetChanged.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.RedPackage;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RedPackageAdatper extends BaseAdapter {
	
	private Context context;
	private ArrayList<RedPackage> list;
	private LayoutInflater inflater;
	/**
	 * Shared by both date calls in getView; the pattern gives a four-digit year, a month and a day
	 * separated by dots.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy.MM.dd");
	
	public RedPackageAdatper(Context context, ArrayList<RedPackage> list) {
		
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.list=list;
		
	}

	@Override
	public int getCount() {
		
		// The row count follows the list passed to the constructor, so a null list throws here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id is not tied to a particular record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Only a fresh row is inflated and has its children looked up; a recycled row reuses the
		// holder from its tag, so every value set below must be set again on each call.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_lv_redpack_new, null);
			viewHolder.rlLeft=(RelativeLayout)convertView.findViewById(R.id.rl_left);
			viewHolder.imgName=(CircleImageView)convertView.findViewById(R.id.img_name);
			viewHolder.tvShop=(TextView)convertView.findViewById(R.id.tv_shop);
			viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.rlRight=(RelativeLayout)convertView.findViewById(R.id.rl_right);
			viewHolder.tvMoney=(TextView)convertView.findViewById(R.id.tv_money);
			viewHolder.tvMan=(TextView)convertView.findViewById(R.id.tv_man);
			viewHolder.imgYin=(ImageView)convertView.findViewById(R.id.img_yin);
			viewHolder.tvBiaoji=(TextView)convertView.findViewById(R.id.tv_biaoji);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		RedPackage content=list.get(position);
		viewHolder.tvShop.setText(content.supplier_name);
		// The stored dates are multiplied by 1000L, which treats them as seconds and passes
		// milliseconds; the long literal keeps the product long, so 1,600,000,000 becomes
		// 1,600,000,000,000.
		viewHolder.tvTime.setText("使用日期:"+TimeUtils.getTime(content.use_start_date*1000L, dateFormat)+"-"+
		TimeUtils.getTime(content.use_end_date*1000L, dateFormat));
		// Parsing as a double and then casting drops the fraction, so "20.80" shows as 20; text
		// that is not a number throws NumberFormatException.
		viewHolder.tvMoney.setText(""+(int)Double.parseDouble(content.type_money));
		viewHolder.tvMan.setText("满"+(int)Double.parseDouble(content.min_goods_amount)+"立减");
		
		// Stays 0 when is_use matches none of the three labels below.
		int color=0;
		// The used and expired states share the gray backgrounds and the main text color and
		// differ only in the badge image; the unused state uses orange backgrounds and hides the
		// badge.
		if (content.is_use.equals("已使用")) {
			
			viewHolder.rlLeft.setBackgroundResource(R.drawable.gray_left);
			viewHolder.rlRight.setBackgroundResource(R.drawable.gray_right);
			
			color=context.getResources().getColor(R.color.main_text);
			viewHolder.imgYin.setVisibility(View.VISIBLE);
			viewHolder.imgYin.setImageResource(R.drawable.img_shiyong);
			
		}else if (content.is_use.equals("已过期")) {
			
			viewHolder.rlLeft.setBackgroundResource(R.drawable.gray_left);
			viewHolder.rlRight.setBackgroundResource(R.drawable.gray_right);
			
			color=context.getResources().getColor(R.color.main_text);
			viewHolder.imgYin.setVisibility(View.VISIBLE);
			viewHolder.imgYin.setImageResource(R.drawable.img_guoqi);
			
		}else if (content.is_use.equals("未使用")) {
			
			viewHolder.rlLeft.setBackgroundResource(R.drawable.orange_left);
			viewHolder.rlRight.setBackgroundResource(R.drawable.orange_right);
			
			color=context.getResources().getColor(R.color.white);
			viewHolder.imgYin.setVisibility(View.GONE);
		}
		
		
		// Applied after the branches so that all five text views share the one chosen color.
		viewHolder.tvShop.setTextColor(color);
		viewHolder.tvTime.setTextColor(color);
		viewHolder.tvBiaoji.setTextColor(color);
		viewHolder.tvMoney.setTextColor(color);
		viewHolder.tvMan.setTextColor(color);
		
		return convertView;
	}
	
	/**
	 * Holds the child views looked up once per inflated row, so getView does not repeat
	 * findViewById on recycled rows.
	 */
	public static  class ViewHolder{
		
		private RelativeLayout rlLeft;
		private CircleImageView imgName;
		private TextView tvShop;
		private TextView tvTime;
		
		private RelativeLayout rlRight;
		private TextView tvMoney;
		private TextView tvMan;
		private ImageView imgYin;
		private TextView tvBiaoji;
	}
}
