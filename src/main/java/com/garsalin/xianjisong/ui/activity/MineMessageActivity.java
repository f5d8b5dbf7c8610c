/*
 * Shows the signed-in user's system messages as a paged pull-to-refresh list and lets the user
 * open or delete them. initView builds the list and its listeners, then initData loads page one
 * through getMsgListWithCheck, which sends the user to login when no session key is stored. Paging
 * state lives in curPage and listMsgs: page one clears the list, a successful page with hasmore
 * advances curPage and enables pull-up, and a pull-down resets to page one. An EventBus event with
 * fromActivity "Refurbish" also reloads page one, and the EventBus registration lasts from
 * initView until onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.MsgItem;
import com.garsalin.xianjisong.http.Bean.MsgList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.MessageAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.ToastUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息主页
 */
public class MineMessageActivity extends BaseActivity{
    public static final String TAG = "MineMessageActivity";
    private Context context;
    private View emptyView;
    private PullToRefreshListView lvMineMsg;
    private MessageAdapter messageAdapter;
    /**
     * Next page to request, starting at 1; it only advances after a successful response that says
     * more data exists.
     */
    private int curPage = 1;
    /**
     * Backing list shared with the adapter; every change to it is followed by notifyDataSetChanged
     * so the list view stays in step.
     */
    private ArrayList<MsgItem> listMsgs = new ArrayList<>();

    /**
     * True until the first list request finishes either way, so the loading HUD appears only for
     * the initial load and not for later pulls.
     */
    private boolean isFirst=true;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_message);
        context = this;
        // Registered here and unregistered in onDestroy, so refresh events reach only a live
        // screen.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_title_name)).setText("消息");
        lvMineMsg = (PullToRefreshListView) findViewById(R.id.lv_mine_msg);
        messageAdapter = new MessageAdapter(context, listMsgs);
        // Only pull-down is allowed at first; getMsgList switches to BOTH once the server reports
        // more pages.
        lvMineMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        emptyView = findViewById(R.id.view_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无消息");
        lvMineMsg.setAdapter(messageAdapter);

        lvMineMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMsgFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMsgListWithCheck();
            }
        });
        lvMineMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list include a leading header row, so
                // position 1 maps to listMsgs index 0; the long-click handler applies the same
                // offset.
                int item = position - 1;

                Intent intent = new Intent(context, MineMessageDetailActivity.class);
                intent.putExtra("message_id", listMsgs.get(item).message_id);
                startActivity(intent);

                // Marks the item opened locally and redraws, with no server call, so the row
                // updates at once.
                listMsgs.get(item).message_open=1;
                messageAdapter.notifyDataSetChanged();
            }
        });

        lvMineMsg.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteBt(position - 1);
                return true;
            }
        });
    }

    private void getMsgFirstPage() {
        // Resetting to 1 makes the response handler clear listMsgs before adding the fresh page.
        curPage=1;
        getMsgListWithCheck();
    }

    @Override
    protected void initData() {
        getMsgListWithCheck();
    }

    private void showDeleteBt(final int item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(new String[]{"删除消息"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除消息
                delMsgWithCheck(listMsgs.get(item).message_id, item);
            }
        });
        builder.show();
    }


    private void delMsgWithCheck(String message_id, final int item) {
        // With no stored session key the user is sent to login and no request is made.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            delMsg(message_id, userKey, item);
        }
    }

    private void delMsg(String message_id, String key, final int item) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message_id", message_id);
            jsonObject.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            loadingHud();
            TLog.e("msg","delMsg--");
            ShopHttpClient.getOnUiHeader("https://api.example/shopapi/index.php/message/del_system_message",jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // Both callbacks end the refresh animation and hide the HUD shown by
                    // loadingHud before handling the result.
                    lvMineMsg.onRefreshComplete();

                        hudDismiss();

                    showErrorMessage("请检查网络");
                    TLog.e("msg","delMsg onFailure+");
                }

                @Override
                public void onResponse(String jsonString) {
                    lvMineMsg.onRefreshComplete();

                        hudDismiss();

                    TLog.e("msg","delMsg onResponse+ "+jsonString.toString());
                    Result<String> result = JSON.parseObject(jsonString, new com.alibaba.fastjson.TypeReference<Result<String>>() {
                    }.getType());
                    if (200 == result.code) {
                        TLog.e("msg","delMsg:" + result.data.toString());

                        // Removes by the index captured at long-click time and leaves curPage
                        // unchanged.
                        listMsgs.remove(item);
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        errorMsg(result);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe()
    public void onEventMainThread(EventBusBody eventBusBody) {
        //刷新
        if (eventBusBody.fromActivity.equals("Refurbish")) {
            // Any other fromActivity value is ignored.
            getMsgFirstPage();
        }
    }

    //参数: cur_page    当前页数
    //参数: per_page    每页多少条
    //参数: key         用户key值
    //消息列表
    private void getMsgListWithCheck() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            // Passes this screen's tag as the action, unlike the delete and detail checks, which
            // start login plainly.
            startNewActivityWithAction(UserLoginActivity.class, "MineMessageActivity");
        } else {
            getMsgList(curPage, userKey);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    private void getMsgList(int cur_page, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cur_page", cur_page);
            TLog.e("msg","cur_page:"+cur_page);
            jsonObject.put("key", key);
            // Eight messages per page; hasmore in the reply decides whether another page is
            // requested.
            jsonObject.put("per_page", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (isFirst){
                loadingHud();
            }
            TLog.e("msg","getMsgList--");
            ShopHttpClient.postOnUi("https://api.example/shopapi/index.php/message/system_message_list", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    lvMineMsg.onRefreshComplete();

                    if (isFirst){
                        hudDismiss();
                        isFirst=false;
                    }

                    showErrorMessage("请检查网络");
                    TLog.e("msg","onFailure+");

                    // A failed first-page load empties the list, while a failed later page keeps
                    // what is already shown.
                    if (curPage == 1) {
                        listMsgs.clear();
                        messageAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResponse(String jsonString) {
                    lvMineMsg.onRefreshComplete();

                    if (isFirst){
                        hudDismiss();
                        isFirst=false;
                    }

                    TLog.e("msg","onResponse+ "+jsonString.toString());
                    Result<MsgList> result = JSON.parseObject(jsonString, new com.alibaba.fastjson.TypeReference<Result<MsgList>>() {
                    }.getType());
                    // Page one replaces the list. This happens before the result code is checked,
                    // so an error reply for page one also leaves it empty.
                    if (curPage == 1) {
                        listMsgs.clear();
                    }
                    if (200 == result.code) {
                        TLog.e("msg","Msg:" + result.data.toString());

                        if (null != result.data.sys_message_list && result.data.sys_message_list.size()>0) {
                            listMsgs.addAll(result.data.sys_message_list);
                            lvMineMsg.setEmptyView(emptyView);
                            // Example: page 1 returns 8 items with hasmore true, so curPage
                            // becomes 2 and pull-up is enabled; page 2 returns 3 items with
                            // hasmore false, so the mode returns to pull-down only and the toast
                            // appears because curPage is 2.
                            if (result.hasmore) {
                                curPage += 1;
                                lvMineMsg.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                lvMineMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                if (curPage > 1) {
                                    ToastUtils.show(context, "数据加载完毕！");
                                }
                            }
                            TLog.e("msg","sys_message_list不为null");
                        }else{
                            TLog.e("msg","sys_message_list==null");
                        }
                    } else {
                        errorMsg(result);
                    }
                    // Runs on every response path so the list always reflects a clear or append.
                    messageAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
