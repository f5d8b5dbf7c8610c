/*
 * Hosts a NewsFragment under a fixed title and loads no data of its own.
 */
package com.garsalin.xianjisong.ui.activity;

import android.support.v4.app.FragmentManager;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.ui.fragment.NewsFragment;

/**
 * 动态
 */

public class NewsActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_news);
        setTitleText("动态");
        mFragmentManager = getSupportFragmentManager();
        NewsFragment newsFragment = new NewsFragment();
        // replace puts a new fragment into contentPanel and removes any fragment already there.
        mFragmentManager.beginTransaction().replace(R.id.contentPanel,newsFragment).commit();
    }

    @Override
    protected void initData() {

    }
}
