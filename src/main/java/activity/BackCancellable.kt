/*
 * Removes a callback from the dispatcher's list b. If it is the gesture callback c, the callback
 * is told of the cancellation and c is cleared. The cancellable then detaches itself and fires and
 * clears the callback's enabled-changed hook.
 */
package activity

class BackCancellable(val dispatcher: OnBackPressedDispatcher, val callback: OnBackPressedCallback) : Cancellable {

    override fun cancel() {
        dispatcher.b.remove(callback)
        if (dispatcher.c == callback) {
            callback.handleOnBackCancelled()
            dispatcher.c = null
        }
        callback.removeCancellable(this)
        val enabledChangedCallback = callback.enabledChangedCallback
        if (enabledChangedCallback != null) {
            enabledChangedCallback.invoke()
        }
        callback.enabledChangedCallback = null
    }
}
