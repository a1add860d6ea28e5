/*
 * Callback interface through which a binder-connected listener receives a new Location.
 */
package app.location;

import android.location.Location;
import android.os.IInterface;

public interface LocationListener extends IInterface {
    void onLocationChanged(Location location);
}
