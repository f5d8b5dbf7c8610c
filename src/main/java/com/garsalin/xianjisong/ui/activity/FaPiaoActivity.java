/*
 * initView finds the views and binds clicks. initData reads the LEI_XING, NAME, CONTENTS and
 * SELECT_CONTENTS extras, builds contentList, draws it and applies the type. The fields leixing
 * and contentList form the shared state that the click handlers change and commit reads when it
 * builds the FaPiao.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.FaPiao;
import com.garsalin.xianjisong.http.Bean.FaPiaoSelect;
import com.garsalin.xianjisong.utils.DialogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/***********************************
 发票信息：不开发票 / 公司 / 个人，发票抬头，发票内容
 选好后以 EventBusBody{fromActivity=Tag, faPiao} 交回结算页
 **********************************/
public class FaPiaoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as fromActivity so subscribers can tell this result apart from other EventBusBody
     * posts.
     */
    public static final String Tag = FaPiaoActivity.class.getSimpleName();
    public static final String LEI_XING = "LEI_XING";
    public static final String NAME = "NAME";
    public static final String CONTENTS = "CONTENTS";
    public static final String SELECT_CONTENTS = "SELECT_CONTENTS";

    /**
     * Also used as the index into tvTypes, so its values must line up with the order of the array
     * below.
     */
    private int leixing = 0; // 0 不开 1 公司 2 个人
    private ArrayList<FaPiaoSelect> contentList = new ArrayList<>();
    private TextView[] tvTypes;
    private View llInfo;
    private EditText edName;
    private LinearLayout llContent;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fapiao);
        setTitleText("发票信息");
        // The order here must match leixing: index 0 for none, 1 for company, 2 for person.
        tvTypes = new TextView[]{
                (TextView) findViewById(R.id.tv_fapiao_no),
                (TextView) findViewById(R.id.tv_fapiao_company),
                (TextView) findViewById(R.id.tv_fapiao_person)};
        for (TextView tv : tvTypes) {
            tv.setOnClickListener(this);
        }
        llInfo = findViewById(R.id.ll_fapiao_info);
        edName = (EditText) findViewById(R.id.ed_fapiao_name);
        edName.setFilters(DialogUtils.emojiFilters);
        llContent = (LinearLayout) findViewById(R.id.ll_fapiao_content);
        findViewById(R.id.rl_commit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // When the extra is missing, the type defaults to 0, no invoice.
        leixing = intent.getIntExtra(LEI_XING, 0);
        String name = intent.getStringExtra(NAME);
        edName.setText(name == null ? "" : name);
        ArrayList<String> contents = intent.getStringArrayListExtra(CONTENTS);
        String selectContents = intent.getStringExtra(SELECT_CONTENTS);
        contentList.clear();
        boolean hasSelect = false;
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                FaPiaoSelect select = new FaPiaoSelect();
                select.name = contents.get(i);
                // Checks only the first item equal to selectContents. Example: contents
                // ["A","B","A"] with "A" checks index 0 only, so duplicates still give exactly one
                // selection.
                select.isCheck = !hasSelect && contents.get(i).equals(selectContents);
                hasSelect = hasSelect || select.isCheck;
                contentList.add(select);
            }
        }
        // 没有已选内容时默认第一项
        if (!hasSelect && contentList.size() > 0) {
            contentList.get(0).isCheck = true;
        }
        showContents();
        // Runs after showContents. A LEI_XING outside 0..2 highlights no button but still shows
        // the title and content section.
        setType(leixing);
    }

    /**
     * 发票类型：选中的标绿；不开发票时隐藏抬头与内容
     */
    private void setType(int type) {
        leixing = type;
        for (int i = 0; i < tvTypes.length; i++) {
            if (i == type) {
                tvTypes[i].setBackgroundResource(R.drawable.bg_stroke_green_1);
                tvTypes[i].setTextColor(getResources().getColor(R.color.green_1));
            } else {
                tvTypes[i].setBackgroundResource(R.drawable.bg_stroke_gray_1);
                tvTypes[i].setTextColor(getResources().getColor(R.color.main_text));
            }
        }
        // Type 0 only hides the section; commit still sends the title and content that were
        // entered.
        llInfo.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 发票内容，单选
     */
    private void showContents() {
        // Every row is rebuilt on each click rather than updated in place.
        llContent.removeAllViews();
        for (int i = 0; i < contentList.size(); i++) {
            final FaPiaoSelect select = contentList.get(i);
            View row = LayoutInflater.from(context).inflate(R.layout.item_fapiao_content, llContent, false);
            ((TextView) row.findViewById(R.id.tv_content)).setText(select.name);
            ((ImageView) row.findViewById(R.id.img_check)).setImageResource(select.isCheck ? R.drawable.check_true_1 : R.drawable.check_no_1);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < contentList.size(); j++) {
                        // Compares references, so two items with the same name are never both
                        // checked.
                        contentList.get(j).isCheck = contentList.get(j) == select;
                    }
                    showContents();
                }
            });
            llContent.addView(row);
        }
    }

    /**
     * Returns an empty string when no item is checked, for example when the CONTENTS extra was
     * missing.
     */
    private String getSelectContents() {
        for (int i = 0; i < contentList.size(); i++) {
            if (contentList.get(i).isCheck) {
                return contentList.get(i).name;
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fapiao_no:
                setType(0);
                break;
            case R.id.tv_fapiao_company:
                setType(1);
                break;
            case R.id.tv_fapiao_person:
                setType(2);
                break;
            case R.id.rl_commit:
                commit();
                break;
        }
    }

    private void commit() {
        String name = edName.getText().toString().trim();
        // A company invoice needs a title. A personal one falls back to "个人" when the title is
        // empty. With no invoice, whatever was typed passes through.
        if (leixing == 1 && TextUtils.isEmpty(name)) {
            showErrorMessage("请填写发票抬头");
            return;
        }
        if (leixing == 2 && TextUtils.isEmpty(name)) {
            name = "个人";
        }
        FaPiao faPiao = new FaPiao();
        // have is derived from the type and is never set separately.
        faPiao.have = leixing != 0;
        faPiao.leixing = leixing;
        faPiao.name_fapiao = name;
        faPiao.contents_select = getSelectContents();
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = Tag;
        eventBusBody.faPiao = faPiao;
        // Only subscribers registered at this moment receive the event, because it is posted as a
        // normal, non-sticky event.
        EventBus.getDefault().post(eventBusBody);
        finishActivity();
    }
}
