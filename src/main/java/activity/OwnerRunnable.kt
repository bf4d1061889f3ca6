/*
 * Runnable that, for kind 0, invalidates the owner's options menu, and for any other kind runs the
 * superclass back-press handling while tolerating two specific failures.
 */
package activity

class OwnerRunnable(val owner: ComponentActivity, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> owner.invalidateMenu()
            else -> {
                try {
                    // Runs the superclass onBackPressed through the super accessor.
                    ComponentActivity.callSuperOnBackPressed(owner)
                } catch (e: IllegalStateException) {
                    // Only this exact state-already-saved message is swallowed; any other
                    // IllegalStateException propagates.
                    if (e.message != "Can not perform this action after onSaveInstanceState") {
                        throw e
                    }
                } catch (e: NullPointerException) {
                    // Likewise, only this exact null-host message is ignored; other
                    // NullPointerExceptions propagate.
                    if (e.message != "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference") {
                        throw e
                    }
                }
            }
        }
    }
}
