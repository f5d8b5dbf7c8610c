/*
 * Supplies the guide screen's pages to a ViewPager, one prebuilt ImageView per page. The same
 * ImageView instances are added in instantiateItem and removed in destroyItem, so a page can be
 * added again after the pager drops it.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页：每页一张图片
 */
public class GuidePagerAdapter extends PagerAdapter {

    private List<ImageView> viewList;

    public GuidePagerAdapter(List<ImageView> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is all
        // that is needed.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = viewList.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
