/*
 * Starts the app in its host: MainActivity under Robolectric with the stand-in Flutter engine. The
 * stand-in Dart side makes a few channel calls, then everything the channels carried is printed.
 */
package run

import activity.BackEventCompat
import activity.OnBackPressedCallback
import android.os.Looper
import android.window.BackEvent
import android.window.OnBackAnimationCallback
import app.export.EditionChannelHandler
import app.export.MultiTrackExtractorShadow
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.work.impl.background.systemalarm.ConstraintProxy
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import app.export.clip
import app.task.Heard
import app.task.ResultCallback
import app.task.ResultSource
import app.task.TaskRunner
import app.task.idleMain
import billing.BillingTasks
import ipc.SessionService
import org.robolectric.shadows.ShadowLog
import playcore.SessionCallback
import playcore.SessionClient
import purchases.ConsumeRequest
import io.flutter.plugins.inapppurchase.ConsumeListener
import billing.Billing
import billing.BillingClient
import com.example.tv_king.MainActivity
import com.example.tv_king.gallery.FakeMediaStore
import com.renrelix.native_video_player.handSurface
import com.renrelix.native_video_player.heard
import com.renrelix.native_video_player.installVp8Decoder
import com.renrelix.native_video_player.pump
import com.renrelix.native_video_player.webmClip
import keystore.AndroidKeyStoreStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MultiTrackExtractorShadow::class])
class AppRun {
    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        // FakeMediaStore is registered under "media" so writes to MediaStore land in memory.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        // What android:enableOnBackInvokedCallback gives; Debian's framework-res predates it.
        RuntimeEnvironment.getApplication().applicationInfo.setEnableOnBackInvokedCallback(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine.dartExecutor
        // These calls are sent without waiting for replies. The two sleep-and-idle rounds that
        // follow give the settings write time to finish and deliver its reply before readSettings
        // is sent.
        dart.call("com.sevenmotion.zuno/pip", "isPipSupported", null)
        dart.call("com.sevenmotion.zuno/pip", "setAspectRatio", mapOf("num" to 4, "den" to 1))
        dart.call("com.sevenmotion.zuno/field_keys", "setActive", mapOf("active" to true))
        dart.call("zuno/playback_network", "writeSettings", mapOf("json" to """{"proxy":{"host":"proxy.example","port":8080}}"""))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        dart.call("zuno/playback_network", "readSettings", null)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Runs after the proxy settings were written, so the player starts with them stored.
        player(controller.get())
        // Edition: a video-only clip, a video + audio clip, and a call without a path.
        for (args in listOf(mapOf("path" to clip("plain", true, false)), mapOf("path" to clip("talk", true, true)), emptyMap())) {
            // All three saveGif calls are queued before anything waits on them.
            dart.call("com.sevenmotion.zuno/edition", "saveGif", args)
        }
        // Waits on an empty task on EditionChannelHandler.executor, then idles the main looper, so
        // the saves' work and their replies run before the next step.
        EditionChannelHandler.executor.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        backAndFullyDrawn(controller.get())
        billing()
        tasks()
        // The activity is destroyed before printing, so any messages sent during teardown appear
        // too.
        controller.pause().stop().destroy()
        // Printed under the traffic lock, one message per line.
        synchronized(dart.traffic) { dart.traffic.forEach(::println) }
    }

    /** A WebM clip played through the stored proxy route: first frame, pause, play, clear voice, end. */
    private fun player(activity: MainActivity) {
        val dart = activity.flutterEngine.dartExecutor
        // The decoder is registered before the view exists.
        installVp8Decoder()
        // 25 frames at 40 ms gives a one-second clip.
        val view = activity.flutterEngine.platformViewRegistry.create("native_video_player/view", activity, mapOf("url" to webmClip("run", 25)))
        // Runs the pending view work so the SurfaceView is there for handSurface.
        shadowOf(Looper.getMainLooper()).idle()
        val surface = handSurface(view.view)
        pump(dart, 10_000) { it.heard(0, "onFirstFrame") }
        // Pause, play and clear voice are sent back to back with no pumping between them.
        for ((method, args) in listOf("pause" to null, "play" to null, "setClearVoice" to mapOf("enabled" to true))) {
            dart.call("native_video_player/view_0", method, args)
        }
        pump(dart, 10_000) { it.heard(0, "onTrackClosed") }
        // The view is disposed before its surface is released.
        view.dispose()
        surface.release()
        // A second view pointing at a missing file. The wait below checks view 1 and allows 20 s
        // because the failure comes only after retries.
        activity.flutterEngine.platformViewRegistry.create("native_video_player/view", activity, mapOf("url" to "/no/such/clip.webm"))
        pump(dart, 20_000) { it.heard(1, "onError") }
    }

    /** Each billing callable through the client: bound to the stand-in service, unbound, and without features. */
    private fun billing() {
        // Both feature flags combined; the third client below gets 0, meaning no features.
        val all = BillingClient.FLAG_BILLING_CONFIG or BillingClient.FLAG_ALTERNATIVE_BILLING_ONLY
        // Three clients, each printed under its own label: connected with all features, the same
        // features with connect = false, and connected with no features.
        for ((label, billing) in listOf("connected" to Billing(all), "disconnected" to Billing(all, connect = false), "no features" to Billing(0))) {
            println("billing $label: buy intent ${billing.buyIntentCode()}")
            println("billing $label: config, token, availability, dialog, service dialog ${billing.each()}")
            println("billing $label: failures ${billing.failures}")
        }
    }

