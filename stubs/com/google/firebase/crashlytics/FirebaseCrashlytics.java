// Stand-in for Firebase Crashlytics, which is not served here. Recorded exceptions are kept in memory
// where a test can read them.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<Throwable> recorded = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        recorded.add(throwable);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recorded);
    }
}
