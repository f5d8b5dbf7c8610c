/*
 * search() posts an EventBusBody with this activity's Tag as fromActivity, the caller's action as
 * name and the trimmed keyword as search, then closes. The keyboard search action and the search
 * button both run it. initData pre-fills any passed "search" text and puts the cursor at its end.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.ui.fragment.ClassifyFragment;
import com.garsalin.xianjisong.ui.fragment.ClassifyFragmentNew;
import com.garsalin.xianjisong.ui.fragment.HomeFragment;
import com.garsalin.xianjisong.ui.fragment.HomeNewFragment;
import com.garsalin.xianjisong.utils.TLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索：输入关键字后把它交回给打开本页的界面（EventBus，name = 调用方的 Tag）；
 * 首页和分类页不接收，由本页直接打开商品列表
 */
public class SearchActivity extends BaseActivity {
    public static final String Tag = "SearchActivity";

    private EditText etSearch;
    private String action;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        etSearch = (EditText) findViewById(R.id.et_search_key);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME search action or a hardware Enter; only ACTION_DOWN
                // counts, so a single key press cannot search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    @Override
    protected void initData() {
        // The caller's Tag becomes body.name, which lets receivers tell that the keyword is meant
        // for them.
        action = getIntent().getStringExtra("action");
        String search = getIntent().getStringExtra("search");
        if (search != null) {
            etSearch.setText(search);
            etSearch.setSelection(search.length());
        }
    }

    private void search() {
        // An empty keyword is not rejected; it is posted and passed on as it is.
        String keyword = etSearch.getText().toString().trim();
        TLog.e(Tag, "action " + action + " keyword " + keyword);
        EventBusBody body = new EventBusBody();
        body.fromActivity = Tag;
        body.name = action;
        body.search = keyword;
        // Posted for every action, home and classify included; for those, GoodsListActivity is
        // also opened below.
        EventBus.getDefault().post(body);
        // 首页、分类页不接收搜索结果，直接打开商品列表
        if (HomeNewFragment.Tag.equals(action) || HomeFragment.Tag.equals(action)
                || ClassifyFragment.Tag.equals(action) || ClassifyFragmentNew.Tag.equals(action)) {
            Intent intent = new Intent(context, GoodsListActivity.class);
            intent.putExtra(GoodsListActivity.SEARCH, keyword);
            startActivity(intent);
        }
        // Closes in every case, after the post and any navigation.
        finishActivity();
    }
}
