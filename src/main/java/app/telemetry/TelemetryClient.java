/*
 * Sends telemetry records to a remote service: sendData wraps each record in a TelemetryCallback,
 * packs it into a task call and hands it to the inherited execute, whose returned task completes
 * once the callback has logged the record on the connected client.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import api.ApiClient;
import api.ApiDescriptor;

import features.ApiFeatures;

import internal.TelemetryRecord;
import internal.TelemetrySender;
import internal.TelemetrySettings;

import tasks.PendingTask;

public final class TelemetryClient extends ApiClient<TelemetrySettings> implements TelemetrySender {

    public static final int NO_FLAGS = 0;

    private static final ApiDescriptor.ClientKey<TelemetryServiceClient> CLIENT_KEY =
            new ApiDescriptor.ClientKey<TelemetryServiceClient>();

    private static final ApiDescriptor.ClientFactory<TelemetryServiceClient, TelemetrySettings> CLIENT_BUILDER =
            new TelemetryClientBuilder();

    private static final ApiDescriptor<TelemetrySettings> API =
            new ApiDescriptor<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

    public TelemetryClient(Context context, TelemetrySettings components) {
        super(context, API, components, ApiClient.Settings.DEFAULT);
    }

    @Override
    public final PendingTask<Void> sendData(TelemetryRecord data) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(ApiFeatures.REQUIRED);
        // Missing features are not resolved automatically, so the call depends on the features in
        // ApiFeatures.REQUIRED already being present.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(data));
        return execute(builder.build());
    }
}
