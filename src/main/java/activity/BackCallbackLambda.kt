/*
 * Calls dispatcher.b() for kind 1 and dispatcher.c() for every other kind.
 */
package activity

class BackCallbackLambda(val dispatcher: OnBackPressedDispatcher, val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> dispatcher.c()
            1 -> dispatcher.b()
            else -> dispatcher.c()
        }
    }
}
