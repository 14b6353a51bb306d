/*
 * Connects a WebView page to two payment flows: the page calls doAliPay or doWXPay with a JSON
 * order string, each posts order parameters to Constants.ALIPAYURL, and the JSON reply is passed
 * to mHandler. On the Alipay path the handler signs the returned param string with the returned
 * pkcs8 key and runs PayTask on a new thread. That thread sends its result back to the same
 * handler as SDK_PAY_FLAG, and on success the page's closePayWindows() is called. On the WeChat
 * path the handler copies the reply into the request-parameter fields, then GetPrepayIdTask turns
 * them into XML through getParams, posts it to Constants.WXPAYGATEWAYURL, and on status "0" starts
 * PayPlugin.unifiedH5Pay. The handler writes these fields and getParams reads them, so each new
 * order overwrites the values of the previous one.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import rendavik.cs.com.rendavik.beans.PayResult;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.common.http.MyHandler;
import rendavik.cs.com.rendavik.hlr.IBaseHlr;
import rendavik.cs.com.rendavik.util.DeviceManager;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.SignsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:支付类型
 */

public class CSPay {

    /**
     * Static, so it is shared by every CSPay instance; getParams sets it from order_id and
     * onPostExecute passes it on as the out trade number.
     */
    static String payOrderNo;
    /**
     * The three constants below are mHandler message codes: the PayTask result string, the Alipay
     * order reply, and the WeChat order reply.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int ALIPAY = 2;
    private static final int WXPAY = 3;


    /************** 请求参数 *****************/
    //service
    private String service;
    //版本号
    private String version;
    //商户号
    private String mch_id;

    //随机字符串
    private String nonce_str;
    //签名
    private String wxsign;
    //商品描述
    private String body;
    //商户单号
    private String out_trade_no;
    //总金额
    private String payamount;
    //  实际收取的金额
    private String amount;
    //  折扣
    private String discount_amount;

    //   ip地址
    private String mch_create_ip;
    //   关键密钥
    private String weixinkey;

    //回调地址
    private String notify_url;
    //商品名称
    private String order_name;
    //订单号
    private String order_id;
    //商户ID
    private String mchId;

    /************** 请求参数 *****************/

    private Activity activity;
    /**
     * Used only to run the page's closePayWindows() after a successful Alipay payment.
     */
    private WebView mWebView;
    /**
     * Both values are taken from the ALIPAY reply; param is the unsigned order string and pkcs8 is
     * the key that sign() uses.
     */
    private String param;
    private String pkcs8;

    //微信支付金额
    private String money;

    private IBaseHlr mIBaseHlr;

    /**
     * When the prepay request returns no result it is dismissed and set back to null.
     */
    ProgressDialog mProgressDialog;

