/*
 * Checks the launch path and the main screen's first three tabs against the test server: a first
 * start goes from the welcome screen through the guide to the home tab, and later starts skip the
 * guide because of the saved "is_first" flag. The tab tests open the main screen directly and
 * assert the categories, shops and login redirect.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.UserGuidActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.WelcomeActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class StartTest extends ShopTestBase {

    @Before
    public void userAllowsLocation() {
        // Runs before every test, so the main screen never waits for a location permission.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static WelcomeActivity launch() {
        // Builds the same MAIN and LAUNCHER intent a home screen sends, with the welcome screen
        // set as its class.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(app(), WelcomeActivity.class);
        return open(WelcomeActivity.class, intent);
    }

    @Test
    public void firstStartShowsTheGuideThenTheHomeTabWithTheServersGoods() {
        WelcomeActivity welcome = launch();
        // The welcome screen waits before moving on, so the test idles two seconds.
        idleFor(Duration.ofSeconds(2));
        UserGuidActivity guide = follow(welcome, UserGuidActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewPager_guid);
        // Jumps to the last guide page, where the enter button is, instead of swiping through each
        // page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        tap(guide, R.id.img_enter_next);
        // Entering saves the "is_first" flag, which later starts read to skip the guide.
        assertTrue(SharedPreferenceUtil.getBooleanData(app(), "is_first", false));

        MainActivity main = follow(guide, MainActivity.class);
        List<String> texts = visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("海南贵妃芒 5斤装"));
        assertTrue(texts.toString(), texts.contains("夏日鲜果节"));
        assertTrue(texts.toString(), texts.contains("好友拼团 · 成团更优惠"));
    }

    @Test
    public void laterStartsGoStraightToTheMainScreen() {
        // With the flag already saved, the welcome screen goes straight to the main screen.
        SharedPreferenceUtil.saveBooleanData(app(), "is_first", true);
        WelcomeActivity welcome = launch();
        idleFor(Duration.ofSeconds(2));
        follow(welcome, MainActivity.class);
    }

    @Test
    public void categoriesTabShowsTheSubCategoriesOfTheTappedCategory() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab1);
        ListView left = main.findViewById(R.id.lv_classify_left);
        ListView right = main.findViewById(R.id.lv_classify_right);
        assertEquals(4, left.getAdapter().getCount());
        assertTrue(visibleTexts(right).toString(), visibleTexts(right).contains("热带水果"));

        // Tapping the third category replaces the right list with its subcategories, so the first
        // category's entries disappear.
        left.performItemClick(left.getChildAt(2), 2, 2);
        settle();
        List<String> texts = visibleTexts(right);
        assertTrue(texts.toString(), texts.contains("猪肉") && texts.contains("五花肉") && !texts.contains("热带水果"));
    }

    @Test
    public void shopsTabListsTheShops() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab2);
        ListView shops = ((PullToRefreshListView) main.findViewById(R.id.lv_tea_distance)).getRefreshableView();
        // The shop list has a pull-to-refresh header, which is subtracted to count the three
        // shops.
        assertEquals(3, shops.getAdapter().getCount() - shops.getHeaderViewsCount());
        List<String> texts = visibleTexts(shops);
        assertTrue(texts.toString(), texts.contains("南国果园旗舰店") && texts.contains("长沙市岳麓区麓谷大道 66 号"));
    }

    @Test
    public void mineTabWithoutASessionOpensTheLoginScreen() {
        MainActivity main = open(MainActivity.class);
        // Without a session, the mine tab opens the login screen instead of its page.
        tap(main, R.id.tab3);
        follow(main, UserLoginActivity.class);
    }
}
