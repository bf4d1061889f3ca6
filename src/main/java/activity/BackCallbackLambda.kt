/*
 * Calls dispatcher.onBackCancelled() for kind 1 and dispatcher.updateEnabledCallbacks() for every
 * other kind.
 */
package activity

class BackCallbackLambda(val dispatcher: OnBackPressedDispatcher, val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> dispatcher.updateEnabledCallbacks()
            1 -> dispatcher.onBackCancelled()
            else -> dispatcher.updateEnabledCallbacks()
        }
    }
}
