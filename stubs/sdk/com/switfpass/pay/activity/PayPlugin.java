// Stand-in for the SwiftPass SDK's PayPlugin: a payment service that can't be had here.
// It takes no payment; it keeps the last request it was handed, so a run can see the flow reached it.
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static volatile RequestMsg lastRequest;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        lastRequest = msg;
    }
}
