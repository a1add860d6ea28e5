/*
 * A singleton that only logs analytics events through FirebaseHelper: each method sends one fixed
 * event name, and despite their names, prepareShare and showRateDialog show nothing. Only
 * trackEvent attaches parameters.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.core.FirebaseHelper;

/**
 * Records the user's choices and actions in the app's dialogs as analytics events.
 */
public final class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void prepareShare(Activity activity) {
        FirebaseHelper.INSTANCE.logEvent(activity, "SHARE_APP", null);
    }

    public void showRateDialog(Activity activity) {
        FirebaseHelper.INSTANCE.logEvent(activity, "RATE_APP", null);
    }

    public void onDrikSelected(Context context) {
        FirebaseHelper.INSTANCE.logEvent(context, "PANJI_DRIK", null);
    }

    public void onSuryaSelected(Context context) {
        FirebaseHelper.INSTANCE.logEvent(context, "PANJI_SURYA", null);
    }

    /**
     * An event about the item of the given id.
     */
    public void trackEvent(Context context, String event, String id) {
        // The id goes under the key FirebaseHelper gives for the item name; the other methods pass
        // null params.
        Bundle params = new Bundle();
        params.putString(FirebaseHelper.INSTANCE.getItemNameParam(), id);
        FirebaseHelper.INSTANCE.logEvent(context, event, params);
    }
}
