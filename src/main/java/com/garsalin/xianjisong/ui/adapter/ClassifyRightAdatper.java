/*
 * Backs the right column of the classify page, where each row is a second-level GoodsList with a
 * title and a grid of its third-level Goods. Each getView binds a fresh GridAdapter over that
 * row's cat_list, along with a click listener that reads from the same list. Clicking a grid cell
 * passes that cell's cat_id to openGoodsList, which starts GoodsListActivity. GridAdapter is an
 * inner class, so it shares the outer inflater.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Goods;
import com.garsalin.xianjisong.http.Bean.GoodsList;
import com.garsalin.xianjisong.ui.activity.GoodsListActivity;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分类页右侧：每行一个二级分类标题，下面是它的三级分类宫格；点一个分类打开它的商品列表
 */
public class ClassifyRightAdatper extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<GoodsList> list;

    public ClassifyRightAdatper(Activity context, ArrayList<GoodsList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_classify_right, parent, false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_sub_title);
            viewHolder.gridView = (ExpandGridView) convertView.findViewById(R.id.gv_sub_classify);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GoodsList goodsList = list.get(position);
        viewHolder.tvTitle.setText(goodsList.cat_name);
        // A null cat_list becomes an empty list, so the grid shows no cells and GridAdapter never
        // holds null.
        final ArrayList<Goods> catList = goodsList.cat_list == null ? new ArrayList<Goods>() : goodsList.cat_list;
        // A new GridAdapter and listener are set on every bind because a recycled row's grid must
        // switch to this row's categories.
        viewHolder.gridView.setAdapter(new GridAdapter(catList));
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the cell index in the grid and shadows the row position, so it
                // indexes catList rather than the outer list.
                openGoodsList(catList.get(position).cat_id);
            }
        });
        return convertView;
    }

    /**
     * The category id travels under GoodsListActivity.CAT_ID. Since context is the Activity passed
     * in, startActivity needs no new-task flag.
     */
    private void openGoodsList(String catId) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        intent.putExtra(GoodsListActivity.CAT_ID, catId);
        context.startActivity(intent);
    }

    private static class ViewHolder {
        private TextView tvTitle;
        private ExpandGridView gridView;
    }

    /**
     * 一个二级分类下的三级分类：图片 + 名称
     */
    private class GridAdapter extends BaseAdapter {
        private ArrayList<Goods> catList;

        GridAdapter(ArrayList<Goods> catList) {
            this.catList = catList;
        }

        @Override
        public int getCount() {
            return catList.size();
        }

        @Override
        public Object getItem(int position) {
            return catList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Grid cells are inflated once and reused, but no holder is kept, so both child
                // views are looked up again on each bind.
                convertView = inflater.inflate(R.layout.item_classify_grid, parent, false);
            }
            Goods goods = catList.get(position);
            ImageView imgCat = (ImageView) convertView.findViewById(R.id.img_cat);
            TextView tvCatName = (TextView) convertView.findViewById(R.id.tv_cat_name);
            // ImageLoader loads img_url asynchronously into imgCat, using options built by
            // Utils.getOptions around default_nopic.
            ImageLoader.getInstance().displayImage(goods.img_url, imgCat, Utils.getOptions(R.drawable.default_nopic));
            tvCatName.setText(goods.cat_name);
            return convertView;
        }
    }
}
