/*
 * Shows the open group-buy teams for a group as a dialog. onCreateView reads group_id from the
 * arguments, fetches page curPage of the team list from the server and appends each team to
 * teamlist, which backs GoodsPinListAdapter. A java.util.Timer started in onCreateView fires every
 * second and, on the UI thread, decrements each team's reset_time so the rows count down;
 * onDismiss cancels it. Tapping a team opens PinTuanActivity with its team_id, or the login screen
 * when no session key is stored. The list height follows the row count, capped at five rows.
 */
package com.garsalin.xianjisong.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.PinGoodsList;
import com.garsalin.xianjisong.http.Bean.PinTuanTeamList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.PinTuanActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.GoodsPinListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*拼团列表，弹出对话框*/
public class DialogPinFragmentWindow extends DialogFragment {
    /**
     * Static reference, set on each onCreateView to the most recently created dialog.
     */
    public static DialogPinFragmentWindow intance;
    public static String PIN_LIST_GROUPID = "PIN_LIST_GROUPID";
    public static String PIN_LIST_GOODSID = "PIN_LIST_GOODSID";
    private RelativeLayout imgClose;
    private PullToRefreshListView listView;
    private Context context;
    private GoodsPinListAdapter teamAdapter;
    private ArrayList<PinGoodsList> teamlist;
    private int curPage = 1;
    private String group_id;
    private String goods_id;
    private String userKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_pin, container);
        intance = this;
        context = getActivity();
        // Both values are read as Serializable and cast to String, so callers must put Strings
        // under these keys in the arguments.
        group_id = (String) getArguments().getSerializable(PIN_LIST_GROUPID);
        goods_id = (String) getArguments().getSerializable(PIN_LIST_GOODSID);
        listView = (PullToRefreshListView) view.findViewById(R.id.elv_pin);
        // Pulling stays off until a response reports hasmore, which turns on pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        teamlist = new ArrayList<>();
        teamAdapter = new GoodsPinListAdapter(context, teamlist) {
            @Override
            public void goPin(PinGoodsList pinGoods) {
                // The session key is reread on every tap, so a login completed after the dialog
                // opened is picked up.
                userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(userKey)) {
                    Intent intent = new Intent(context, UserLoginActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, PinTuanActivity.class);
                    // The key TEAD_ID is used as spelled here, and the receiving activity must
                    // read the same key.
                    intent.putExtra("TEAD_ID", pinGoods.team_id);
                    context.startActivity(intent);
                }
            }
        };
        listView.setAdapter(teamAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 1. Pull-up advances the page, and a failed or
                // non-200 load rolls it back.
                curPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage++;
                getData();
            }
        });
        getData();
        imgClose = (RelativeLayout) view.findViewById(R.id.rl_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Window features must be requested before the dialog window receives its content, which
        // DialogFragment supplies only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        timer = new Timer();
        // The first run comes after one second and then repeats every second, until onDismiss
        // cancels the timer.
        timer.schedule(task, 1000, 1000);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
    }
    private Timer timer;
    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (timer != null) {
            timer.cancel();
        }
        super.onDismiss(dialog);
    }
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, so teamlist and the adapter are
            // touched only inside runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (teamlist != null && teamlist.size() > 0) {
                        for (int i = 0; i < teamlist.size(); i++) {
                            // Each tick subtracts one, so a team with reset_time 60 shows 50 after
                            // ten ticks.
                            teamlist.get(i).reset_time--;
                        }
                        teamAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("cur_page", curPage);
            ShopHttpClient.getOnUi("http://api.example/shopapi/index.php/pintuan/team_list", jsonObject, new OkHttpCallBack() {


                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // Undoes the page advance from pull-up so the next pull retries the same page.
                    // Page 1 is never decremented.
                    if (curPage > 1) {
                        curPage--;
                    }
                    // onRefreshComplete is called on both paths so the pull indicator stops.
                    listView.onRefreshComplete();
                }

                @Override
                public void onResponse(String jsonString) {
                    listView.onRefreshComplete();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    Result<PinTuanTeamList> result = JSON.parseObject(jsonString, new TypeReference<Result<PinTuanTeamList>>() {
                    }.getType());
                    if (result.code == 200) {
                        if (result.data.team_list != null && result.data.team_list.size() > 0) {
                            //此处处理时间,绑定倒计时
                            for (int i = 0; i < result.data.team_list.size(); i++) {
                                // reset_time is taken from the two server values, so the device
                                // clock plays no part. For example, end_time 1000 and current_time
                                // 940 give 60 to count down.
                                result.data.team_list.get(i).reset_time = result.data.team_list.get(i).end_time - result.data.team_list.get(i).current_time;
                            }
                            // Rows are appended, so successive pages accumulate in teamlist.
                            teamlist.addAll(result.data.team_list);
                            TLog.e("PINTUAN_TEAM_LIST", "team_list" + result.data.team_list.size());
                        }
                    } else if (curPage > 1) {
                        curPage--;
                    }
                    // When hasmore is set, only pull-from-end loading is enabled; otherwise all
                    // pulling is off.
                    if (result.hasmore) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    //根据列表长度设置高度
                    if (teamlist != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView
                                .getLayoutParams();
                        // Height is rows × h_dp_70, capped at five. For example, 3 teams give
                        // three rows of height, while 8 teams give five and the list scrolls; no
                        // teams give 0. The cast requires the list's parent to be a LinearLayout.
                        if (teamlist.size() < 5) {
                            layoutParams.height = teamlist.size() * context.getResources().getDimensionPixelSize(R.dimen.h_dp_70);
                        } else {
                            layoutParams.height = 5 * context.getResources().getDimensionPixelSize(R.dimen.h_dp_70);
                        }
                        listView.setLayoutParams(layoutParams);
                    }
                    TLog.e("PINTUAN_TEAM_LIST", "team_list" + teamlist.size());
                    teamAdapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            // JSONObject.put declares JSONException, and this catch absorbs it. Server errors
            // arrive through onFailure instead.
            e.printStackTrace();
        }
    }

}
