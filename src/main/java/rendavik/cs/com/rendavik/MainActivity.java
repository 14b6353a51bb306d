/*
 * Hosts the game page in a WebView: it stores the channel id ChannelUtil loads, turns JavaScript
 * on, exposes a CSPay bound to this activity and view under JS_INTERFACE, then loads GAMEURL with
 * that channel id appended.
 */
package rendavik.cs.com.rendavik;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import rendavik.cs.com.rendavik.app.CSPay;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.ChannelUtil;

public class MainActivity extends Activity {
    // 页面脚本调用 window.CSPay.doAliPay(json) / doWXPay(json)
    public static final String JS_INTERFACE = "CSPay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Constants.CHANNID = ChannelUtil.loadConfig(this);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, so the interface is already in place when the page's scripts
        // first run.
        webView.addJavascriptInterface(new CSPay(this, webView), JS_INTERFACE);
        webView.loadUrl(Constants.GAMEURL + Constants.CHANNID);
    }
}
