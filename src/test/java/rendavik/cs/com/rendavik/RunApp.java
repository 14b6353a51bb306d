/*
 * Builds the activity once with both pay URLs in Constants aimed at a local PayServer, then prints
 * the loaded page and the registered interface's class. When a call is given, it invokes that
 * method by reflection and lets settle pump the main looper until activity stops. It then prints
 * what the call left: a close-pay-window load, PayPlugin's last request, and error logs under
 * "tag". The server stops whether or not the call throws.
 */
package rendavik.cs.com.rendavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import rendavik.cs.com.rendavik.common.Constants;
import standin.PayServer;

/**
 * The app's start here (README's start command): launches MainActivity under Robolectric against the
 * stand-in order server and gateway; with -Dcall=doAliPay|doWXPay -Ddata=JSON it plays the page's call.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        PayServer server = new PayServer();
        // Set before the activity is built, so the CSPay it registers posts orders and gateway
        // requests to this server.
        Constants.ALIPAYURL = server.url(PayServer.ORDER_PATH);
        Constants.WXPAYGATEWAYURL = server.url(PayServer.GATEWAY_PATH);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
            System.out.println("page: " + webView.getLastLoadedUrl());
            Object pay = webView.getJavascriptInterface(MainActivity.JS_INTERFACE);
            System.out.println("javascript interface: window." + MainActivity.JS_INTERFACE + " -> " + pay.getClass().getName());

            String call = System.getProperty("call");
            if (call == null) {
                return;
            }
            String data = System.getProperty("data");
            System.out.println("page calls: window." + MainActivity.JS_INTERFACE + "." + call + "(" + data + ")");
            // call must name a public method of the interface class that takes one String;
            // otherwise getMethod throws and the run fails, with the finally still stopping the
            // server.
            pay.getClass().getMethod(call, String.class).invoke(pay, data);
            settle();

            if ("javascript:closePayWindows()".equals(webView.getLastLoadedUrl())) {
                System.out.println("page: " + webView.getLastLoadedUrl());
            }
            // lastRequest is static and not cleared here, so it shows whatever last reached
            // PayPlugin in this JVM.
            RequestMsg request = PayPlugin.lastRequest;
            if (request != null) {
                System.out.println("PayPlugin.unifiedH5Pay: token_id=" + request.getTokenId() + " out_trade_no=" + request.getOutTradeNo()
                        + " money=" + request.getMoney());
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
                if (item.type == Log.ERROR) {
                    System.out.println("E/tag: " + item.msg);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper while the background work goes on, until nothing happens for three seconds. */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30000;
        int toasts = 0;
        // Starting at -1 makes the first check count as new log output and reset quiet.
        int logs = -1;
        // quiet counts 20 ms rounds with no task and no new log; 150 of them (about three seconds)
        // end the wait, as does the 30-second deadline.
        for (int quiet = 0; quiet < 150 && System.currentTimeMillis() < deadline; quiet++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                quiet = 0;
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts++;
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
            // Log growth counts as activity, since background work can log without posting
            // anything to the looper.
            if (ShadowLog.getLogs().size() != logs) {
                logs = ShadowLog.getLogs().size();
                quiet = 0;
            }
            Thread.sleep(20);
        }
    }
}
