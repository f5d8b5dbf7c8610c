/*
 * Shows a swipeable guide of full-size images with a row of dots marking the current page, and
 * moves on to the main screen when the enter button is tapped. initData first lists the image
 * resources, then builds one page image and one dot per resource, and only then attaches the
 * adapter and page listener, so the pages and dots have the same length. The enter button is shown
 * only on the last page. Tapping it stores true under "is_first" in shared preferences, opens
 * MainActivity and finishes this activity.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.ui.adapter.GuidePagerAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserGuidActivity extends BaseActivity implements View.OnClickListener {


    private ImageView imgEnterNest;
    private Context context;

    private ViewPager viewPagerGuid;
    private LinearLayout llDotsGuid;
    /**
     * Dots are indexed like the pages, and onPageSelected recolours them by that index.
     */
    private ArrayList<View> mPointList = new ArrayList<>();
    private List<Integer> mVeiwSrcList = new ArrayList<>();
    private List<ImageView> mVeiwPageList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_guid);
        context = this;
        viewPagerGuid = (ViewPager)findViewById(R.id.viewPager_guid);
        llDotsGuid = (LinearLayout)findViewById(R.id.ll_dots_guid);
        imgEnterNest = (ImageView) findViewById(R.id.img_enter_next);
        imgEnterNest.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        intViewSrc();
        initGuiderView();
        GuidePagerAdapter adapter = new GuidePagerAdapter(mVeiwPageList);
        viewPagerGuid.setAdapter(adapter);
        viewPagerGuid.addOnPageChangeListener(new GuideChangeListener());
    }

    /**
     * This list fixes the page count and page order; all four entries use the same drawable.
     */
    public void intViewSrc(){
        mVeiwSrcList.add(R.drawable.welcome);
        mVeiwSrcList.add(R.drawable.welcome);
        mVeiwSrcList.add(R.drawable.welcome);
        mVeiwSrcList.add(R.drawable.welcome);
    }

    public void initGuiderView() {
        // Old dots are cleared before rebuilding so the dot count matches the source list.
        llDotsGuid.removeAllViews();
        mPointList.clear();
        for (int x = 0; x < mVeiwSrcList.size(); x++) {
            initViewPageView(x);
            initGuiderDot(x);
        }
    }

    public void initViewPageView(int position) {
        ImageView image = new ImageView(context);
        image.setImageResource(mVeiwSrcList.get(position));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        mVeiwPageList.add(image);
    }

    public void initGuiderDot(int position) {
        View view = new View(context);
        // The first dot starts with the selected look because the pager opens at page 0; the
        // others use the unselected look. Each dot is 5 dp square with 5 dp side margins,
        // converted to pixels.
        if (position == 0) view.setBackgroundResource(R.drawable.oval_background);
        else view.setBackgroundResource(R.drawable.oval_background_code_red);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context, 5), Utils.dip2px(context, 5));
        params.setMargins(Utils.dip2px(context, 5), 0, Utils.dip2px(context, 5), 0);
        llDotsGuid.addView(view, params);
        mPointList.add(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_enter_next:
                //保存已看过引导页的标记
                SharedPreferenceUtil.saveBooleanData(context, "is_first", true);
                Intent intent = new Intent(context,
                        MainActivity.class);
                startActivity(intent);
                finish();
            break;
        }
    }


    /**
     * 页面滑动监听
     */
    private class GuideChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // For example, selecting page 3 of 4 gives dot 3 the selected look, resets dots 0 to 2
            // and shows the enter button. Selecting page 1 afterwards hides the button again.
            for (int i = 0; i < mPointList.size(); i++) {
                if (i == position) {
                    mPointList.get(position).setBackgroundResource(R.drawable.oval_background);
                    if(i==mPointList.size()-1){
                        imgEnterNest.setVisibility(View.VISIBLE);
                    }else{
                        imgEnterNest.setVisibility(View.GONE);
                    }
                }else{
                    mPointList.get(i).setBackgroundResource(R.drawable.oval_background_code_red);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
