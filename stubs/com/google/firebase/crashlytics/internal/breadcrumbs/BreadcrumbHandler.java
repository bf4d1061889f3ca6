// Stand-in for Crashlytics' breadcrumb handler type (firebase-crashlytics is not served).
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
}
