/*
 * Startup and link tests, plus helpers that the other test classes import. launch starts
 * MainActivity the way the launcher does, page returns the bridge object the page calls, and
 * lastPageCall returns the last URL loaded into the WebView. Startup must load urlDomain, enable
 * JavaScript, register the bridge, request location with code 1 and start an activity for result
 * with code 112. The splash is hidden once the page finishes. Links whose host ends with subDomain
 * stay in the WebView, and all others start ACTION_VIEW.
 */
package es.seldemex.redbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

import es.seldemex.redbar.Web.WebViewCustom;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as Android's launcher does, from the manifest's launcher intent. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry names MainActivity, so a wrong manifest fails
        // here first.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs the lifecycle up to resumed and visible, so the permission request and the
        // activity starts from startup have already happened.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** The object the page calls. */
    static WebViewCustom page(MainActivity activity) {
        // The cast works because WebViewCustom registers itself under javascriptInterfaceName.
        return (WebViewCustom) shadowOf(activity.myWebView).getJavascriptInterface(MainActivity.javascriptInterfaceName);
    }

    static String lastPageCall(MainActivity activity) {
        // Calls into the page are javascript: URLs passed to loadUrl, so this returns either the
        // last page load or the last call made into the page.
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    @Test
    public void startShowsThePageBehindTheSplashAndAsksForLocation() {
        MainActivity activity = launch();

        assertEquals(MainActivity.urlDomain, lastPageCall(activity));
        assertTrue(activity.myWebView.getSettings().getJavaScriptEnabled());
        assertNotNull(page(activity));
        assertEquals(MainActivity.version, page(activity).getVersion());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        // Only the request code of this startup activity is pinned here.
        assertEquals(112, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        assertEquals(View.VISIBLE, activity.splash.getVisibility());
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to hide the
        // splash.
        shadowOf(activity.myWebView).getWebViewClient().onPageFinished(activity.myWebView, MainActivity.urlDomain);
        assertEquals(View.GONE, activity.splash.getVisibility());
    }

    @Test
    public void startDoesNotAskForNotificationsAgainWhenTheRationaleIsDue() {
        // When a rationale for notifications is due, no request with code 112 is started; the next
        // started-for-result is then the location request with code 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);

        MainActivity activity = launch();

        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pageOpensStoreLinks() {
        MainActivity activity = launch();
        // A market: URI has no host ending in subDomain; openAppStore passes it as the data of an
        // ACTION_VIEW intent.
        String store = "market://details?id=es.seldemex.redbar";

        page(activity).openAppStore(store);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(store), started.getData());
    }

    @Test
    public void linksUnderTheShopStayInTheWebViewAndOthersGoOut() {
        MainActivity activity = launch();
        WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();
        // Launch-time starts are cleared so that each check below sees only the start caused by
        // the link.
        shadowOf(activity).clearNextStartedActivities();

        // This host ends with subDomain, so the link stays in the WebView and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(activity.myWebView, "https://orders.shop.example/cart"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Here subDomain appears only in the query, and only the host is checked, so the link goes
        // out through openAppStore.
        assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, "https://maps.example.org/?q=shop.example"));
        assertEquals(Uri.parse("https://maps.example.org/?q=shop.example"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
