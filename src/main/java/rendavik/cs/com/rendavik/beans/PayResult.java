/*
 * Splits an Alipay result string on semicolons and keeps the text inside the braces of its
 * resultStatus and result parts. Memo and any other parts are dropped, and a field stays null when
 * the input is empty or lacks that part.
 */
package rendavik.cs.com.rendavik.beans;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam);
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam);
            }
        }
    }

    private String getValue(String content) {
        // Takes the text between the first "={" and the last "}", so "resultStatus={9000}" gives
        // 9000, and braces inside a value survive.
        return content.substring(content.indexOf("={") + 2, content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
