/*
 * Image carousel built in code: a ViewPager fills the layout and a row of dot views sits over its
 * bottom edge. setViewUrls makes one ImageView per address, loads it through the Universal Image
 * Loader and adds a matching dot. The pager adapter hands out those same views, and the
 * page-change listener recolours the dots. The pages list is the only data the adapter reads, so
 * it and the dot row must always be rebuilt together, with the dot at index i standing for page i.
 */
package com.garsalin.xianjisong.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片轮播：每个地址一页（ViewPager），底部圆点指示当前页，点击一页回调其位置
 */
public class BannerLayout extends RelativeLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Views kept for every page; each is added to the pager when shown and removed when destroyed,
     * so a view never has two parents.
     */
    private ArrayList<ImageView> pages = new ArrayList<>();
    private OnBannerItemClickListener onBannerItemClickListener;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager is added first, so the dot row added after it is drawn on top.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dotsParams.addRule(ALIGN_PARENT_BOTTOM);
        dotsParams.bottomMargin = dip(8);
        addView(dotsLayout, dotsParams);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The stored view is reused rather than created here, so destroyItem must have
                // removed it from the container before it is added again.
                ImageView imageView = pages.get(position);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // 换了一组图片时全部页重建
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.onBannerItemClickListener = listener;
    }

    /**
     * 设置轮播图片地址；调用方之后会清空并重填自己的列表，这里先拷贝一份
     */
    public void setViewUrls(ArrayList<String> urls) {
        pages.clear();
        dotsLayout.removeAllViews();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                // Each page captures its own index for the click callback. The listener field is
                // read at click time, so it can be set before or after the addresses.
                final int position = i;
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBannerItemClickListener != null) {
                            onBannerItemClickListener.onItemClick(position);
                        }
                    }
                });
                // Only the views are kept; the urls list itself is not stored, so the caller may
                // change it afterwards.
                ImageLoader.getInstance().displayImage(urls.get(i), imageView);
                pages.add(imageView);

                View dot = new View(getContext());
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dip(6), dip(6));
                dotParams.leftMargin = dip(3);
                dotParams.rightMargin = dip(3);
                dotsLayout.addView(dot, dotParams);
            }
        }
        // 只有一张时不显示圆点
        dotsLayout.setVisibility(pages.size() > 1 ? VISIBLE : GONE);
        // After the adapter reloads, the pager returns to the first page without animation and the
        // first dot is highlighted. With no addresses there are no dots, and selectDot does
        // nothing.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        selectDot(0);
    }

    /**
     * Builds a fresh oval for each dot, white for the selected index and translucent black for the
     * rest; an index past the end leaves every dot unselected.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : 0x66000000);
            dotsLayout.getChildAt(i).setBackgroundDrawable(drawable);
        }
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest.
     */
    private int dip(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
