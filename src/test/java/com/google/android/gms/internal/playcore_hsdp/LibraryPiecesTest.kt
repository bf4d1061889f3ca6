/*
 * Checks two library pieces without a running app. The first is the memoizing zzi wrapped around a
 * zzg delegate, which must call the delegate once and change its toString after the first call.
 * The second is AnalyticsDeferredProxyAdapter, whose handle, logEvent and
 * registerBreadcrumbHandler calls must each land in the matching field of the
 * AnalyticsDeferredProxy it wraps.
 */
package com.google.android.gms.internal.playcore_hsdp

import android.os.Bundle
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.AnalyticsDeferredProxyAdapter
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler
import com.google.firebase.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun memoRunsItsDelegateOnceAndCrashlyticsAdapterForwards() {
        // Counts delegate calls and puts the count into the value, so a second call would show as
        // "value 2".
        var runs = 0
        val memo = zzi(object : zzg {
            override fun zza(): Any = "value ${++runs}"
            override fun toString() = "delegate"
        })
        // Before any call, the text names the delegate through its toString.
        assertEquals("Suppliers.memoize(delegate)", memo.toString())
        assertEquals(listOf("value 1", "value 1"), listOf(memo.zza(), memo.zza()))
        // After the first call, the text names the cached result instead of the delegate.
        assertEquals("Suppliers.memoize(<supplier that returned value 1>)", memo.toString())

        val proxy = AnalyticsDeferredProxy()
        val adapter = AnalyticsDeferredProxyAdapter(proxy)
        val provider = Provider { "analytics" }
        val handler = object : BreadcrumbHandler {}
        adapter.handle(provider)
        adapter.logEvent("clx", Bundle().apply { putString("name", "crash") })
        adapter.registerBreadcrumbHandler(handler)
        // assertSame: the provider object itself is kept, not a copy or a wrapper.
        assertSame(provider, proxy.analytics)
        assertEquals(1, proxy.events.size)
        assertEquals(listOf(handler), proxy.breadcrumbHandlers)
    }
}
