/*
 * Builds one list row per recommendation group. Each row shows the group's title and intro, plus a
 * horizontal RecyclerView of that group's goods filled by HomeRecyclerAdapter. getView recycles
 * row views through the ViewHolder kept in each view's tag, but it builds a new layout manager and
 * goods adapter on every bind. Tapping a row's "more" area either starts the host's update flow or
 * opens GoodsListActivity for that group.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.HomeRecommendGoods;
import com.garsalin.xianjisong.ui.activity.GoodsListActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;

import java.util.ArrayList;

public class HomeRecommendAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HomeRecommendGoods> arrayList;
    /**
     * Holds only the goods adapter made by the latest getView call, because each bind replaces it.
     */
    private HomeRecyclerAdapter goodsHomeAdater;
    private LinearLayoutManager linearLayoutManager;


    /**
     * The list is kept by reference, not copied, so the caller and the adapter share it.
     */
    public HomeRecommendAdapter(Context context, ArrayList<HomeRecommendGoods> arrayList) {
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
        final ViewHolder viewHolder;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are looked up once and cached in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_home_topic, null);
            viewHolder.tvTitleName = (TextView) view.findViewById(R.id.tv_title_name);
            viewHolder.tvTitleDesc = (TextView) view.findViewById(R.id.tv_desc);
            viewHolder.rlMore = (RelativeLayout) view.findViewById(R.id.rl_more);
            viewHolder.gridviewShop = (RecyclerView) view.findViewById(R.id.gridview_shop);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final HomeRecommendGoods item = arrayList.get(position);
        // The layout manager and goods adapter are rebuilt on every bind, so a recycled row shows
        // this group's goods and not those of the row it last held.
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.gridviewShop.setLayoutManager(linearLayoutManager);
        goodsHomeAdater = new HomeRecyclerAdapter(context, item.goods_list);
        viewHolder.gridviewShop.setAdapter(goodsHomeAdater);
        viewHolder.tvTitleName.setText(item.recommend_title);
        viewHolder.tvTitleDesc.setText(item.recommend_intro);
        // The listener is set again on each bind so it captures this row's item. The context must
        // be a MainActivity because it is cast here. When the host flags a forced update and has a
        // non-empty update URL, the update runs instead of navigation.
        viewHolder.rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要强制更新时先更新
                if (((MainActivity) context).forceUpData && !TextUtils.isEmpty(((MainActivity) context).update_url)) {
                    ((MainActivity) context).upDate();
                } else {
                    Intent intent = new Intent(context, GoodsListActivity.class);
                    // GoodsListActivity receives the group's recommend_type_id under the
                    // "GOODS_TYPE" key.
                    intent.putExtra("GOODS_TYPE", item.recommend_type_id);

                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        public TextView tvTitleName, tvTitleDesc;
        public RelativeLayout rlMore;
        public RecyclerView gridviewShop;

    }
}