    // 创建msghandler
    Handler mHandler = new MyHandler<Activity>(activity) {
        @Override
        public void handleMessage(Message msg) {
            // Each message code selects one step; a code with no case falls to default and is
            // ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the raw string from PayTask.pay, and PayResult takes the
                    // result and status out of it.
                    PayResult payResult = new PayResult(String.valueOf(msg.obj));
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        // post queues the JavaScript call on the WebView's thread, so it runs
                        // after the current message has been handled.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:closePayWindows()");
                            }
                        });
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // The reply must be JSON holding "param" and "pkcs8"; if either key is missing,
                // getString throws and the catch clears both.
                case ALIPAY: {
                    try {
                        Log.e("tag", "请求返回值：" + msg.obj);
                        JSONObject json = new JSONObject(String.valueOf(msg.obj));
                        param = json.getString("param");
                        pkcs8 = json.getString("pkcs8");
                        Log.e("tag",param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Clearing both makes the check below show the retry toast and stop
                        // instead of signing stale data.
                        param = null;
                        pkcs8 = null;
                    }
                    if (param == null && pkcs8 == null) {
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The signature is URL-encoded because it is placed inside the payInfo string;
                    // an encoding failure is only logged and the raw signature is used.
                    String sign = sign(param);
                    try {
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // For example, param "a=1" with signature "xyz" gives
                    // a=1&sign="xyz"&sign_type="RSA".
                    final String payInfo = param + "&sign=\"" + sign + "\"&"
                            + getSignType();

                    // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread
                    // and sends its result back as SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            String result = alipay.pay(payInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            Log.e("tag","支付宝结果："+result);
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                    break;
                }
                // Every key read with getString must be present; the first missing key throws, and
                // the fields after it keep their values from the previous order.
                case WXPAY: {
                    try {
                        Log.e("tag", "微信支付返回数据：" + msg.obj);
                        JSONObject js = new JSONObject(String.valueOf(msg.obj));

                        body = js.getString("body");
                        mch_create_ip = js.getString("mch_create_ip");
                        // optString gives an empty string for a missing key; the getString call
                        // further down reads order_id again and throws if it is absent.
                        order_id = js.optString("order_id");
                        order_name = js.getString("order_name");
                        mch_id = js.getString("mch_id");
                        nonce_str = js.getString("nonce_str");
                        notify_url = js.getString("notify_url");
                        out_trade_no = js.getString("out_trade_no");
                        service = js.getString("service");
                        payamount = js.getString("total_fee");
                        version = js.getString("version");
                        wxsign = js.getString("sign");
                        weixinkey = js.getString("key");
                        amount = js.getString("amount");

                        //商户号
                        mchId = js.getString("mch_id");
                        // 订单号
                        order_id = js.getString("order_id");

                        discount_amount = js.getString("discount_amount");
                        //商品名称
                        order_name = js.getString("order_name");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // These three are cleared so that the check below can detect a failed
                        // parse.
                        notify_url = null;
                        order_id = null;
                        order_name = null;
                    }

                    if (notify_url == null && order_id==null && order_name==null) {
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.e("tag", "发送微信支付请求");
                    // The network post runs in the AsyncTask's background step, and its result is
                    // handled back on the UI thread.
                    GetPrepayIdTask getPrepayId = new GetPrepayIdTask(activity);
                    getPrepayId.execute();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Both arguments are kept for toasts, dialogs, SDK calls and the page callback; the object is
     * meant to be exposed to the page's JavaScript.
     */
    public CSPay(Activity activity, WebView webView) {
        this.activity = activity;
        this.mWebView = webView;
    }

    /**
     * 调用支付宝api接口
     *
     * @param data
     */
    @JavascriptInterface
    public void doAliPay(String data) {
        // The data must be JSON with sid, total_fee, game, extra_info, userID and gid; if any is
        // missing, getString throws, the error is logged in the catch, and no request is sent.
        Log.e("tag", "支付宝传进来的参数："+data);
        String imei = DeviceManager.getInstance().getImei(activity);
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            JSONObject js = new JSONObject(data);
            paramsMap.put("_server", js.getString("sid"));
            paramsMap.put("uni", imei);
            paramsMap.put("amount", js.getString("total_fee"));
            paramsMap.put("game", js.getString("game"));
            paramsMap.put("extra_info", js.getString("extra_info"));
            paramsMap.put("paymode", "1");
            paramsMap.put("json", "1");
            // The pid and paymode values are fixed here; doWXPay uses a different pid for the same
            // URL.
            paramsMap.put("pid", "67");
            paramsMap.put("username", js.getString("userID"));
            paramsMap.put("gid", js.getString("gid"));
            paramsMap.put("g4teWay_TeSt", "1");

            Log.e("tag", "请求参数：" + paramsMap.toString());
            CSMasterAsyTask.newInstance().doPost(Constants.ALIPAYURL, paramsMap, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String jsonBody) {
                    // Any reply containing "{" is passed on as JSON; any other reply only shows
                    // the retry toast.
                    if (jsonBody.contains("{")) {
                        Log.e("tag", "微信成功返回：" + jsonBody);
                        Message message = new Message();
                        message.obj = jsonBody;
                        message.what = ALIPAY;
                        mHandler.sendMessage(message);
                    } else {
                        Toast.makeText(activity, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {

                }
            });


        } catch (Exception e) {
            Log.e("tag", "请求报错：" + e.toString());
        }

    }

    /**
     * 调用微信SDK支付
     *
     * @param data
     */
    @JavascriptInterface
    public void doWXPay(String data) {
        // The flow matches doAliPay, but it also stores total_fee in money, which onPostExecute
        // later parses as a double, and it adds the device and app fields.
        Log.e("tag", "微信js传进来参数:" + data);
        String imei = DeviceManager.getInstance().getImei(activity);

        try {

            Map<String, Object> paramsMap = new HashMap<>();
            JSONObject jb = new JSONObject(data);
            // If total_fee is missing this throws before money is set, so money keeps the value
            // from the previous call.
            money = jb.getString("total_fee");
            paramsMap.put("uni", imei);
            paramsMap.put("username", jb.getString("userID"));
            paramsMap.put("pid", "85");
            paramsMap.put("amount", jb.getString("total_fee"));
            paramsMap.put("_server", jb.getString("sid"));
            paramsMap.put("extra_info", jb.getString("extra_info"));
            paramsMap.put("json", "1");
            paramsMap.put("paymode", "1");
            paramsMap.put("game", jb.getString("game"));
            paramsMap.put("gid", jb.getString("gid"));
            paramsMap.put("device_info", "AND_SDK");
            //获取包名
            paramsMap.put("mch_app_id", DevicesUtil.getPackageName(activity));
            //获取应用名
            paramsMap.put("mch_app_name", DevicesUtil.getAppName(activity));

            Log.e("tag", "微信支付数据：" + paramsMap.toString());
            CSMasterAsyTask.newInstance().doPost(Constants.ALIPAYURL, paramsMap, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String jsonBody) {
                    // The same "{" test as in doAliPay decides whether the reply goes on to the
                    // WXPAY case.
                    if (jsonBody.contains("{")) {
                        Message message = new Message();
                        message.obj = jsonBody;
                        message.what = WXPAY;
                        mHandler.sendMessage(message);
                    } else {
                        Toast.makeText(activity, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {

                }
            });

        } catch (Exception e) {
            Log.e("tag", "请求报错：" + e.toString());
        }

    }

    /**
     * Uses pkcs8 from the latest ALIPAY reply, so it must only run after that reply has been
     * parsed.
     */
    private String sign(String content) {
        Log.e("tag", "支付宝签名");
        return SignsUtils.sign(content, pkcs8);

    }

    /**
     * Added after the sign field at the end of payInfo.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }



    /**
     * Builds the gateway request from the fields set in the WXPAY case, so it is only meaningful
     * after that case has run; it is called from doInBackground on the background thread.
     */
    public String getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("body", body);
        params.put("service", service);
        params.put("version", version);
        params.put("mch_id", mch_id);
        params.put("notify_url", notify_url);
        params.put("nonce_str", nonce_str);



        // Stored here so onPostExecute can use the same order number after the request returns.
        payOrderNo = order_id;

        params.put("out_trade_no", out_trade_no);
        params.put("mch_create_ip", mch_create_ip);
        params.put("total_fee", payamount);
        params.put("device_info", "AND_SDK");
        //获取包名
        params.put("mch_app_id", DevicesUtil.getPackageName(activity));
        //获取应用名
        params.put("mch_app_name", DevicesUtil.getAppName(activity));
        // The sign value is the one the server returned; it is sent as is, not computed on this
        // side.
        params.put("sign", wxsign);

        Log.e("tag", "微信支付组装参数：" + params.toString() + ",payOrderNo" + payOrderNo);
        // XmlUtils.toXml turns the map into the XML body that doInBackground posts.
        return XmlUtils.toXml(params);
    }


    /**
     * Runs in the AsyncTask order: onPreExecute shows a dialog, doInBackground posts the XML and
     * parses the reply, and onPostExecute dismisses the dialog and starts the payment if the
     * gateway accepted the request.
     */
    public class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {
        private Activity activity;
        private ProgressDialog dialog;
        private String accessToken;
        BluetoothAdapter mBluetoothAdapter;

        /**
         * With this constructor activity stays null, and onPreExecute needs it for the dialog; the
         * WXPAY case uses the Activity constructor.
         */
        public GetPrepayIdTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(activity, "提示", "正在获取预支付订单...");
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null result means the response was empty or could not be parsed as XML.
            if (result == null) {
                Log.e("tag", "获取prepayid失败，原因%s");
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } else if (result.get("status").equalsIgnoreCase("0")) {
                Log.e("tag", "获取prepayid成功");
                RequestMsg msg = new RequestMsg();
                msg.setMoney(Double.parseDouble(money));
                msg.setTokenId(result.get("token_id"));
                msg.setOutTradeNo(payOrderNo);
                msg.setTradeType(MainApplication.PAY_WX_WAP);
                PayPlugin.unifiedH5Pay(activity, msg);

            } else {
                Log.e("tag", "获取prepayid失败，原因%s");
            }

        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            String url = Constants.WXPAYGATEWAYURL;
            String entity = getParams();
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            Log.e("tag", "doInBackground, url = " + url);
            Log.e("tag", "doInBackground, entity = " + entity);
            GetPrepayIdResult result = new GetPrepayIdResult();

            Log.e("tag", "获取preid失败：" + result.errMsg + ",code==" + result.errCode);
            // Util.httpPost returns the response body as bytes; a null or empty array is treated
            // as a failure and leads to the null return.
            byte[] buf = Util.httpPost(url, entity);
            if (buf != null && (buf.length != 0)) {
                // new String(buf) decodes the bytes with the platform's default charset.
                String content = new String(buf);
                Log.e("tag", "doInBackground, content = " + content);
                result.parseFrom(content);
                try {
                    // The returned map comes from XmlUtils.parse; a parse exception is swallowed
                    // and the method falls through to return null.
                    return XmlUtils.parse(content);
                } catch (Exception e) {
                    // 解析失败时返回 null
                }

            }

            return null;
        }

        /**
         * Only calls super, so the dialog shown in onPreExecute is not dismissed when the task is
         * cancelled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

}
