// Stand-in for the Alipay SDK's PayTask: a payment service that can't be had here.
// It takes no payment and answers unpaid (6001, the user left), unless a test's own call sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes later pay() calls answer paid (9000). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * Returns a fixed answer at once, unlike the SDK's pay(), which blocks while the payer acts.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
