/*
 * Builds a WeChat PayReq from fields supplied by the caller and sends it through an IWXAPI. That
 * API is created and registered once, with the Activity passed to the first getInstance call.
 * Later getInstance calls store the new Activity statically but reuse the existing instance, so
 * the API keeps the first context. toWxPay fills one reused request and calls sendReq; this class
 * does not receive the payment outcome.
 */
package com.garsalin.xianjisong.payment.wxpay;

import android.app.Activity;

import com.garsalin.xianjisong.utils.TLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class TeaWXPayment {

    private static TeaWXPayment pament = null;
    private static Activity context;

    public static Integer type = -1;

    private PayReq req;
    private IWXAPI msgApi;

    private static final String TAG = TeaWXPayment.class.getSimpleName();

    /**
     * The constructor reads the static context, so getInstance assigns it before constructing;
     * registration happens once per instance.
     */
    public TeaWXPayment() {
        req = new PayReq();
        //在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        msgApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
        msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        TLog.e(TAG, "微信支付注册");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static TeaWXPayment getInstance(Activity mContext) {
        context = mContext;
        if (pament == null) {

            synchronized (TeaWXPayment.class) {
                if (pament == null) {
                    pament = new TeaWXPayment();
                }
            }

        }

        return pament;
    }

    /**
     * Each argument is copied into the matching PayReq field; the one request object is reused, so
     * each call overwrites the previous values.
     */
    public void toWxPay(String appid, String mch_id, String prepayid, String package_value, String nonce_str, String timestamp, String sign) {

        req.appId = appid;
        req.partnerId = mch_id;
        req.prepayId = prepayid;
        req.packageValue = package_value;
        req.nonceStr = nonce_str;
        req.timeStamp = timestamp;
        req.sign = sign;
        TLog.e(TAG, "呼起微信" + req.toString());

        msgApi.sendReq(req);
    }
}
