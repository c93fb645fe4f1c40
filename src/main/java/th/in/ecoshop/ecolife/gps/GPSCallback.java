/*
 * Callback contract through which a location source hands each new Location to its listener.
 */
package th.in.ecoshop.ecolife.gps;

import android.location.Location;

public interface GPSCallback {

    void onGPSUpdate(Location location);

}
