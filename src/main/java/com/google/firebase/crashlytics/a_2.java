/*
 * Adapts an AnalyticsDeferredProxy to three Crashlytics interfaces. Arrival of the deferred
 * analytics provider, event logging and breadcrumb-handler registration each forward to the
 * matching static method a, b or c. Each call passes the stored proxy k as the first argument and
 * the caller's arguments unchanged.
 */
package com.google.firebase.crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class a_2 implements BreadcrumbSource, AnalyticsEventLogger, Deferred.DeferredHandler {

    public final AnalyticsDeferredProxy k;

    public a_2(AnalyticsDeferredProxy proxy) {
        this.k = proxy;
    }

    @Override
    public void handle(final Provider analyticsConnectorProvider) {
        AnalyticsDeferredProxy.a(k, analyticsConnectorProvider);
    }

    @Override
    public void logEvent(String origin, Bundle params) {
        AnalyticsDeferredProxy.b(k, origin, params);
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        AnalyticsDeferredProxy.c(k, handler);
    }
}
