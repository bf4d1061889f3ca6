// Stand-in for Crashlytics' analytics proxy (firebase-crashlytics is not served): it keeps the
// analytics provider once it arrives, the events logged and the breadcrumb handlers registered.
package com.google.firebase.crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsDeferredProxy {
    public Provider<?> analytics;
    public final List<String> events = new ArrayList<>();
    public final List<BreadcrumbHandler> breadcrumbHandlers = new ArrayList<>();

    static void onAnalyticsProvided(AnalyticsDeferredProxy proxy, Provider<?> provider) {
        proxy.analytics = provider;
    }

    static void logEvent(AnalyticsDeferredProxy proxy, String origin, Bundle params) {
        proxy.events.add(origin + " " + params);
    }

    static void registerBreadcrumbHandler(AnalyticsDeferredProxy proxy, BreadcrumbHandler handler) {
        proxy.breadcrumbHandlers.add(handler);
    }
}
