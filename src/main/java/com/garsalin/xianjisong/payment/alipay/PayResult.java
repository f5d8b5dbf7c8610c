/*
 * Splits the raw string on ';' and keeps the braced content of each known part. Unknown parts are
 * ignored, and empty input leaves all three fields null.
 */
package com.garsalin.xianjisong.payment.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析 "resultStatus={..};memo={..};result={..}" 形式的返回串
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result".
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * Returns the text between the first "key={" and the last "}". Example: "memo={ok}" gives
     * "ok".
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
