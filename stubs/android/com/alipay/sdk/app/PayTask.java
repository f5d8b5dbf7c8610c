// Stand-in for the Alipay SDK's PayTask (a billing service that can't run here): pay() takes no money and answers
// "cancelled", unless a test has called setNextResultStatus for the next call.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** Called on a worker thread by the app; answers in Alipay's "key={value};..." form. */
    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        if (status == null) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }

    /** For tests: the status the next pay() answers with, e.g. "9000" paid or "4000" failed. */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }
}
