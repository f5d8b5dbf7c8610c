// Shop server stand-in (see ShopServer): payment methods, the SDK parameters for paying a pay_log by WeChat or
// Alipay, and the pay_log of a VIP grade purchase. A pay_log is marked paid only by the payment service's notice
// (ShopServer.confirmPayment), never by these calls.
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

class PayApi {
    /** The WeChat app id the app registers (TeaWXPayment); PayReq.appId must equal it. */
    static final String WX_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    static final String WX_PARTNER_ID = "1900000109";
    static final String ALIPAY_APP_ID = "2021000000000000";
    private final Store store;

    PayApi(ShopServer server) {
        store = server.store;
        server.on("payment/get_enable_payment", r -> StartApi.obj("payment_list", Orders.enabledPayments(store)));
        server.on("payment/pay", this::pay);
        server.on("user_grade/pay", this::gradePay);
    }

    /** The SDK parameters for paying the user's unpaid pay_log with the method (wxapp | alipay_new). */
    private Object pay(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject log = store.find("pay_logs", "log_id", r.param("log_id"));
        if (log == null || !log.getString("user_id").equals(user.getString("user_id"))) {
            throw new Refused("支付单不存在");
        }
        if (log.getBooleanValue("paid")) {
            throw new Refused("该订单已支付");
        }
        String code = r.param("pay_code");
        JSONObject method = null;
        for (JSONObject p : Orders.enabledPayments(store)) {
            method = p.getString("pay_code").equals(code) ? p : method;
        }
        if (method == null || !(code.equals("wxapp") || code.equals("alipay_new"))) {
            throw new Refused("不支持的支付方式");
        }
        log.put("pay_code", code);
        String amount = Orders.text(log.getDoubleValue("amount"));
        JSONObject info;
        if (code.equals("wxapp")) {
            // The prepayid is random hex made here, unlike WeChat Pay, where it comes back from
            // the unified order request.
            info = StartApi.obj("appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", "wx" + store.randomHex(14),
                    "package_value", "Sign=WXPay", "noncestr", store.randomHex(16), "timestamp", String.valueOf(store.now()));
            // A plain MD5 of the sorted fields with no merchant key, unlike WeChat Pay's MD5 sign,
            // which appends &key= and the API key.
            info.put("sign", ShopServer.md5("appid=" + WX_APP_ID + "&noncestr=" + info.getString("noncestr") + "&package=Sign=WXPay"
                    + "&partnerid=" + WX_PARTNER_ID + "&prepayid=" + info.getString("prepayid") + "&timestamp="
                    + info.getString("timestamp")).toUpperCase());
        } else {
            String biz = StartApi.obj("out_trade_no", log.getString("log_id"), "total_amount", amount,
                    "subject", "grade".equals(log.getString("kind")) ? "会员充值" : "订单支付").toJSONString();
            String unsigned = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + store.now();
            // Signed with MD5 and no sign_type, unlike Alipay app pay order strings, which are
            // signed with RSA or RSA2.
            info = StartApi.obj("order_string", unsigned + "&sign=" + ShopServer.md5(unsigned));
        }
        return StartApi.obj("pay_code", code, "pay_info", info);
    }

    /** A pay_log (kind "grade") for buying a VIP grade at its recharge_amount; answers its log_id. */
    private Object gradePay(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject grade = store.need("grades", "grade_id", r.param("grade_id"), "会员等级不存在");
        if (!r.param("invitation_code").isEmpty()) {
            store.need("users", "invitation_code", r.param("invitation_code"), "邀请码不存在");
        }
        JSONObject log = store.insert("pay_logs", "log_id", StartApi.obj("user_id", user.getString("user_id"), "kind", "grade",
                "order_ids", new ArrayList<>(), "amount", grade.getDoubleValue("recharge_amount"), "paid", false,
                "pay_code", "", "grade_id", grade.getString("grade_id"), "invitation_code", r.param("invitation_code"),
                "business_id", r.param("business_id")));
        return log.getString("log_id");
    }
}
