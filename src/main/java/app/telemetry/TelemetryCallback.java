package app.telemetry;

import calls.ClientCall;

import internal.ServiceClient;
import internal.TelemetryRecord;

import tasks.TaskSource;

public final class TelemetryCallback implements ClientCall {
    public final TelemetryRecord data;

    public TelemetryCallback(TelemetryRecord data) {
        this.data = data;
    }

    // Runs on the connected client: hands the data to the service, then completes the task.
    @Override
    public final void accept(Object arg0, Object arg1) {
        TelemetryRecord data = this.data;
        // The casts assume the caller passes the connected service client first and the task
        // source second; swapping them throws ClassCastException.
        ServiceClient client = (TelemetryServiceClient) arg0;
        TaskSource taskSource = (TaskSource) arg1;
        int flags = TelemetryClient.NO_FLAGS;
        ((TelemetryService) client.getService()).logData(data);
        // The task completes only after logData returns, so a throw from logData leaves it unset
        // here.
        taskSource.setResult(null);
    }
}
