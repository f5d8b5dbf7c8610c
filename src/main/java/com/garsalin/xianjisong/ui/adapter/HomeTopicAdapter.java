/*
 * Fills one list row per topic with the topic's title, intro and a horizontal strip of its goods
 * shown by HomeRecyclerAdapter. Row views are recycled through a ViewHolder kept in the view tag.
 * The strip's layout manager and adapter are rebuilt on each getView. The row's "more" area either
 * triggers the host's forced update or opens TopicGoodsAcitvity with the topic's id and title.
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
import com.garsalin.xianjisong.http.Bean.HomeTopicGoods;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.TopicGoodsAcitvity;

import java.util.ArrayList;

public class HomeTopicAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HomeTopicGoods> arrayList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds only the goods adapter from the latest bind, because each getView overwrites it.
     */
    private HomeRecyclerAdapter goodsHomeAdater;


    public HomeTopicAdapter(Context context, ArrayList<HomeTopicGoods> arrayList) {
        this.context = context;
        // The topic list is kept by reference, not copied.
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
        final ViewHolder viewHolder;
        // When no view is given to recycle, the layout is inflated and its children are cached in
        // a new holder stored as the tag.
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
        final HomeTopicGoods item = arrayList.get(position);
        // Rebuilt on each bind so a recycled row shows this topic's goods, laid out horizontally.
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.gridviewShop.setLayoutManager(linearLayoutManager);
        goodsHomeAdater = new HomeRecyclerAdapter(context, item.goods_list);
        viewHolder.gridviewShop.setAdapter(goodsHomeAdater);
        viewHolder.tvTitleName.setText(item.topic_title);
        viewHolder.tvTitleDesc.setText(item.topic_intro);
        // The listener is reset per bind to capture this row's item. The context must be a
        // MainActivity for the cast. A forced update with a non-empty update URL takes precedence
        // over opening the topic.
        viewHolder.rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要强制更新时先更新
                if (((MainActivity) context).forceUpData && !TextUtils.isEmpty(((MainActivity) context).update_url)) {
                    ((MainActivity) context).upDate();
                } else {
                    Intent intent = new Intent(context, TopicGoodsAcitvity.class);
                    // The target activity receives topic_id under "topic_of_id" and the title
                    // under "topic_of_name".
                    intent.putExtra("topic_of_id", item.topic_id);
                    intent.putExtra("topic_of_name", item.topic_title);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Caches child views so lookups happen only when a row is first inflated.
     */
    public class ViewHolder {
        public TextView tvTitleName, tvTitleDesc;
        public RelativeLayout rlMore;
        public RecyclerView gridviewShop;

    }
}
