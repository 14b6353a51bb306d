/*
 * Drives both pay calls the way the page would, directly on the CSPay that a freshly built
 * MainActivity registered, with Constants' pay URLs on a PayServer started before each test. Waits
 * pump the main looper until a condition holds. Results are read from toasts, the WebView's last
 * loaded URL and the static PayPlugin.lastRequest. PayTask's static paid flag chooses the Alipay
 * answer.
 */
package rendavik.cs.com.rendavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.PayPlugin;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import rendavik.cs.com.rendavik.MainActivity;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.beans.PayResult;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.SignsUtils;
import standin.PayServer;

/** The page's two pay calls, through the CSPay that MainActivity registers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CSPayTest {
    private static final String CLOSE_PAY_WINDOWS = "javascript:closePayWindows()";
    /**
     * Failed-order toast, expected when PayServer answers with its empty-amount message.
     */
    private static final String NO_ORDER = "获取订单信息失败，请重试";
    /**
     * Too-often toast, expected when PayServer refuses a username's second order inside ten
     * seconds.
     */
    private static final String TOO_OFTEN = "订单请求频繁，请等待十秒后重试";

    private PayServer server;
    private ShadowWebView webView;
    private CSPay pay;

    @Before
    public void start() throws Exception {
        server = new PayServer();
        Constants.ALIPAYURL = server.url(PayServer.ORDER_PATH);
        Constants.WXPAYGATEWAYURL = server.url(PayServer.GATEWAY_PATH);
        // Static, so a request from an earlier test would otherwise still be here.
        PayPlugin.lastRequest = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        pay = (CSPay) webView.getJavascriptInterface(MainActivity.JS_INTERFACE);
    }

    @After
    public void stop() {
        server.stop();
        // The paid flag is static; clearing it keeps the next test on the default unpaid answer.
        PayTask.answerPaid(false);
    }

    @Test
    public void aliPayUnpaidShowsFailureAndKeepsPayWindow() throws Exception {
        // PayTask answers 6001 unless set paid, so the flow toasts failure and the pay window is
        // expected to stay open.
        pay.doAliPay(order("6", "player1"));
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNotEquals(CLOSE_PAY_WINDOWS, webView.getLastLoadedUrl());
    }

    @Test
    public void aliPayPaidShowsSuccessAndClosesPayWindow() throws Exception {
        PayTask.answerPaid(true);
        pay.doAliPay(order("6", "player1"));
        await(() -> CLOSE_PAY_WINDOWS.equals(webView.getLastLoadedUrl()));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxPayReachesPayPluginWithGatewayTokenAndOrderNo() throws Exception {
        pay.doWXPay(order("6", "player2"));
        await(() -> PayPlugin.lastRequest != null);
        assertEquals(server.lastTokenId, PayPlugin.lastRequest.getTokenId());
        assertEquals(server.lastOrderNo, PayPlugin.lastRequest.getOutTradeNo());
        // total_fee "6" from the order arrives as 6.0; delta 0 demands an exact match.
        assertEquals(6.0, PayPlugin.lastRequest.getMoney(), 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyTotalFeeAfterAnOrderGetsNoOrder() throws Exception {
        // Different users give each pay type its own ten-second window at PayServer, so both of
        // these first orders go through.
        pay.doAliPay(order("6", "player3"));
        pay.doWXPay(order("6", "player5"));
        await(() -> ShadowToast.showedToast("支付失败") && PayPlugin.lastRequest != null);
        // Same user within ten seconds, but PayServer checks for an empty amount before its rate
        // rule, so the reply is the empty-amount message and the flow shows NO_ORDER.
        pay.doAliPay(order("", "player3"));
        await(() -> ShadowToast.showedToast(NO_ORDER));
        // Cleared so the next wait needs a new NO_ORDER toast, not the one already shown.
        ShadowToast.reset();
        pay.doWXPay(order("", "player5"));
        await(() -> ShadowToast.showedToast(NO_ORDER));
    }

    @Test
    public void secondOrderWithinTenSecondsIsRefused() throws Exception {
        pay.doAliPay(order("6", "player4"));
        // Same username as above; whichever request reaches PayServer second is refused, because
        // the window is per username, not per pay type.
        pay.doWXPay(order("6", "player4"));
        await(() -> ShadowToast.showedToast(TOO_OFTEN));
        ShadowToast.reset();
        // A refused order does not restart the window, which still runs from the accepted one, so
        // this call is refused too.
        pay.doAliPay(order("6", "player4"));
        await(() -> ShadowToast.showedToast(TOO_OFTEN));
    }

    @Test
    public void postSendsEachValueWhole() throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("pid", "67");
        form.put("username", "player6");
        form.put("amount", 6);
        form.put("extra_info", "礼包 a&b=c+d");
        String[] reply = new String[1];
        CSMasterAsyTask.newInstance().doPost(server.url(PayServer.ORDER_PATH), form, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String jsonBody) {
                // valueOf turns a null body into "null", so the wait still ends and the assertion
                // message shows it.
                reply[0] = String.valueOf(jsonBody);
            }

            @Override
            public void onCancel() {
            }
        });
        await(() -> reply[0] != null);
        // pid 67 makes PayServer quote extra_info and amount inside its JSON param, where the
        // quotes appear backslash-escaped. The match shows that &, =, + and the space crossed the
        // encoding and decoding intact.
        assertTrue(reply[0], reply[0].contains("&body=\\\"礼包 a&b=c+d\\\"&total_fee=\\\"6\\\"&"));
    }

    @Test
    public void signVerifiesWithMatchingPublicKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String content = "out_trade_no=\"1\"&subject=\"仙侠\"";
        String sign = SignsUtils.sign(content, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));

        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(content.getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        // Text that is not a valid Base64 PKCS#8 key makes SignsUtils return null.
        assertNull(SignsUtils.sign(content, "not a key"));
    }

    @Test
    public void payResultReadsStatusAndResult() {
        PayResult result = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("out_trade_no=\"1\"&success=\"true\"", result.getResult());
    }

    private static String order(String totalFee, String userId) {
        // Tests vary userID because PayServer limits orders per username; an empty totalFee
        // arrives as an empty amount.
        return "{\"sid\":\"1\",\"total_fee\":\"" + totalFee + "\",\"game\":\"仙侠\",\"extra_info\":\"礼包\",\"userID\":\""
                + userId + "\",\"gid\":\"1001\"}";
    }

    /** Runs the main looper while the background work goes on, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs the tasks posted to the main thread, such as callbacks from background
            // work; the sleep gives that work time to advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
