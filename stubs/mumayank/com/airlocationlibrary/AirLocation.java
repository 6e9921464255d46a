/*
 * Stand-in for the AirLocation library, which no registry here serves: answers once with a fix
 * from the device's LocationManager (the newest last-known fix of the enabled gps and network
 * providers, else a single update on the main looper), or fails.
 */
package mumayank.com.airlocationlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AirLocation {
    public interface Callbacks {
        void onSuccess(Location location);
        void onFailed(LocationFailedEnum locationFailedEnum);
    }

    public enum LocationFailedEnum { PERMISSION_NOT_GRANTED, NO_PROVIDER_ENABLED }

    /** The permissions are not requested here; without ACCESS_FINE_LOCATION it fails at once. */
    public AirLocation(Activity activity, boolean shouldWeRequestPermissions, boolean shouldWeRequestOptimization,
                       final Callbacks callbacks) {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            callbacks.onFailed(LocationFailedEnum.PERMISSION_NOT_GRANTED);
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        String enabled = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) continue;
            if (enabled == null) enabled = provider;
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
        }
        if (newest != null) {
            callbacks.onSuccess(newest);
        } else if (enabled == null) {
            callbacks.onFailed(LocationFailedEnum.NO_PROVIDER_ENABLED);
        } else {
            manager.requestSingleUpdate(enabled, new LocationListener() {
                @Override public void onLocationChanged(Location location) { callbacks.onSuccess(location); }
                @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override public void onProviderEnabled(String provider) {}
                @Override public void onProviderDisabled(String provider) {}
            }, Looper.getMainLooper());
        }
    }
}
