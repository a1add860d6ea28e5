/*
 * Factory for this API's client: each buildClient call returns a new LocationClient bound to the
 * given context, looper, config and callbacks, with the name "locationServices".
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import app.api.ApiDefinition;
import app.callbacks.ConnectionCallbacks;
import app.callbacks.ConnectionFailedListener;
import app.clientconfig.ClientConfig;
import app.internal.LocationClient;

final class LocationClientFactory extends ApiDefinition.ClientBuilder {
    @Override // app.api.ApiDefinition.ClientBuilder
    public final ApiDefinition.Client buildClient(Context context, Looper looper, ClientConfig clientConfig, Object options, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        return new LocationClient(context, looper, clientConfig, connectionCallbacks, failedListener, "locationServices");
    }
}
