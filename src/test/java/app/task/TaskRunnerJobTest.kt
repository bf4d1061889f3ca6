/*
 * Runs each kind of TaskRunner once under Robolectric and collects what each hands on in a Heard
 * list, so one ordered assertion covers futures and callbacks, work items, constraint proxies,
 * bound services and billing. Each TaskRunner gets three collaborators and an integer code, and
 * the types of the collaborators change with the code. The first test takes the successful paths;
 * the second takes the error paths: a failing source and future, a job that throws, unbound and
 * dead services, an unconnected billing client and a billing service whose calls throw.
 */
package app.task

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemalarm.ConstraintProxy
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import androidx.work.ListenableWorker
import billing.Billing
import billing.BillingClient
import billing.BillingTasks
import billing.QueryRequest
import com.google.android.gms.internal.play_billing.zzar
import constraints.ConstraintWatcher
import futures.ResultFuture
import io.flutter.plugins.inapppurchase.BillingResultCallback
import io.flutter.plugins.inapppurchase.QueryPurchasesListener
import io.flutter.plugins.inapppurchase.ConsumeListener
import ipc.PrewarmService
import ipc.SessionService
import model.WorkItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import playcore.FeatureSpec
import playcore.PrewarmClient
import playcore.PrewarmListener
import playcore.SessionCallback
import playcore.SessionClient
import playstore.BoundServiceStandIn
import purchases.ConsumeRequest
import java.lang.reflect.Proxy
import work.WorkController
import work.Worker
import work.WorkerWrapper

/** What the TaskRunners of one run handed on, in order. */
class Heard : ArrayList<String>() {
    /**
     * Writes the label, then the bundle's entries sorted by key as key=value, so the text does not
     * depend on the bundle's key order; a bundle holding started=[id] gives session answer
     * [started=[id]].
     */
    fun answer(label: String, bundle: Bundle) = add("$label " + bundle.keySet().sorted().map { "$it=${bundle.get(it)}" })

    /**
     * Billing answers are kept as the response code and the value, such as 0 [] for the purchase
     * query or 8 token-1 for a consume.
     */
    val billing = BillingResultCallback { result, value -> add("${result.responseCode} $value") }

    /** Binds a stand-in service for the action and returns it once the connector holds it. */
    fun bind(descriptor: String, action: String, connect: () -> Boolean): BoundServiceStandIn {
        // Registers the service for an intent with the given action and this app's package, so the
        // client's bind resolves to it; idling the main looper after connect delivers the
        // connection before the service is returned.
        val app = RuntimeEnvironment.getApplication()
        val service = BoundServiceStandIn(descriptor)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setPackage(app.packageName), ComponentName(app, descriptor), service,
        )
        connect()
        shadowOf(Looper.getMainLooper()).idle()
        return service
    }
}

