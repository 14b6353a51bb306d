// Stand-in for the SwiftPass SDK's prepay result: a payment service that can't be had here.
package com.switfpass.pay.service;

import com.switfpass.pay.utils.XmlUtils;

import java.util.Map;

public class GetPrepayIdResult {
    public String errCode;
    public String errMsg;

    /** Fills errCode and errMsg from the gateway's XML reply (its status and message). */
    public void parseFrom(String content) {
        try {
            Map<String, String> xml = XmlUtils.parse(content);
            errCode = xml.get("status");
            errMsg = xml.get("message");
        } catch (Exception e) {
            errMsg = e.toString();
        }
    }
}
