/*
 * Tests the geolocation flow that the page starts with startFlowGeolocation, across its
 * permission, provider and settings branches. Each test reads the last javascript URL loaded into
 * the WebView. A fix turns into a navigator.geolocation.setLocation call with the coordinates in
 * quotes, and every refusal turns into rejectErrorLocation. Permissions and provider state are set
 * on the application before launch, because launch itself already asks for location.
 */
package es.seldemex.redbar;

import static es.seldemex.redbar.MainActivityTest.lastPageCall;
import static es.seldemex.redbar.MainActivityTest.launch;
import static es.seldemex.redbar.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The latitude and longitude from deviceGetsFix, 40.4168 and -3.7038, appear as quoted
     * strings; the other fields are fixed values.
     */
    private static final String FIX_FOR_PAGE = "javascript: navigator.geolocation.setLocation({accuracy : 1000,altitude: 0,"
            + "altitudeAccuracy: 0,heading: 0,latitude:'40.4168', longitude:'-3.7038',speed:0})";
    private static final String REJECTED = "javascript: window.rejectErrorLocation()";

    /**
     * This is the application's LocationManager; the shadow state set on it is what the activity's
     * lookup sees, as fixReachesThePage relies on.
     */
    private final LocationManager locationManager =
            (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    }

    private void providers(boolean enabled) {
        // Both providers switch together, so MyLocation's GPS-or-network choice finds an enabled
        // provider when true and none when false.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    private void deviceGetsFix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4168);
        location.setLongitude(-3.7038);
        // simulateLocation delivers the fix to the pending single-update listener. Idling then
        // runs the main-looper callback, the broadcast and the page load, in that order.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog gpsAlert() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Matching the title confirms this is the GPS settings alert and not some other dialog.
        assertEquals("Configuracion del GPS",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int which) {
        // The click handler can post work, so the looper is idled before the caller checks
        // results.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixReachesThePage() {
        grant();
        providers(true);
        MainActivity activity = launch();

        page(activity).startFlowGeolocation();
        deviceGetsFix();

        assertEquals(FIX_FOR_PAGE, lastPageCall(activity));
    }

    @Test
    public void withoutPermissionItAsksAndGoesOnFromTheAnswer() {
        providers(true);
        MainActivity activity = launch();

        page(activity).startFlowGeolocation();
        // The flow's own permission request uses code 2, kept apart from launch's code 1; the
        // result has to come back under 2 to reach this flow.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Calling the result method directly plays the system dialog's answer; both permissions
        // denied leads to the rejection call.
        activity.onRequestPermissionsResult(2, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(REJECTED, lastPageCall(activity));

        // Permission is granted before the second answer so that the activity's check after the
        // result passes; the flow then goes on to take a fix.
        grant();
        activity.onRequestPermissionsResult(2, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        deviceGetsFix();
        assertEquals(FIX_FOR_PAGE, lastPageCall(activity));
    }

    @Test
    public void providersOffShowTheSettingsAlert() {
        grant();
        providers(false);
        MainActivity activity = launch();

        page(activity).startFlowGeolocation();
        // The negative button rejects at once.
        press(gpsAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(REJECTED, lastPageCall(activity));

        page(activity).startFlowGeolocation();
        press(gpsAlert(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the location source settings for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Providers are turned on before the result returns, as if the user had enabled location
        // in settings. Even with RESULT_CANCELED, the flow still goes on to a fix.
        providers(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        deviceGetsFix();
        assertEquals(FIX_FOR_PAGE, lastPageCall(activity));
    }
}
