/*
 * Turns the raw Alipay result string that reaches its handler into a toast on the BaseActivity
 * given at construction, plus an optional PayResultInterface call. The handler reacts only to
 * TeaAliPayment.SDK_PAY_FLAG, which TeaAliPayment posts from its payment thread. An empty result
 * counts as cancel, status 9000 as success and 8000 as pending with no callback; any other status
 * counts as failure. Register the callback before a result arrives, or only the toast appears.
 */
package com.garsalin.xianjisong.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.payment.alipay.PayResult;
import com.garsalin.xianjisong.payment.alipay.TeaAliPayment;
import com.garsalin.xianjisong.utils.TLog;

public class PayUtils {
    private String TAG = PayUtils.class.getSimpleName();

    public static final String ALIPAY = "alipay";
    public static final String WXPAY = "weixin";
    public static final String UNIONPAY = "yinlian";

    public static final int WXSUCCEED = 111;
    public static final int WXFAILED = 222;

    /**
     * This is optional; every branch checks it for null before calling it.
     */
    PayResultInterface payCallback;
    /**
     * This must be a BaseActivity, because the handler casts it to show toasts.
     */
    private Context context;

    public PayUtils(Context context) {
        this.context = context;
    }

    public void setOnPayResultCallback(PayResultInterface payresult) {
        this.payCallback = payresult;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs PayUtils, so
     * results posted from the payment thread run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TeaAliPayment.SDK_PAY_FLAG: {
                    // 支付宝支付结果回调
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    TLog.e(TAG, "resultInfo=" + resultInfo);

                    // An empty result is treated as a user cancel and returns before resultStatus
                    // is read.
                    if (TextUtils.isEmpty(resultInfo)) {
                        ((BaseActivity) context).showShortToast("支付取消");
                        if (payCallback != null) {
                            payCallback.OnPayCancel();
                        }
                        return;
                    }

                    // Only "9000" and "8000" are told apart; "8000" shows a toast but calls no
                    // callback, so the listener hears nothing for a pending payment.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ((BaseActivity) context).showShortToast("支付成功");
                        if (payCallback != null) {
                            payCallback.OnPaySucceed();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ((BaseActivity) context).showShortToast("支付结果确认中");
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        ((BaseActivity) context).showShortToast("支付失败");
                        if (payCallback != null) {
                            payCallback.OnPayFaild();
                        }
                    }

                    break;
                }
            }
        }
    };

}
