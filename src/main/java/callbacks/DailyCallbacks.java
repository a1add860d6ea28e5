/*
 * Combines the result and event-action callbacks and adds showProgress for work under way.
 */
package callbacks;

import app.callback.ResultListener;
import events.EventActionListener;

/**
 * What the day page's event rows call back: a link to open (onSuccess), a row loaded or hidden.
 */
public interface DailyCallbacks extends ResultListener, EventActionListener {
    void showProgress();
}