    /** One TaskRunner of each group: a callback, the proxy switch, a session start (and a dead binder), a consume and a timeout. */
    private fun tasks() {
        val app = RuntimeEnvironment.getApplication()
        // Handler for the runners that post their results to the main thread.
        val main = Handler(Looper.getMainLooper())
        val heard = Heard()
        // Runs directly on the test thread; the callback's line goes into heard.
        TaskRunner(main, ResultSource { "answer" }, ResultCallback { heard.add("callback heard $it") }, 0).run()
        // Asks the receiver to enable the network-state proxy; idleMain delivers the broadcast.
        app.sendBroadcast(Intent(app, ConstraintProxyUpdateReceiver::class.java).putExtra("KEY_NETWORK_STATE_PROXY_ENABLED", true))
        idleMain()
        val network = ComponentName(app, ConstraintProxy.NetworkStateProxy::class.java)
        // Polls for up to 250 × 20 ms = 5 s while the setting is still 0, which PackageManager
        // defines as COMPONENT_ENABLED_STATE_DEFAULT, meaning not yet changed.
        for (i in 0 until 250) if (app.packageManager.getComponentEnabledSetting(network) == 0) Thread.sleep(20)
        // Records whatever state was reached, even if the wait ran out.
        heard.add("network proxy state ${app.packageManager.getComponentEnabledSetting(network)}")
        val sessions = SessionClient(app)
        // Keeps the bound session object so its dead flag and received calls can be used
        // afterwards.
        val session = heard.bind(SessionService.DESCRIPTOR, SessionService.BIND_ACTION, sessions.connector::connect)
        TaskRunner(SessionCallback { heard.answer("session answer", it) }, sessions, Bundle().apply { putString("id", "s1") }, 7).run()
        // The next runner meets a dead binder, and the message it logs under "HpoaClientImpl" is
        // read back below.
        session.dead = true
        TaskRunner(SessionCallback { heard.answer("session answer", it) }, sessions, Bundle(), 7).run()
        heard.add("session stand-in received ${session.calls}; dead binder logged ${ShadowLog.getLogsForTag("HpoaClientImpl").map { it.msg }}")
        val billing = Billing(BillingClient.FLAG_BILLING_CONFIG)
        val tasks = BillingTasks(billing.client, main)
        // The first consume runs on the billing client's executor and is awaited; idleMain then
        // runs anything it posted to the main thread.
        billing.client.executor.submit(TaskRunner(ConsumeListener(heard.billing), tasks, ConsumeRequest("token-1"), 12)).get()
        idleMain()
        // The second consume is built with its arguments in another order and runs on the test
        // thread.
        TaskRunner(ConsumeRequest("token-2"), billing.client, ConsumeListener(heard.billing), 9).run()
        heard.forEach { println("tasks: $it") }
        println("tasks: billing failures ${billing.failures}")
    }

    /** A back press with a callback, a gesture, reportFullyDrawn, then a back press with none. */
    private fun backAndFullyDrawn(activity: MainActivity) {
        // Enabled from the start; each back event prints one line.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = println("back: callback pressed")
            override fun handleOnBackStarted(backEvent: BackEventCompat) = println("back: gesture started")
            override fun handleOnBackProgressed(backEvent: BackEventCompat) = println("back: gesture at ${backEvent.progress}")
            override fun handleOnBackCancelled() = println("back: gesture cancelled")
        }
        activity.onBackPressedDispatcher.addCallback(callback)
        // With the callback registered, the back press goes to it instead of finishing the
        // activity.
        activity.onBackPressed()
        // Takes the top callback on the window's back dispatcher, which relies on
        // enableOnBackInvokedCallback being set in run().
        val gesture = activity.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback as OnBackAnimationCallback
        // BackEvent takes touch x, touch y, progress and edge, so the second event reports
        // progress 0.5.
        gesture.onBackStarted(BackEvent(0f, 0f, 0f, BackEvent.EDGE_LEFT))
        gesture.onBackProgressed(BackEvent(5f, 0f, 0.5f, BackEvent.EDGE_LEFT))
        // The gesture is cancelled, so no back action follows.
        gesture.onBackCancelled()
        // Prints the reported state before and after an onDraw dispatch, showing whether the
        // report waits for a draw.
        activity.reportFullyDrawn()
        println("fully drawn before the draw: ${activity.fullyDrawnReporter.reportedFullyDrawn}")
        activity.window.decorView.viewTreeObserver.dispatchOnDraw()
        println("fully drawn after the draw: ${activity.fullyDrawnReporter.reportedFullyDrawn}")
        // With the callback removed, the next back press gets the default handling, and whether
        // the activity is finishing is printed.
        callback.remove()
        activity.onBackPressed()
        println("back without a callback: finishing=${activity.isFinishing}")
    }
}
