/*
 * Hosts two fragments in one content panel behind two tab headers. Each header is an underline
 * view and a label stored at the same index as its fragment in mFragments. initData replaces the
 * panel with the first fragment, and tab clicks hide the current fragment and add or show the
 * chosen one in a back-stack transaction. A back-stack listener re-reads which fragment is
 * visible, so the highlight follows back presses.
 */
package com.garsalin.xianjisong.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.ui.fragment.RedJiLuFragment;
import com.garsalin.xianjisong.ui.fragment.RedLaiYuanFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RedPackMoreActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlLeftClick;
    private RelativeLayout rlRightClick;
    /**
     * Index 0 is the left tab and index 1 the right, matching textViews and mFragments.
     */
    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<TextView> textViews = new ArrayList<>();
    private TextView tvMoney, tvLeft, tvRight;

    private FragmentManager mFragmentManager;
    /**
     * Created once in initView and reused; this order fixes the indexes used by onClick,
     * setFistFragment and the casts in the event handler.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    /**
     * switchFragment hides this before showing another, so setFistFragment must set it before any
     * tab click.
     */
    private BaseFragment mCurrentFragment;



    @Override
    protected void initView() {
        setContentView(R.layout.activity_red_pack_more);
        setTitleText("消费分红");
        // Paired with the unregister in onDestroy so events stop reaching a destroyed activity.
        EventBus.getDefault().register(this);
        mFragmentManager = getSupportFragmentManager();
        // After a back press undoes a switch, the first added, non-hidden fragment becomes current
        // again and its tab is highlighted.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                for (int i = 0; i < mFragments.size(); i++) {
                    BaseFragment fragment = mFragments.get(i);
                    if (fragment.isAdded() && !fragment.isHidden()) {
                        mCurrentFragment = fragment;
                        setCurrentTab(i);
                        break;
                    }
                }
            }
        });

        rlLeftClick = (RelativeLayout) findViewById(R.id.rl_fan_click);
        rlRightClick = (RelativeLayout) findViewById(R.id.rl_hong_click);

        View view1 = findViewById(R.id.view_click_1);
        View view2 = findViewById(R.id.view_click_2);
        views.add(view1);
        views.add(view2);
        tvMoney = (TextView) findViewById(R.id.tv_money);

        tvLeft = (TextView) findViewById(R.id.tv_fan);
        tvRight = (TextView) findViewById(R.id.tv_hong);
        textViews.add(tvLeft);
        textViews.add(tvRight);

        RedJiLuFragment firstFragment = new RedJiLuFragment();
        RedLaiYuanFragment secondFragment = new RedLaiYuanFragment();

        mFragments.add(firstFragment);
        mFragments.add(secondFragment);

        rlLeftClick.setOnClickListener(this);
        rlRightClick.setOnClickListener(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEventMainThread(EventBusBody eventBusBody) {
        // Only the "Refurbish" tag reloads, and fragments not yet added are skipped.
        if (eventBusBody.fromActivity.equals("Refurbish")) {
            if (mFragments.get(0).isAdded()) {
                ((RedJiLuFragment) mFragments.get(0)).getFirst();
            }
            if (mFragments.get(1).isAdded()) {
                ((RedLaiYuanFragment) mFragments.get(1)).getFirst();
            }

        }

    }


    /**
     * The argument is an index into mFragments. The replace is not put on the back stack, so
     * popping later switches returns to this screen.
     */
    private void setFistFragment(int contentLayoutId) {
        mCurrentFragment = mFragments.get(contentLayoutId);
        mFragmentManager.beginTransaction()
                .replace(R.id.contentPanel, mCurrentFragment).commit();
        setCurrentTab(contentLayoutId);
    }

    /**
     * 切换专区
     *
     * @param to
     */
    public void switchFragment(BaseFragment to) {
        // Selecting the tab already shown does nothing, so no empty entry lands on the back stack.
        if (mCurrentFragment != to) {
            FragmentTransaction transaction = mFragmentManager
                    .beginTransaction();
            // Back reverses each switch, hiding the new fragment and showing the previous one.
            transaction.addToBackStack(null);
            // A fragment is added only on its first visit and only shown afterwards, which keeps
            // its existing view.
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(mCurrentFragment)
                        .add(R.id.contentPanel, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mCurrentFragment)
                        .show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            mCurrentFragment = to;
        }
    }

    /**
     * The chosen tab gets a visible underline and yellow text; every other tab gets a gone
     * underline and black text.
     */
    private void setCurrentTab(int index) {
        for (int i = 0; i < views.size(); i++) {
            if (i == index) {
                views.get(i).setVisibility(View.VISIBLE);
                textViews.get(i).setTextColor(getResources().getColor(R.color.jizhi_yellow));
            } else {
                views.get(i).setVisibility(View.GONE);
                textViews.get(i).setTextColor(getResources().getColor(R.color.text_black_1));
            }
        }

    }

    /**
     * 设置文本大小
     *
     * @param textView
     * @param priceString
     */
    private void setTextSize(TextView textView, String priceString) {
        // With a dot, the last two characters are drawn at 70% size. For example, "¥12.50" has
        // length 6, so the span covers indexes 4 to 6, the "50".
        SpannableString msp = new SpannableString(priceString);
        if (priceString.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.7f), priceString.length() - 2, priceString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(msp);
    }


    public void setMoney(String money) {
        setTextSize(tvMoney, "¥" + money);
    }

    @Override
    protected void initData() {
        setFistFragment(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fan_click:
                // The highlight is set even when switchFragment then finds this tab already
                // current.
                setCurrentTab(0);
                switchFragment(mFragments.get(0));
                break;
            case R.id.rl_hong_click:
                setCurrentTab(1);
                switchFragment(mFragments.get(1));
                break;

            default:
                break;
        }
    }


}
