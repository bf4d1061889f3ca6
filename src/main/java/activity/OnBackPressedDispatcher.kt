/*
 * Sends back presses and back gestures to the newest enabled callback in onBackPressedCallbacks,
 * or, with none, to the fallback. inProgressCallback is the callback of the gesture in progress.
 * From API 33 the dispatcher registers one platform OnBackInvokedCallback with the window while
 * any callback is enabled; from API 34 it is an animation callback whose steps go to
 * BackProgressLambda, BackPressedInvoker and BackCallbackLambda.
 */
package activity

import android.os.Build
import android.window.BackEvent
import android.window.OnBackAnimationCallback
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi

class OnBackPressedDispatcher(private val fallbackOnBackPressed: Runnable?) {
    val onBackPressedCallbacks = ArrayList<OnBackPressedCallback>()
    var inProgressCallback: OnBackPressedCallback? = null
    private var invoker: OnBackInvokedDispatcher? = null
    private var invokedCallback: OnBackInvokedCallback? = null
    private var registered = false

    fun addCallback(callback: OnBackPressedCallback) {
        onBackPressedCallbacks.add(callback)
        callback.addCancellable(BackCancellable(this, callback))
        updateEnabledCallbacks()
        callback.enabledChangedCallback = BackCallbackLambda(this, 0)
    }

    private fun newestEnabled() = onBackPressedCallbacks.lastOrNull(OnBackPressedCallback::isEnabled)

    /** The gesture in progress is cancelled. */
    fun onBackCancelled() {
        val callback = inProgressCallback ?: newestEnabled()
        inProgressCallback = null
        callback?.handleOnBackCancelled()
    }

    /** Registers the platform callback while any callback is enabled, and unregisters it after. */
    fun updateEnabledCallbacks() {
        val dispatcher = invoker ?: return
        val enabled = onBackPressedCallbacks.any(OnBackPressedCallback::isEnabled)
        val callback = invokedCallback ?: platformCallback().also { invokedCallback = it }
        if (enabled && !registered) {
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
        } else if (!enabled && registered) {
            dispatcher.unregisterOnBackInvokedCallback(callback)
        }
        registered = enabled
    }

    /** A back press or a finished gesture. */
    fun onBackPressed() {
        val callback = inProgressCallback ?: newestEnabled()
        inProgressCallback = null
        if (callback != null) callback.handleOnBackPressed() else fallbackOnBackPressed?.run()
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun setOnBackInvokedDispatcher(invoker: OnBackInvokedDispatcher) {
        this.invoker = invoker
        updateEnabledCallbacks()
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun platformCallback(): OnBackInvokedCallback {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return OnBackInvokedCallback { BackPressedInvoker(this, 0)() }
        return object : OnBackAnimationCallback {
            override fun onBackStarted(backEvent: BackEvent) = BackProgressLambda(this@OnBackPressedDispatcher, 0)(BackEventCompat(backEvent))

            override fun onBackProgressed(backEvent: BackEvent) = BackProgressLambda(this@OnBackPressedDispatcher, 1)(BackEventCompat(backEvent))

            override fun onBackInvoked() = BackPressedInvoker(this@OnBackPressedDispatcher, 0)()

            override fun onBackCancelled() = BackCallbackLambda(this@OnBackPressedDispatcher, 1)()
        }
    }
}
