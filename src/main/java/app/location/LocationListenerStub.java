/*
 * Binder-side base for LocationListener. Incoming transaction code 1 carries a Location, which is
 * read from the parcel and passed to onLocationChanged. asInterface turns any binder into a
 * LocationListener.
 */
package app.location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.internal.BinderStub;
import app.internal.ParcelHelper;

public abstract class LocationListenerStub extends BinderStub implements LocationListener {
    public static LocationListener asInterface(IBinder binder) {
        // A binder in the same process answers with its own LocationListener, which is used
        // directly; otherwise calls go through a LocationListenerProxy.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        if (localInterface instanceof LocationListener) {
            return (LocationListener) localInterface;
        }
        return new LocationListenerProxy(binder);
    }

    @Override // app.internal.BinderStub
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any other code returns false and is left unhandled.
        if (code != 1) {
            return false;
        }
        onLocationChanged((Location) ParcelHelper.readTypedObject(data, Location.CREATOR));
        return true;
    }

    protected LocationListenerStub() {
        super(null);
    }
}
