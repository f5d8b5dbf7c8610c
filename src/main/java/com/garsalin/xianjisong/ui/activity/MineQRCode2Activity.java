/*
 * Shows the user's name, avatar and a QR code that encodes the share registration link, and lets
 * the user share that link. initView sizes the card and the QR view and registers for EventBus
 * events. initData then requests the invitation data. A 200 reply fills the public share fields,
 * and createQRCodeImage then renders the QR code on a background thread into a file and shows it.
 * Sharing only works after isCanShare is true, and only that image step sets it to true.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Invitation;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.utils.QRCodeUtil;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的二维码页面2
 * 
 */
public class MineQRCode2Activity extends BaseActivity {
    private ImageView imageView;
    private TextView tvName;
    private CircleImageView circleImageView;
    /**
     * These fields are filled only from a reply whose code is 200, and they stay null until then.
     */
    public String user_name;
    public String headimg_url;
    public String invitation_code;
    public String share_register_url;
    public String share_image;
    public String share_title;
    public String share_intro;
    private RelativeLayout rlDiView;
    private int screenWidth;
    /**
     * Set to true on the UI thread once the QR bitmap is shown, and back to false when the request
     * fails; a non-200 reply leaves it unchanged.
     */
    private boolean isCanShare = false;
    /**
     * Side length in pixels of the square QR image, computed in initView and used by
     * createQRCodeImage as both width and height.
     */
    private int erCodeWidth;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_code_2);
        // Paired with the unregister in onDestroy, so refresh events stop reaching the activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        setTitleText("我的二维码");
        imageView = (ImageView) findViewById(R.id.img_code);
        tvName = (TextView) findViewById(R.id.tv_name);
        circleImageView = (CircleImageView) findViewById(R.id.img_head);
        rlDiView = (RelativeLayout) findViewById(R.id.rl_di_view);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        findViewById(R.id.rl_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanShare) {
                    Utils.share(share_register_url, share_title, share_intro, share_register_url, share_image, MineQRCode2Activity.this);
                } else {
                    showErrorMessage("分享参数获取失败！");
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlDiView.getLayoutParams();
        //宽度为屏幕宽度的614/750
        layoutParams.width = (screenWidth * 614) / 750;
        rlDiView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The QR code fills the card minus an h_dp_30 margin on each side; with an 884 px card and
        // a 45 px margin it is 884 - 90 = 794 px square.
        erCodeWidth = layoutParams.width - getResources().getDimensionPixelOffset(R.dimen.h_dp_30) * 2;
        layoutParams1.width = erCodeWidth;
        layoutParams1.height = erCodeWidth;
        imageView.setLayoutParams(layoutParams1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody eventBusBody) {
        // Any other fromActivity value is ignored; "Refurbish" refetches the data and so
        // regenerates the QR code.
        if (eventBusBody.fromActivity.equals("Refurbish")) {
            getInvitationCode();
        }
    }

    @Override
    protected void initData() {
        getInvitationCode();
    }

    /**
     * 获取文件存储根目录
     */
    private String getFileRoot(Context context) {
        // Uses the app's external files directory when storage is mounted, and falls back to
        // internal app storage when it is not mounted or getExternalFilesDir returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 生成二维码图片
     */
    private void createQRCodeImage() {
        // The file name is fixed, so each regeneration overwrites the previous image.
        final String filePath = getFileRoot(this) + File.separator + "qr_xyg.jpg";
        sdWithCheck(new CheckSDListener() {
            @Override
            public void openSD() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Encoding and writing happen off the UI thread, with the share link as
                        // the payload; a false result leaves the old image and flag untouched.
                        boolean isSuccess = QRCodeUtil.createQRImage(share_register_url, erCodeWidth, erCodeWidth, null, filePath);
                        if (isSuccess) {
                            // The view must be updated on the UI thread, and the flag flips only
                            // after the bitmap is in place.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                    isCanShare = true;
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
     * 获取邀请码
     */
    private void getInvitationCode() {
        loadingHud();
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("key", SharedPreferenceUtil.getStringData(this, "sesskey", ""));

            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/user/share_register", jsb, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                    // A network failure disables sharing even if an earlier reply had enabled it.
                    isCanShare = false;
                }

                @Override
                public void onResponse(String response) {
                    TLog.e("MineQRCode2Activity", "jsonString: " + response);
                    hudDismiss();
                    Result<Invitation> result = JSON.parseObject(response, new TypeReference<Result<Invitation>>() {
                    }.getType());
                    // Only code 200 counts as success; any other code goes to errorMsg and keeps
                    // the data from an earlier reply.
                    if (200 == result.code) {
                        user_name = result.data.user_name;
                        headimg_url = result.data.headimg_url;
                        invitation_code = result.data.invitation_code;
                        share_register_url = result.data.share_register_url;
                        share_image = result.data.share_image;
                        share_title = result.data.share_title;
                        share_intro = result.data.share_intro;

                        tvName.setText(user_name);
                        ImageLoader.getInstance().displayImage(headimg_url, circleImageView, Utils.getOptions(R.drawable.head));
                        // Called after share_register_url is assigned, because that field is the
                        // QR payload.
                        createQRCodeImage();
                    } else {
                        errorMsg(result);
                    }
                }
            });
        } catch (JSONException e) {
            // Errors from building or sending the request are only printed, and no message is
            // shown to the user.
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
