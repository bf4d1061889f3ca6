/*
 * Removes a callback from the dispatcher's onBackPressedCallbacks. If it is the gesture's
 * inProgressCallback, the callback is told of the cancellation and inProgressCallback is cleared.
 * The cancellable then detaches itself and fires and clears the callback's enabled-changed hook.
 */
package activity

class BackCancellable(val dispatcher: OnBackPressedDispatcher, val callback: OnBackPressedCallback) : Cancellable {

    override fun cancel() {
        dispatcher.onBackPressedCallbacks.remove(callback)
        if (dispatcher.inProgressCallback == callback) {
            callback.handleOnBackCancelled()
            dispatcher.inProgressCallback = null
        }
        callback.removeCancellable(this)
        val enabledChangedCallback = callback.enabledChangedCallback
        if (enabledChangedCallback != null) {
            enabledChangedCallback.invoke()
        }
        callback.enabledChangedCallback = null
    }
}
