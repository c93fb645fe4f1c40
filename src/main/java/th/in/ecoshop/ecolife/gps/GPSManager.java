/*
 * Registers one listener with the GPS provider and forwards each fix to whichever GPSCallback is
 * set at that moment; fixes that arrive with no callback set are dropped. stopListening uses the
 * manager stored by startListening, so it must come after it.
 */
package th.in.ecoshop.ecolife.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks the LocationManager for GPS fixes and hands each one to the GPSCallback.
 */
public class GPSManager {

	private LocationManager locationManager;
	private GPSCallback gpsCallback;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (gpsCallback != null) {
				gpsCallback.onGPSUpdate(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public void startListening(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Zero time and zero distance mean every fix the provider produces is delivered, with no
		// throttling.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
	}

	public void stopListening() {
		locationManager.removeUpdates(listener);
	}

	public void setGPSCallback(GPSCallback gpsCallback) {
		this.gpsCallback = gpsCallback;
	}

}
