/*
 * Adapts an AnalyticsDeferredProxy to three Crashlytics interfaces. Arrival of the deferred
 * analytics provider, event logging and breadcrumb-handler registration each forward to the
 * matching static method onAnalyticsProvided, logEvent or registerBreadcrumbHandler. Each call
 * passes the stored proxy as the first argument and the caller's arguments unchanged.
 */
package com.google.firebase.crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class AnalyticsDeferredProxyAdapter implements BreadcrumbSource, AnalyticsEventLogger, Deferred.DeferredHandler {

    public final AnalyticsDeferredProxy proxy;

    public AnalyticsDeferredProxyAdapter(AnalyticsDeferredProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void handle(final Provider analyticsConnectorProvider) {
        AnalyticsDeferredProxy.onAnalyticsProvided(proxy, analyticsConnectorProvider);
    }

    @Override
    public void logEvent(String origin, Bundle params) {
        AnalyticsDeferredProxy.logEvent(proxy, origin, params);
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        AnalyticsDeferredProxy.registerBreadcrumbHandler(proxy, handler);
    }
}
