/*
 * Runs the billing client's callables on its executor against a billing service registered for the
 * bind intent, checking the response code each gives and the failure events the client reports.
 * The Billing helper builds a client with given feature flags, binds it and starts its connection
 * unless told not to, and records setup results, callback answers and reported failures. The first
 * test covers the connected path, also with ConnectionState.newApiEnabled set; the second covers
 * an unconnected client, flags that leave the features unsupported, and a service whose calls
 * throw.
 */
package billing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Looper
import callbacks.ReportCallback
import com.google.android.gms.internal.play_billing.zzar
import connection.ConnectionState
import io.flutter.plugins.inapppurchase.BillingResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playstore.BillingServiceStandIn
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.Callable

/** A client bound to the stand-in billing service (or left unbound), with what it reported. */
class Billing(flags: Long, connect: Boolean = true) {
    val heard = mutableListOf<String>()
    val failures = mutableListOf<String>()
    /**
     * A CountryCode value is shown as country=<code>; any other value, null included, as its text.
     */
    val callback = BillingResultCallback { result, value ->
        heard.add("${result.responseCode} ${(value as? CountryCode)?.let { "country=" + it.countryCode } ?: value}")
    }
    /**
     * The report callback keeps only each event's text, in the order the client reports them.
     */
    val client = BillingClient(RuntimeEnvironment.getApplication(), flags, null, ReportCallback { event, _ -> failures.add(event) })
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
        // The service is registered for the client's bind intent and package before
        // startConnection, so the bind resolves to it.
        val intent = Intent(BillingClient.BIND_ACTION).setPackage(BillingClient.PLAY_STORE_PACKAGE)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(BillingClient.PLAY_STORE_PACKAGE, "InAppBillingService"), BillingServiceStandIn(),
        )
        if (connect) {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {}
                override fun onBillingSetupFinished(result: BillingResult) { heard.add("setup ${result.responseCode}") }
            })
            // Idling the main looper delivers the connection and the setup result, recorded as
            // setup 0 in the first test.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Blocks until the callable has run on the client's executor and returns its result.
     */
    fun run(callable: Callable<*>): Any? = client.executor.submit(callable).get()

    /**
     * Only the RESPONSE_CODE of the returned Bundle is kept: 3 when connected with the flags used
     * here, -1 offline.
     */
    fun buyIntentCode() = (run(BuyIntentCallable(client, 17, "premium", "inapp", BillingFlowParams(), Bundle())) as Bundle).getInt("RESPONSE_CODE")

    /** Billing config, token, availability, then both dialogs: what the callback heard. */
    fun each(): List<String> {
        heard.clear()
        // Each mode adds one answer, so a run of each gives five entries: three service calls,
        // then the two dialogs.
        for (mode in 0..2) run(BillingServiceCallable(client, callback, mode))
        run(DialogCallable(client, callback, activity, DialogResultListener(null, callback), 0))
        run(DialogCallable(client, Bundle(), activity, ServiceDialogListener(null, callback), 1))
        return heard.toList()
    }
}

@RunWith(RobolectricTestRunner::class)
class BillingJobTest {
    @Test
    fun callablesRunAgainstTheServiceThroughTheClientUnpaid() {
        val billing = Billing(BillingClient.FLAG_BILLING_CONFIG or BillingClient.FLAG_ALTERNATIVE_BILLING_ONLY)
        assertEquals(listOf("setup 0"), billing.heard)
        assertTrue(billing.client.isInState(ConnectionState.CONNECTED))
        // The connected service answers 3 for the buy intent with these flags.
        assertEquals(3, billing.buyIntentCode())
        val heard = billing.each()
        assertEquals("0 country=" + Locale.getDefault().country, heard[0])
        // The token must be 36 characters of hex digits and dashes, the length and shape of a
        // UUID's text.
        assertTrue(heard[1], heard[1].matches(Regex("0 [0-9a-f-]{36}")))
        assertEquals(listOf("0 null", "3 null", "3 null"), heard.drop(2))
        assertEquals(emptyList<String>(), billing.failures)
        // newApiEnabled is shared static state, so finally resets it even if the check fails.
        ConnectionState.newApiEnabled = true
        try {
            val newApi = Billing(BillingClient.FLAG_BILLING_CONFIG or BillingClient.FLAG_NEW_API)
            assertEquals("0 country=" + Locale.getDefault().country, newApi.each()[0])
        } finally {
            ConnectionState.newApiEnabled = false
        }
    }

    @Test
    fun disconnectedUnsupportedAndFailingCallsGiveTheirCodes() {
        val all = BillingClient.FLAG_BILLING_CONFIG or BillingClient.FLAG_ALTERNATIVE_BILLING_ONLY
        val offline = Billing(all, connect = false)
        // Unconnected, the buy intent answers -1 too.
        assertEquals(-1, offline.buyIntentCode())
        // The service dialog's code goes to the client's listener, not to the callback.
        assertEquals(List(4) { "-1 null" }, offline.each())
        // Only the buy intent's report carries a request number; the mode calls report
        // SERVICE_CONNECTION_NOT_READY and the dialogs SERVICE_RESET_TO_NULL.
        assertEquals(
            listOf("request 13: SERVICE_CONNECTION_NOT_READY", "SERVICE_CONNECTION_NOT_READY", "SERVICE_CONNECTION_NOT_READY", "SERVICE_RESET_TO_NULL", "SERVICE_RESET_TO_NULL"),
            offline.failures,
        )

        val unsupported = Billing(0)
        // With no flags the three mode calls answer -2 while the dialogs still answer 3, and three
        // failures are reported.
        assertEquals(listOf("-2 null", "-2 null", "-2 null", "3 null", "3 null"), unsupported.each())
        assertEquals(listOf("request 13: GET_BILLING_CONFIG_NOT_SUPPORTED", "ALTERNATIVE_BILLING_ONLY_NOT_SUPPORTED", "ALTERNATIVE_BILLING_ONLY_NOT_SUPPORTED"), unsupported.failures)

        // A dead binder gives -1 and any other failure 6, each with its call's reason.
        for ((failure, code) in listOf(DeadObjectException() to -1, IllegalStateException("boom") to 6)) {
            val broken = Billing(all)
            // Every proxy method throws the given failure, so each call maps it to a single code.
            broken.client.service = Proxy.newProxyInstance(zzar::class.java.classLoader, arrayOf(zzar::class.java)) { _, _, _ -> throw failure } as zzar
            assertEquals(code, broken.buyIntentCode())
            assertEquals(List(4) { "$code null" }, broken.each())
            val reasons = listOf("GET_BILLING_CONFIG_", "CREATE_ALTERNATIVE_BILLING_ONLY_TOKEN_", "IS_ALTERNATIVE_BILLING_ONLY_AVAILABLE_", "SHOW_ALTERNATIVE_BILLING_ONLY_DIALOG_", "")
            // Five reports, each a reason prefix, one of them empty, before SERVICE_CALL_EXCEPTION
            // and the exception's description in parentheses.
            assertEquals(reasons.map { "${it}SERVICE_CALL_EXCEPTION (${ExceptionUtil.describe(failure)})" }, broken.failures)
        }
    }
}
