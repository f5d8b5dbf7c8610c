/*
 * Shows one row per goods attribute, with the attribute name and its values laid out as tags in a
 * TagFlowLayout. A subclass supplies setSelelct, which receives the attribute name and the tapped
 * GoodsParam. The tapped index is also written to the item's selected field. The tag preselected
 * on each bind comes from selectedSure instead.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsAttribute;
import com.garsalin.xianjisong.http.Bean.GoodsParam;
import com.garsalin.xianjisong.view.flowlayout.FlowLayout;
import com.garsalin.xianjisong.view.flowlayout.TagAdapter;
import com.garsalin.xianjisong.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Set;

/**
 * Abstract so the owning screen supplies the selection callback.
 */
public abstract class GoodsAttrSelectAdatper extends BaseAdapter {
	private Context context;
	private ArrayList<GoodsAttribute> arrayList;

	public GoodsAttrSelectAdatper(Context context, ArrayList<GoodsAttribute> arrayList) {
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_lv_attr_select, null);
			viewHolder.tvAttrName = (TextView) view.findViewById(R.id.tv_attr_name);
			viewHolder.idFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final GoodsAttribute item = arrayList.get(position);
		viewHolder.tvAttrName.setText(item.attr_name);
		// Tags are built only when the attribute has values; otherwise the flow layout is left as
		// it was.
		if (item.attr_value != null && item.attr_value.size() > 0) {
			final ViewHolder finalViewHolder = viewHolder;
			final LayoutInflater mInflater = LayoutInflater.from(context);
			// A new TagAdapter is built on every bind around item.attr_value; each tag is a
			// TextView inflated against the flow layout without attaching, showing
			// attr_value_name.
			TagAdapter<GoodsParam> tagAdapter = new TagAdapter<GoodsParam>(item.attr_value) {
				@Override
				public View getView(FlowLayout parent, int position, GoodsParam s) {
					TextView tv = (TextView) mInflater.inflate(R.layout.item_text_attr_select,
							finalViewHolder.idFlowLayout, false);
					tv.setText(s.attr_value_name);
					return tv;
				}
			};
			viewHolder.idFlowLayout.setAdapter(tagAdapter);
			viewHolder.idFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
				@Override
				public boolean onTagClick(View view, int position, FlowLayout parent) {
					// Stores the index in item.selected and reports the chosen value; returning
					// true marks the click as handled.
					item.selected = position;
					setSelelct(item.attr_name, item.attr_value.get(position));
					return true;
				}
			});
			finalViewHolder.idFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
				@Override
				public void onSelected(Set<Integer> selectPosSet) {
			}
			});


			// Preselects the tag at selectedSure: with 0 the first value starts highlighted.
			tagAdapter.setSelectedList(new int[]{item.selectedSure});

		}
		return view;
	}

	public abstract void setSelelct(String attr_name, GoodsParam param);


	public class ViewHolder {
		public TextView tvAttrName;
		public TagFlowLayout idFlowLayout;
	}
}
