/*
 * Implementers get the row's view and key to act on; onHidden carries no data.
 */
package events;

import android.view.View;

/**
 * Told when an event row has loaded (with the row's view and the event's key) or is hidden.
 */
public interface EventActionListener {
    void onActionClick(View view, String key);

    void onHidden();
}
