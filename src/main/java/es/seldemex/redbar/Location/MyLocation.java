/*
 * Asks for one location update and rebroadcasts its latitude and longitude as double extras, under
 * the action named by MainActivity.BroadCastLocations[0]. GPS is preferred and the network
 * provider is used otherwise. The callback runs on the main looper, so the broadcast goes out on
 * the UI thread whichever thread called getCurrentLocation.
 */
package es.seldemex.redbar.Location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import es.seldemex.redbar.MainActivity;

/**
 * Takes one location fix and broadcasts it as MainActivity.BroadCastLocations[0]. The caller has
 * checked the permission and that a provider is enabled.
 */
public class MyLocation {

    private final MainActivity activity;

    public MyLocation(MainActivity activity) {
        this.activity = activity;
    }

    public void getCurrentLocation() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, the network provider is chosen without checking whether it is enabled;
        // the caller is relied on to have made sure one of them is.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A single update fires at most once and then unregisters its listener, so nothing has to
        // be removed afterwards.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent intent = new Intent(MainActivity.BroadCastLocations[0]);
                // A receiver has to read these exact keys as doubles.
                intent.putExtra("Latitude", location.getLatitude());
                intent.putExtra("Longitude", location.getLongitude());
                activity.sendBroadcast(intent);
            }

            // Abstract below API 29.
            @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override public void onProviderEnabled(String provider) {}
            @Override public void onProviderDisabled(String provider) {}
        }, Looper.getMainLooper());
    }
}