/**
 * Runs every message queued on the main looper, which is where Handler-posted results arrive.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

@RunWith(RobolectricTestRunner::class)
class TaskRunnerJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = Handler(Looper.getMainLooper())

    @Test
    fun eachGroupRunsToItsResult() {
        val heard = Heard()
        // Futures and callbacks: a result posted to a Handler; a worker started, its result kept
        // and its end heard by the listener registered for its id.
        TaskRunner(main, ResultSource { 42 }, ResultCallback { heard.add("result $it") }, 0).run()
        // The result callback is posted to the main handler, so the looper is idled here and
        // result 42 comes first in heard.
        idleMain()
        // Runnable::run as the executor runs the job on the calling thread, so startWork's future
        // is already complete when it returns.
        val wrapper = WorkerWrapper(WorkItem("w1", 0), Worker({ "done" }, Runnable::run))
        val controller = WorkController()
        // Registers the observer for w1 with the controller; it hears w1's end only when the code
        // 1 step below reports through the controller.
        TaskRunner(Observer<Boolean> { heard.add("w1 reschedule $it") }, controller, "w1", 6).run()
        val outer = ResultFuture()
        TaskRunner(wrapper, ResultFuture().apply { complete(null) }, outer, 2).run()
        // The code 2 step completes outer with the future the worker's start gave, kept in
        // wrapper.started, so both are the same object.
        assertSame(wrapper.started, outer.get())
        // The code 3 step reads started and keeps its result, success because the job returned
        // normally.
        TaskRunner(wrapper, wrapper.started, "w1", 3).run()
        assertEquals(ListenableWorker.Result.success(), wrapper.result)
        // done holds false because a success result is not a Retry, and the controller passes that
        // to w1's observer as w1 reschedule false.
        TaskRunner(wrapper.done, controller, "w1", 1).run()

        // Constraints: the update receiver switches the proxies; a constrained item is tracked.
        app.sendBroadcast(Intent(app, ConstraintProxyUpdateReceiver::class.java)
            .putExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", true).putExtra("KEY_NETWORK_STATE_PROXY_ENABLED", true))
        idleMain()
        val states = listOf(ConstraintProxy.BatteryNotLowProxy::class.java, ConstraintProxy.NetworkStateProxy::class.java, ConstraintProxy.StorageNotLowProxy::class.java)
            .map { ComponentName(app, it) }
        // The component setting may change only after the broadcast is handled, so this polls up
        // to 250 times 20 ms apart, about 5 seconds, while the network proxy still has the default
        // setting 0.
        for (i in 0 until 250) if (app.packageManager.getComponentEnabledSetting(states[1]) == 0) Thread.sleep(20)
        // 1 is the enabled setting and 2 the disabled one: the battery and network proxies follow
        // the extras, and the storage proxy, given no extra, ends disabled, giving proxies [1, 1,
        // 2].
        heard.add("proxies " + states.map { app.packageManager.getComponentEnabledSetting(it) })
        val database = WorkDatabase(app).apply { workSpecDao().insert(WorkItem("c1", 1)); workSpecDao().insert(WorkItem("free", 0)) }
        val watcher = ConstraintWatcher(Observer { heard.add("tracked $it") })
        // Of the three ids only c1 reaches the watcher's observer; free and the id with no row add
        // nothing.
        for (id in listOf("c1", "free", "missing")) TaskRunner(watcher, database, id, 5).run()

        // Bound services: a session start and a prewarm reach the stand-ins, which answer.
        val sessions = SessionClient(app)
        // bind returns only after connect has bound the service, so the session step below finds
        // the client connected.
        val session = heard.bind(SessionService.DESCRIPTOR, SessionService.BIND_ACTION, sessions.connector::connect)
        TaskRunner(SessionCallback { heard.answer("session answer", it) }, sessions, Bundle().apply { putString("id", "s1") }, 7).run()
        val prewarms = PrewarmClient(app)
        val prewarm = heard.bind(PrewarmService.DESCRIPTOR, PrewarmService.BIND_ACTION, prewarms.connector::connect)
        // The feature's three fields show up as player:tv:3 in both the answer and the service's
        // record of the call.
        val features = arrayListOf(FeatureSpec("player", "tv", 3, Bundle()))
        TaskRunner(PrewarmListener { heard.answer("prewarm answer", it) }, prewarms, features, 8).run()
        // Each service's calls text, as the assertion shows, holds a count, the method and its
        // arguments; the prewarm call also carries this app's package name.
        heard.add("stand-ins ${session.calls} ${prewarm.calls}")

        // Billing: a purchase query, a consume through to its completion, and a timeout.
        val billing = Billing(BillingClient.FLAG_BILLING_CONFIG)
        val tasks = BillingTasks(billing.client, main)
        TaskRunner(QueryPurchasesListener(heard.billing), tasks, QueryRequest("inapp"), 10).run()
        // The consume step is submitted to the client's executor and waited on, then the main
        // looper is idled so the callback posted there runs and adds 8 token-1.
        billing.client.executor.submit(TaskRunner(ConsumeListener(heard.billing), tasks, ConsumeRequest("token-1"), 12)).get()
        idleMain()
        // This code 9 step takes the request first and the listener last; it ends in the timeout,
        // adding -3 token-2 and the client's report for request 4.
        TaskRunner(ConsumeRequest("token-2"), billing.client, ConsumeListener(heard.billing), 9).run()

        assertEquals(
            listOf(
                "result 42", "w1 reschedule false", "proxies [1, 1, 2]", "tracked [WorkItem(c1)]",
                "session answer [started=[id]]", "prewarm answer [prewarmed=[player:tv:3]]",
                "stand-ins [1 startSession [id]] [1 prewarm ${app.packageName} [player:tv:3]]",
                "0 []", "8 token-1", "-3 token-2",
            ),
            heard,
        )
        // Only the timeout is reported; the query and the first consume add no failure.
        assertEquals(listOf("request 4: EXECUTE_ASYNC_TIMEOUT"), billing.failures)
    }

    @Test
    fun failedStepsAndDeadBindersTakeTheErrorPaths() {
        val heard = Heard()
        // A failing source still calls back, with null; a failed future reports true; a failed
        // step fails the outer future; a job that throws gives a failure; a null result is logged
        // and the wrapper still finishes.
        TaskRunner(main, ResultSource { error("no") }, ResultCallback { heard.add("result $it") }, 0).run()
        // The callback is still posted to the main handler, now with null, so the looper is idled
        // before going on.
        idleMain()
        val failed = ResultFuture().apply { fail(IllegalStateException("lost")) }
        // A failed future is reported to the listener as needsReschedule true for id w0.
        TaskRunner(failed, work.ResultListener { id, again -> heard.add("$id reschedule $again") }, "w0", 1).run()
        val wrapper = WorkerWrapper(WorkItem("w1", 0), Worker({ error("job") }, Runnable::run))
        val outer = ResultFuture()
        // With the started future failed, the step completes outer exceptionally instead of
        // handing it a future.
        TaskRunner(wrapper, failed, outer, 2).run()
        heard.add("outer failed ${outer.isCompletedExceptionally}")
        // The job throws, so startWork's future holds a failure result, which the step keeps in
        // wrapper.result.
        TaskRunner(wrapper, wrapper.worker.startWork(), "w1", 3).run()
        val empty = WorkerWrapper(WorkItem("w2", 0), wrapper.worker)
        // A future completed with null leaves empty.result null, yet the expected text shows done
        // already complete.
        TaskRunner(empty, ResultFuture().apply { complete(null) }, "w2", 3).run()
        heard.add("results ${wrapper.result} ${empty.result} ${empty.done.isDone}")

        // An unbound service gets nothing; a dead one is logged.
        val sessions = SessionClient(app)
        // The session client has not been bound yet, so the callback is not called and nothing is
        // added.
        TaskRunner(SessionCallback { heard.add("session answer") }, sessions, Bundle(), 7).run()
        // Marking the bound service dead makes the session call fail; the client logs that under
        // HpoaClientImpl instead of answering.
        heard.bind(SessionService.DESCRIPTOR, SessionService.BIND_ACTION, sessions.connector::connect).dead = true
        TaskRunner(SessionCallback { heard.add("session answer") }, sessions, Bundle(), 7).run()
        val prewarms = PrewarmClient(app)
        heard.bind(PrewarmService.DESCRIPTOR, PrewarmService.BIND_ACTION, prewarms.connector::connect).dead = true
        TaskRunner(PrewarmListener { heard.add("prewarm answer") }, prewarms, arrayListOf<FeatureSpec>(), 8).run()
        // Each client's log messages are added by tag, so the assertion also checks what each
        // failure logged.
        for (tag in listOf("HpoaClientImpl", "HsdpClientImpl")) heard.add("$tag: " + ShadowLog.getLogsForTag(tag).map { it.msg })

        // Billing: a client that is not connected, and a service that fails.
        val offline = Billing(BillingClient.FLAG_BILLING_CONFIG, connect = false)
        val offlineTasks = BillingTasks(offline.client, main)
        TaskRunner(QueryPurchasesListener(heard.billing), offlineTasks, QueryRequest("inapp"), 10).run()
        TaskRunner(ConsumeListener(heard.billing), offlineTasks, ConsumeRequest("t1"), 12).run()
        idleMain()
        val broken = Billing(BillingClient.FLAG_BILLING_CONFIG)
        // Every method of this proxy throws DeadObjectException, so the consume answers -1 t2 and
        // reports SERVICE_CALL_EXCEPTION for request 4.
        broken.client.service = Proxy.newProxyInstance(zzar::class.java.classLoader, arrayOf(zzar::class.java)) { _, _, _ -> throw DeadObjectException() } as zzar
        TaskRunner(ConsumeListener(heard.billing), BillingTasks(broken.client, main), ConsumeRequest("t2"), 12).run()
        idleMain()

        assertEquals(
            listOf(
                "result null", "w0 reschedule true", "outer failed true", "results Failure {mOutputData=Data {}} null true",
                "HpoaClientImpl: [Failed to call hpoaService.startSession]", "HsdpClientImpl: [hsdpService is dead]",
                "-1 []", "-1 t1", "-1 t2",
            ),
            heard,
        )
        assertEquals(listOf("request 9: SERVICE_CONNECTION_NOT_READY", "request 4: SERVICE_CONNECTION_NOT_READY"), offline.failures)
        assertEquals(listOf("request 4: SERVICE_CALL_EXCEPTION"), broken.failures)
    }
}
