/*
 * Runs the invite-friends screen for the team id passed in the intent. It fetches the team's share
 * info and status, counts the team's remaining time down once a second, and shares a link to
 * WeChat Moments, WeChat or QQ, or opens a scan-code dialog. Both initData and pull-to-refresh
 * call getData, which either sends the user to login or calls getShareInfo. The response sets
 * restTime, which the timer task shows and decrements on the UI thread. It also fills the share
 * fields that onClick reads later, and the timer refetches once after restTime goes negative.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.ShareBean;
import com.garsalin.xianjisong.http.Bean.ShareData;
import com.garsalin.xianjisong.http.Bean.TeamBean;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.utils.QRCodeUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.DialogEQFragment;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class YaoQingFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key; initView reads the team id from it, and getShareInfo sends that id as
     * "team_id".
     */
    public final static String TEAM_ID = "team_id";
    private String teamId;
    /**
     * Stays true until the first request finishes either way, so hudDismiss runs once, for the
     * initial load only; later pull-to-refresh callbacks skip it.
     */
    private boolean isFrist=true;

    private TextView tvEndTime;//团结束时间
    private TextView tvNum;//团长剩余人数
    private PullToRefreshScrollView scrollView;
    private long longTime;
    private String num;
    /**
     * Lets the timer task start a refetch at most once after the countdown goes negative; nothing
     * sets it back to true.
     */
    private boolean once=true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_yaoqing_friend);
        setTitleText("邀请好友");
        teamId=getIntent().getStringExtra(TEAM_ID);
        tvEndTime=(TextView)findViewById(R.id.tv_end_time);
        tvNum=(TextView)findViewById(R.id.tv_num);
        scrollView=(PullToRefreshScrollView)findViewById(R.id.scroll_view);
        // Only pulling down is enabled, which is why onPullUpToRefresh below does nothing.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        findViewById(R.id.rl_friend_quan).setOnClickListener(this);
        findViewById(R.id.rl_wx).setOnClickListener(this);
        findViewById(R.id.rl_qq).setOnClickListener(this);
        findViewById(R.id.rl_sm).setOnClickListener(this);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // The timer starts before any data arrives, while restTime still holds its default of 0.
        // If no response comes in time, the first tick shows a zero duration and sets restTime to
        // -1, and the second tick uses up the single refetch.
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData(){
        // An empty "sesskey" means no logged-in session; the user goes to the login screen and no
        // request is sent.
        String userKey=SharedPreferenceUtil.getStringData(context,"sesskey","");
        if(TextUtils.isEmpty(userKey)){
            startNewActivity(UserLoginActivity.class);
        }else {
            getShareInfo(userKey);
        }

    }

    /**
     * Sends the session key and team id as JSON. Both callbacks end the pull-to-refresh animation
     * first, so the spinner stops on success and on failure.
     */
    private void getShareInfo(String userKey) {
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("key",userKey);
            jsb.put("team_id",teamId);
            ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/User_pintuan/share", jsb, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    scrollView.onRefreshComplete();
                    if(isFrist){
                        hudDismiss();
                        isFrist=false;
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String json) {
                    scrollView.onRefreshComplete();
                    if(isFrist){
                        hudDismiss();
                        isFrist=false;
                    }
                    Result<ShareBean> result = JSON.parseObject(json, new TypeReference<Result<ShareBean>>() {});
                    // Only code 200 is applied; any other code keeps the previous countdown and
                    // share fields and shows no message.
                    if(result.code==200){
                        if(result.data.team!=null){
                            TeamBean teamBean=result.data.team;
                            // Seconds left, taken from the server's own clock rather than the
                            // device's; e.g. end_time 5000 and server_time 4880 give 120, which
                            // the timer shows and counts down.
                            restTime = teamBean.end_time - teamBean.server_time;
                            // A negative value shows "ended", and the next tick, seeing restTime
                            // below zero, refetches if the one allowed refetch is still unused.
                            if(restTime<0){
                                tvEndTime.setText("已结束");
                            }
                            tvNum.setText(""+teamBean.differ_num);
                        }
                        // The share fields start as empty strings and change only when a share
                        // block arrives, so tapping a share target before then passes empty
                        // values.
                        if(result.data.share!=null){
                            ShareData shareData=result.data.share;
                            shareTitle = shareData.share_title;
                            shareContent = shareData.share_intro;
                            shareUrl = shareData.share_url;
                            shareImgUrl = shareData.share_image;
                            eqString=shareData.awaken;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CipherException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private long restTime;
    private Timer timer;
    @Override
    protected void onDestroy() {
        // Stops further ticks so the task no longer posts updates to views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Timer runs its tasks on a background thread, so each tick hands the view update to
     * runOnUiThread.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (restTime >= 0) {
                        // 都是秒
                            tvEndTime.setText(TimeUtils.shouFormatDuringIOne(restTime * 1000));
                            // Counts down one second per tick; once the value passes below zero
                            // the else branch takes over.
                            restTime--;
                    } else {
                        if (once) {
                            once = false;
                            getData();
                        }
                    }
                }
            });
        }
    };

    private String shareTitle = "";
    private String shareContent = "";
    private String shareUrl = "";
    private String shareImgUrl = "";
    private String eqString="";

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_friend_quan:
                // The share URL is passed twice, once in the first argument and once in the
                // fourth.
                Utils.share(shareUrl, shareTitle, shareContent, shareUrl, shareImgUrl, this, WechatMoments.NAME);
                break;
            case R.id.rl_wx:
                Utils.share(shareUrl, shareTitle, shareContent, shareUrl, shareImgUrl, this, Wechat.NAME);
                break;
            case R.id.rl_qq:
                Utils.share(shareUrl, shareTitle, shareContent, shareUrl, shareImgUrl, this, QQ.NAME);
                break;
            case R.id.rl_sm:
                // The scan option passes the team's awaken string to DialogEQFragment under its
                // EQ_STRING key and shows it as a dialog.
                DialogEQFragment fragmentWindow = new DialogEQFragment();
                Bundle args = new Bundle();
                args.putString(DialogEQFragment.EQ_STRING,eqString);
               fragmentWindow.setArguments(args);
                fragmentWindow.show(((BaseActivity) context).getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Builds a dialog holding the QR image. It can't be cancelled by Back or an outside tap, so
     * the close icon is the only way to dismiss it.
     */
    private void showDialogEQ() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_eq_layout, null);
        RelativeLayout layout=(RelativeLayout)v.findViewById(R.id.rl_di_view);
        ImageView imgEQ=(ImageView)v.findViewById(R.id.img_code);
        ImageView imgClose=(ImageView)v.findViewById(R.id.img_close);
        builder.setView(v);
        createQRCodeImage(imgEQ);
        builder.setCancelable(false);
        final Dialog dialog = builder.show();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Once sdWithCheck reports storage is available, it encodes eqString into a QR image on a new
     * thread and writes it to sm_img.jpg, with no centre image. On success it decodes that file
     * onto the ImageView on the UI thread; on failure nothing is shown.
     */
    private void createQRCodeImage(final ImageView imageView)
    {
        final String filePath = getFileRoot(this) + File.separator
                + "sm_img.jpg";
        sdWithCheck(new CheckSDListener() {
            @Override
            public void openSD() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap headBitmap=null;
                        //生成二维码图片
                        boolean success = QRCodeUtil.createQRImage(eqString,
                                Utils.dip2px(context,context.getResources().getDimension(R.dimen.w_dp_140)),
                                Utils.dip2px(context,context.getResources().getDimension(R.dimen.w_dp_140)), headBitmap,
                                filePath);
                        if (success)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(
                                            BitmapFactory.decodeFile(filePath));
                                }
                            });

                        }
                    }
                }).start();
            }

            @Override
            public void onFail() {

            }
        });

    }

    /**
     * Prefers the app's external files directory when external storage is mounted and the
     * directory exists, otherwise the internal files directory.
     */
    private String getFileRoot(Context context)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File external = context.getExternalFilesDir(null);
            if (external != null)
            {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

}
