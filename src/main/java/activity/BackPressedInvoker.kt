/*
 * Calls the dispatcher's onBackPressed method on invocation; both kind branches do the same.
 */
package activity

class BackPressedInvoker(val dispatcher: OnBackPressedDispatcher, val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> dispatcher.onBackPressed()
            else -> dispatcher.onBackPressed()
        }
    }
}
