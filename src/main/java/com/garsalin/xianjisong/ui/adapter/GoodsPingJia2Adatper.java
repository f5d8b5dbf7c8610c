/*
 * Binds rows for rating ordered products, each with a product image, a star rating bar, an
 * editable comment and a grid of photos, and writes what the user enters straight back into the
 * row's GoodsPingJia object. Each bind builds a fresh PhotoShow2Adapter for the row's photos and
 * records it in a map by goods_id, so splsh can later refresh the grid for one product. Photo taps
 * go out through photoItem. Text edits or touches on the comment box call setLvSelection with the
 * row's position, so the subclass can react to the row being edited.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsPingJia;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class GoodsPingJia2Adatper extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsPingJia> arrayList;
    /**
     * Holds one photo adapter per goods_id. A rebind replaces the entry, so the map holds the
     * adapter from the latest bind for that product, and rows sharing a goods_id share one entry.
     */
    private HashMap<String, PhotoShow2Adapter> adapterHashMap = new HashMap<>();
    public ArrayList<String> photos = new ArrayList<>();

    public GoodsPingJia2Adatper(Context context, ArrayList<GoodsPingJia> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_elv_pingjia_order, null);
            viewHolder.imgGoods = (ImageView) view.findViewById(R.id.img_goods);
            viewHolder.gvDiscussImg = (ExpandGridView) view.findViewById(R.id.gv_discuss_img);
            viewHolder.ratingBarGoods = (RatingBar) view.findViewById(R.id.ratingbar_goods);

            viewHolder.etCommitContent = (EditText) view.findViewById(R.id.et_commit_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final GoodsPingJia goodsJifen = arrayList.get(position);
        ImageLoader.getInstance().displayImage(goodsJifen.goods_img, viewHolder.imgGoods, Utils.getOptions(R.drawable.default_nopic));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A supplier_id of "0" puts an image span from BitmapUtil ahead of the product name.
        if ("0".equals(goodsJifen.supplier_id)) {
            builder.append(BitmapUtil.setImageSpan(context));
        }
        builder.append(goodsJifen.goods_name);

        // The grid adapter passes photo taps, with the goods id and the photo position, on to this
        // adapter's photoItem.
        final PhotoShow2Adapter mAdapter = new PhotoShow2Adapter(context, goodsJifen.goods_id, goodsJifen.photos) {
            @Override
            public void photoClick(String goods_id, int pos) {
                photoItem(goods_id, pos);
            }
        };
        viewHolder.gvDiscussImg.setAdapter(mAdapter);
        adapterHashMap.put(goodsJifen.goods_id, mAdapter);


        // The old listener is cleared before setRating, so loading this row's stars into a
        // recycled bar does not write them into the object the bar was bound to before.
        viewHolder.ratingBarGoods.setOnRatingBarChangeListener(null);
        viewHolder.ratingBarGoods.setRating(goodsJifen.goods_star_num);
        viewHolder.ratingBarGoods.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The rating is cut to a whole star count, so a rating of 3.5 is stored as 3.
                goodsJifen.goods_star_num = (int) ratingBar.getRating();
                TLog.e("goods_star_num", "" + goodsJifen.goods_star_num);

            }
        });


        // addTextChangedListener adds a watcher rather than replacing one, so the watcher from the
        // previous bind is removed first and only the entry now bound is written to.
        if (viewHolder.textWatcher != null) {
            viewHolder.etCommitContent.removeTextChangedListener(viewHolder.textWatcher);
        }
        // setText runs after the old watcher is removed and before the new one is added, so
        // filling the box neither overwrites the previous entry's content nor calls setLvSelection
        // during the bind.
        viewHolder.etCommitContent.setText(goodsJifen.content);
        viewHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                goodsJifen.content = editable.toString();
                TLog.e("content", "" + goodsJifen.content);
                setLvSelection(position);
            }
        };
        viewHolder.etCommitContent.addTextChangedListener(viewHolder.textWatcher);

        // When the finger lifts, the row's position is stored in index and setLvSelection is
        // called. Returning false lets the EditText still handle the touch for focus and cursor
        // placement.
        viewHolder.etCommitContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction()== MotionEvent.ACTION_UP){
                    index=position;
                    setLvSelection(position);
                    TLog.e("content", "setLvSelection"+position);
                }
                return false;
            }
        });




        return view;
    }


    public class ViewHolder {
        private ExpandGridView gvDiscussImg;

        private RatingBar ratingBarGoods;
        private ImageView imgGoods;
        private EditText etCommitContent;
        private TextWatcher textWatcher;
    }

    public abstract void photoItem(String goods_id, int pos);


    public void splshAll() {

    }

    private int index=-1;

    /**
     * Notifies only the photo adapter stored for the given goods id, and an unknown key does
     * nothing. A null key throws on equals once the map has entries.
     */
    public void splsh(String key) {
        Iterator<String> iter = adapterHashMap.keySet().iterator();
        while (iter.hasNext()) {
            String mkey = iter.next();
            if (key.equals(mkey)) {
                PhotoShow2Adapter val = adapterHashMap.get(key);
                val.notifyDataSetChanged();
            }

        }
    }


    /**
     * Called with the row position after each text change and each finger lift in that row's
     * comment box.
     */
    public  abstract void setLvSelection(int position);
}
