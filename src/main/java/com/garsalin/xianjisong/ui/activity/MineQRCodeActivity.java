/*
 * Shows the user's name, avatar, invitation code and a QR code of that code, with a button that
 * shares the registration link. initData requests the invitation data with the stored session key.
 * A 200 reply fills the public fields and the text views, then starts createQRCodeImage. That
 * method renders the code to a file on a background thread and shows it on the UI thread, which is
 * the only place isCanShare becomes true. A "Refurbish" EventBus event repeats the whole request.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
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
 * 我的二维码页面
 *
 */
public class MineQRCodeActivity extends BaseActivity {
    private ImageView imageView;
    private TextView tvName;
    private TextView tvCode;
    private CircleImageView circleImageView;
    public String user_name;
    public String headimg_url;
    public String invitation_code;
    public String share_register_url;
    public String share_image;
    public String share_title;
    public String share_intro;
    /**
     * True only after a QR bitmap has been shown; a failed request resets it, while a non-200
     * reply leaves it unchanged.
     */
    private boolean isCanShare = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_code);
        // Unregistered in onDestroy, so refresh events stop once the activity is gone.
        EventBus.getDefault().register(this);
        setTitleText("我的二维码");
        imageView = (ImageView) findViewById(R.id.img_code);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCode = (TextView) findViewById(R.id.tv_code);
        circleImageView = (CircleImageView) findViewById(R.id.img_head);

        findViewById(R.id.rl_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the share call from running with the null fields that exist before the
                // first successful reply.
                if (isCanShare) {
                    Utils.share(share_register_url, share_title, share_intro, share_register_url, share_image, MineQRCodeActivity.this);
                } else {
                    showErrorMessage("分享参数获取失败！");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody eventBusBody) {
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
        // Uses the external app files directory when storage is mounted and that directory is
        // available, and otherwise internal app storage.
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
        // The timestamped name gives each generation its own file, so a refresh never overwrites
        // an earlier image.
        final String filePath = getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
        sdWithCheck(new CheckSDListener() {
            @Override
            public void openSD() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload here is the invitation code, not the share link. Width and
                        // height both come from the w_dp_140 dimension passed through
                        // Utils.dip2px, so the image is square.
                        boolean isSuccess = QRCodeUtil.createQRImage(invitation_code, Utils.dip2px(context, context.getResources().getDimension(R.dimen.w_dp_140)),
                                Utils.dip2px(context, context.getResources().getDimension(R.dimen.w_dp_140)), null, filePath);
                        if (isSuccess) {
                            // The bitmap and then the flag are set on the UI thread, so sharing is
                            // enabled only once the image is visible.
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
            // Sends the saved session key as the key parameter, or the default given here when
            // none is stored.
            jsb.put("key", SharedPreferenceUtil.getStringData(this, "sesskey", ""));

            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/user/share_register", jsb, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                    // A failed request disables sharing even if an earlier reply had enabled it.
                    isCanShare = false;
                }

                @Override
                public void onResponse(String response) {
                    hudDismiss();
                    Result<Invitation> result = JSON.parseObject(response, new TypeReference<Result<Invitation>>() {
                    }.getType());
                    // Any code other than 200 is passed to errorMsg, and fields from an earlier
                    // reply stay as they were.
                    if (200 == result.code) {
                        user_name = result.data.user_name;
                        headimg_url = result.data.headimg_url;
                        invitation_code = result.data.invitation_code;
                        share_register_url = result.data.share_register_url;
                        share_image = result.data.share_image;
                        share_title = result.data.share_title;
                        share_intro = result.data.share_intro;

                        tvName.setText(user_name);
                        tvCode.setText(invitation_code);
                        ImageLoader.getInstance().displayImage(headimg_url, circleImageView, Utils.getOptions(R.drawable.default_head));
                        // Must follow the assignment of invitation_code, which the generator
                        // thread reads as its payload.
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
