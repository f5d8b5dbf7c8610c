/*
 * Shows a list screen with a two-tab header in which only fragment index 0, the left list, is
 * created and displayed. setFistFragment puts it in the content panel and setCurrentTab highlights
 * its tab, while setMoney writes a total into the header with a smaller currency sign and
 * decimals. A "Refurbish" EventBus event reloads the left list's first page if it is attached.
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
import com.garsalin.xianjisong.ui.fragment.ShouYiListLeftFragment;
import com.garsalin.xianjisong.ui.fragment.ShouYiListRightFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *   收益明细
 */
public class ShouYiListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Underline views per tab, indexed in parallel with textViews: entry i of both lists belongs
     * to tab i.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private RelativeLayout rlLeftClick;
    private RelativeLayout rlRightClick;
    private BaseFragment mCurrentFragment;
    private FragmentManager mFragmentManager;
    private TextView tvTotal, tvLeft, tvRight;
    /**
     * Holds only the left fragment, so 0 is the only valid index for setFistFragment and the
     * refresh handler.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shou_yi_list);
        setTitleText("收益明细");
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        tvTotal = (TextView) findViewById(R.id.tv_total);

        mFragmentManager = getSupportFragmentManager();

        rlLeftClick = (RelativeLayout) findViewById(R.id.rl_left_click);
        rlRightClick = (RelativeLayout) findViewById(R.id.rl_right_click);

        View view1 = (View) findViewById(R.id.view_click_1);
        View view2 = (View) findViewById(R.id.view_click_2);
        views.add(view1);
        views.add(view2);

        tvLeft = (TextView) findViewById(R.id.tv_fan);
        tvRight = (TextView) findViewById(R.id.tv_hong);
        textViews.add(tvLeft);
        textViews.add(tvRight);

        ShouYiListLeftFragment cartFragment = new ShouYiListLeftFragment();
        new ShouYiListRightFragment();
        mFragments.add(cartFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            if (mFragments.get(0).isAdded()) {
                ((ShouYiListLeftFragment) mFragments.get(0)).getFirst();
            }
        }
    }

    /**
     * Shrinks the leading currency sign to 70%, and when a decimal point is present also the last
     * three characters; for "¥ 12.50" (length 7) the second span covers indexes 4 to 7, the ".50".
     */
    private void setTextSize(TextView textView, String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (str.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.7f), str.length() - 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(msp);
    }

    @Override
    protected void initData() {
        setFistFragment(0);
    }

    /**
     * Replace without the back stack makes this fragment the base state; the tab highlight follows
     * the same index.
     */
    private void setFistFragment(int index) {
        mCurrentFragment = mFragments.get(index);
        mFragmentManager.beginTransaction().replace(R.id.contentPanel, mCurrentFragment).commit();
        setCurrentTab(index);
    }

    /**
     * Fragments are hidden and kept rather than removed, and each switch goes on the back stack so
     * back undoes it; switching to the fragment already showing does nothing.
     */
    public void switchFragment(BaseFragment to) {
        if (mCurrentFragment != to) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.addToBackStack(null);
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(mCurrentFragment).add(R.id.contentPanel, to).commit();//隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mCurrentFragment).show(to).commit();//隐藏当前的fragment，显示下一个
            }
            mCurrentFragment = to;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * For index 0 the first underline is visible and its label yellow, while the second underline
     * is gone and its label uses the dark text color.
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
     * The money string is shown as given after "¥ ", so whether it holds a decimal point decides
     * if the trailing span applies.
     */
    public void setMoney(String money) {
        setTextSize(tvTotal, "¥ " + money);
    }
}
