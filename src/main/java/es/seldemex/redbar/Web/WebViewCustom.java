package es.seldemex.redbar.Web;

import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.seldemex.redbar.MainActivity;

/**
 * Sets up MainActivity's WebView for the page and is the object the page calls under
 * MainActivity.javascriptInterfaceName.
 */
public class WebViewCustom {

    private final MainActivity activity;

    public WebViewCustom(final MainActivity activity) {
        this.activity = activity;
        activity.myWebView.getSettings().setJavaScriptEnabled(true);
        activity.myWebView.addJavascriptInterface(this, MainActivity.javascriptInterfaceName);
        activity.myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under subDomain stay in the WebView; the others go to the store or browser.
                String host = Uri.parse(url).getHost();
                if (host != null && host.endsWith(MainActivity.subDomain))
                    return false;
                activity.openAppStore(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                activity.splash.setVisibility(View.GONE);
            }
        });
    }

    // The page calls these on the WebView's JavaBridge thread; dialogs and launchers need the UI
    // thread.
    @JavascriptInterface
    public void startFlowGeolocation() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                activity.startFlowGeolocation();
            }
        });
    }

    @JavascriptInterface
    public void loginSocial(final String type) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                activity.loginSocial(type);
            }
        });
    }

    @JavascriptInterface
    public void openAppStore(String url) {
        activity.openAppStore(url);
    }

    @JavascriptInterface
    public String getVersion() {
        return MainActivity.version;
    }
}
