/*
 * Drives Google sign-in from the page's loginSocial("G") through to what the activity loads into
 * the WebView. The test plays Google's screen by answering the intent that was started for a
 * result. An account with an ID token reaches the page as a newShowDetailsUserApps call. An empty
 * ID token ends in a "Login Failed" toast, and cancelling gives no toast and no page call. "F" and
 * "X" start no activity at all.
 */
package es.seldemex.redbar;

import static es.seldemex.redbar.MainActivityTest.lastPageCall;
import static es.seldemex.redbar.MainActivityTest.launch;
import static es.seldemex.redbar.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /** Plays Google's sign-in screen: answers the intent the app started with this account, or none. */
    private static void signInScreenAnswers(MainActivity activity, GoogleSignInAccount account) {
        // The started sign-in intent is taken first, so the result is delivered to that same
        // request.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null account plays backing out: no data and RESULT_CANCELED; otherwise the account
        // travels as an extra with RESULT_OK.
        Intent data = account == null ? null : new Intent().putExtra("googleSignInAccount", account);
        shadowOf(activity).receiveResult(signIn, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // Idling the main looper runs the queued sign-in callbacks, so the page call or toast
        // exists before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleSignInAccount account(String idToken) {
        // The apostrophe in the display name tests that the name is escaped inside the
        // single-quoted javascript argument.
        return GoogleSignInAccount.zaa("1077", idToken, "ana@example.org", "Ana O'Brien",
                null, null, null, Long.MAX_VALUE / 2000, "ana", Collections.emptySet());
    }

    @Test
    public void signInReachesThePage() {
        MainActivity activity = launch();

        page(activity).loginSocial("G");
        signInScreenAnswers(activity, account("id-token-1"));

        // The Java literal \\' is a backslash and a quote in the URL, so O'Brien stays inside its
        // quoted argument; the ID 1077 and the token arrive unchanged.
        assertEquals("javascript: window.newShowDetailsUserApps('1077','google.com','id-token-1','','',"
                + "'ana@example.org','Ana O\\'Brien','','')", lastPageCall(activity));
    }

    @Test
    public void refusedSignInShowsLoginFailed() {
        MainActivity activity = launch();

        page(activity).loginSocial("G");
        signInScreenAnswers(activity, account(""));

        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        // The last loaded URL is still the start page, so no call reached the page.
        assertEquals(MainActivity.urlDomain, lastPageCall(activity));
    }

    @Test
    public void backingOutSendsNothing() {
        MainActivity activity = launch();

        page(activity).loginSocial("G");
        signInScreenAnswers(activity, null);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.urlDomain, lastPageCall(activity));
    }

    @Test
    public void facebookAndUnknownProvidersStartNothing() {
        MainActivity activity = launch();
        // Activities started during launch are cleared, so the null check below sees only what
        // loginSocial started.
        shadowOf(activity).clearNextStartedActivities();

        page(activity).loginSocial("F");
        page(activity).loginSocial("X");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
