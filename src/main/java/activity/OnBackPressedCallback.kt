/*
 * A back handler added to an OnBackPressedDispatcher. While enabled it gets back presses and the
 * steps of a back gesture. Changing isEnabled runs enabledChangedCallback, so the dispatcher
 * updates its registration; remove() cancels what ties it to its dispatchers.
 */
package activity

import java.util.concurrent.CopyOnWriteArrayList

abstract class OnBackPressedCallback(enabled: Boolean) {
    var isEnabled: Boolean = enabled
        set(value) {
            field = value
            enabledChangedCallback?.invoke()
        }
    var enabledChangedCallback: (() -> Unit)? = null
    private val cancellables = CopyOnWriteArrayList<Cancellable>()

    abstract fun handleOnBackPressed()

    open fun handleOnBackStarted(backEvent: BackEventCompat) {}

    open fun handleOnBackProgressed(backEvent: BackEventCompat) {}

    open fun handleOnBackCancelled() {}

    fun addCancellable(cancellable: Cancellable) {
        cancellables.add(cancellable)
    }

    fun removeCancellable(cancellable: Cancellable) {
        cancellables.remove(cancellable)
    }

    fun remove() {
        cancellables.forEach(Cancellable::cancel)
    }
}
