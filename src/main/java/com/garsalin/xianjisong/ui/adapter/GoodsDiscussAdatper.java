/*
 * Shows product comments, each row holding the user name, the content, a date, a star rating and a
 * grid of attached pictures. Each bind builds parallel thumbnail and full-image URL lists from
 * shaidan_img. It hands them to a new GoodsDiscussPictureAdater for the row's ExpandGridView.
 * BitmapUtil.starLine draws the stars into the rank container, which is emptied first.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsComment;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.view.ExpandGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GoodsDiscussAdatper extends BaseAdapter {
	private Context context;
	private ArrayList<GoodsComment> arrayList;
	private GoodsDiscussPictureAdater pictureAdater;
	/**
	 * Formats comment dates as year-month-day only.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public GoodsDiscussAdatper(Context context, ArrayList<GoodsComment> arrayList) {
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_lv_goodsdiscuss, null);
			viewHolder.tvDiscussName = (TextView) view.findViewById(R.id.tv_discuss_name);
			viewHolder.tvDiscussTime = (TextView) view.findViewById(R.id.tv_discuss_time);
			viewHolder.tvDiscussContent = (TextView) view.findViewById(R.id.tv_discuss_content);
			viewHolder.gridviewDiscuss = (ExpandGridView) view.findViewById(R.id.gridview_discuss);
			viewHolder.llRank = (LinearLayout) view.findViewById(R.id.ll_rank);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final GoodsComment item = arrayList.get(position);
		viewHolder.tvDiscussName.setText(item.user_name);
		// The content view is set both to hidden and to shown, because recycled rows would
		// otherwise keep the previous row's visibility.
		if (TextUtils.isEmpty(item.content)) {
			viewHolder.tvDiscussContent.setVisibility(View.GONE);
		}else {
			viewHolder.tvDiscussContent.setVisibility(View.VISIBLE);
		}
		viewHolder.tvDiscussContent.setText(item.content);
		// Cleared first because starLine adds views, and a recycled row would otherwise keep the
		// previous comment's stars.
		viewHolder.llRank.removeAllViews();
        // Star width and height both come from the 13 text-size dimension, truncated to whole
        // pixels.
        BitmapUtil.starLine(context,viewHolder.llRank,item.comment_rank, 
                (int)context.getResources().getDimension(R.dimen.txtSize_13), 
                (int)context.getResources().getDimension(R.dimen.txtSize_13));
		ArrayList<String> picUrlList = new ArrayList<String>();
		ArrayList<String> thumbUrlList = new ArrayList<String>();
		if (item.shaidan_img != null) {
			// Both lists are filled at the same index, so thumbnail i and full image i belong to
			// the same upload.
			for (int i = 0; i < item.shaidan_img.size(); i++) {
				picUrlList.add(item.shaidan_img.get(i).image_url);
				thumbUrlList.add(item.shaidan_img.get(i).thumb_url);
			}
		}
		// The grid is hidden when the comment has no pictures.
		if (item.shaidan_img != null && item.shaidan_img.size() > 0) {
			viewHolder.gridviewDiscuss.setVisibility(View.VISIBLE);
		}else {
			viewHolder.gridviewDiscuss.setVisibility(View.GONE);
		}
		// add_time is in seconds; multiplying by the long 1000L gives milliseconds without int
		// overflow, so 1500000000 becomes 1500000000000.
		viewHolder.tvDiscussTime.setText(TimeUtils.getTime(item.add_time * 1000L, dateFormat));
		// A new picture adapter is made on every bind; the field only keeps the most recent one.
		pictureAdater = new GoodsDiscussPictureAdater(context, thumbUrlList,picUrlList);
		viewHolder.gridviewDiscuss.setAdapter(pictureAdater);
		return view;
	}


	public class ViewHolder {
		private TextView tvDiscussName, tvDiscussTime, tvDiscussContent;
		private ExpandGridView gridviewDiscuss;
		private LinearLayout llRank;
	}
}
