/*
 * Sends back presses and back gestures to the newest enabled callback in b, or, with none, to the
 * fallback. c is the callback of the gesture in progress. From API 33 the dispatcher registers one
 * platform OnBackInvokedCallback with the window while any callback is enabled; from API 34 it is
 * an animation callback whose steps go to BackProgressLambda, BackPressedInvoker and
 * BackCallbackLambda.
 */
package activity

import android.os.Build
import android.window.BackEvent
import android.window.OnBackAnimationCallback
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi

class OnBackPressedDispatcher(private val fallbackOnBackPressed: Runnable?) {
    val b = ArrayList<OnBackPressedCallback>()
    var c: OnBackPressedCallback? = null
    private var invoker: OnBackInvokedDispatcher? = null
    private var invokedCallback: OnBackInvokedCallback? = null
    private var registered = false

    fun addCallback(callback: OnBackPressedCallback) {
        b.add(callback)
        callback.addCancellable(BackCancellable(this, callback))
        c()
        callback.enabledChangedCallback = BackCallbackLambda(this, 0)
    }

    private fun newestEnabled() = b.lastOrNull(OnBackPressedCallback::isEnabled)

    /** The gesture in progress is cancelled. */
    fun b() {
        val callback = c ?: newestEnabled()
        c = null
        callback?.handleOnBackCancelled()
    }

    /** Registers the platform callback while any callback is enabled, and unregisters it after. */
    fun c() {
        val dispatcher = invoker ?: return
        val enabled = b.any(OnBackPressedCallback::isEnabled)
        val callback = invokedCallback ?: platformCallback().also { invokedCallback = it }
        if (enabled && !registered) {
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
        } else if (!enabled && registered) {
            dispatcher.unregisterOnBackInvokedCallback(callback)
        }
        registered = enabled
    }

    /** A back press or a finished gesture. */
    fun e() {
        val callback = c ?: newestEnabled()
        c = null
        if (callback != null) callback.handleOnBackPressed() else fallbackOnBackPressed?.run()
    }

    @RequiresApi(33)
    fun setOnBackInvokedDispatcher(invoker: OnBackInvokedDispatcher) {
        this.invoker = invoker
        c()
    }

    @RequiresApi(33)
    private fun platformCallback(): OnBackInvokedCallback {
        if (Build.VERSION.SDK_INT < 34) return OnBackInvokedCallback { BackPressedInvoker(this, 0)() }
        return object : OnBackAnimationCallback {
            override fun onBackStarted(backEvent: BackEvent) = BackProgressLambda(this@OnBackPressedDispatcher, 0)(BackEventCompat(backEvent))

            override fun onBackProgressed(backEvent: BackEvent) = BackProgressLambda(this@OnBackPressedDispatcher, 1)(BackEventCompat(backEvent))

            override fun onBackInvoked() = BackPressedInvoker(this@OnBackPressedDispatcher, 0)()

            override fun onBackCancelled() = BackCallbackLambda(this@OnBackPressedDispatcher, 1)()
        }
    }
}
