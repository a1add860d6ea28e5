/*
 * onFailed carries no reason, so callers learn only that nothing is shown.
 */
package events;

import eventdata.EventInfo;

/**
 * Receives an event row's data, or onFailed when there is none to show.
 */
public interface EventLoadListener {
    void onLoaded(EventInfo info);

    void onFailed();
}
