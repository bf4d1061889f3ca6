// Stand-in for Crashlytics' event logger type (firebase-crashlytics is not served).
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String origin, Bundle params);
}
