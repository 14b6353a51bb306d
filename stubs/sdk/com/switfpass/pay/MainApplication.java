// Stand-in for the SwiftPass SDK's MainApplication constants: a payment service that can't be had here.
package com.switfpass.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
