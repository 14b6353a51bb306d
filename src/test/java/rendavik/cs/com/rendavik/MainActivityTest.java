/*
 * Builds MainActivity through Robolectric's full setup and checks, through the WebView's shadow,
 * three things: the loaded URL is GAMEURL followed by channel id 1001, JavaScript is enabled, and
 * a CSPay is registered under the name CSPay.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import rendavik.cs.com.rendavik.app.CSPay;
import rendavik.cs.com.rendavik.common.Constants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsGamePageWithGameIdAndRegistersCSPay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);

        // 1001 is the channel id ChannelUtil.loadConfig has to yield in the test build; any other
        // configured id fails here.
        assertEquals(Constants.GAMEURL + "1001", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("CSPay") instanceof CSPay);
    }
}
