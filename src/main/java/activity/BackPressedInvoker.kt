/*
 * Calls the dispatcher's e method on invocation; both kind branches do the same.
 */
package activity

class BackPressedInvoker(val dispatcher: OnBackPressedDispatcher, val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> dispatcher.e()
            else -> dispatcher.e()
        }
    }
}
