package rendavik.cs.com.rendavik;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: launches MainActivity under Robolectric (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        Object pay = shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE);
        System.out.println("javascript interface: window." + MainActivity.JS_INTERFACE + " -> " + pay.getClass().getName());
    }
}
