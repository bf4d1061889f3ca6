/*
 * Handles back-gesture events for the dispatcher. Kind 0 starts a gesture: it picks the most
 * recently added enabled callback, first calls b() if a gesture callback c is already set, then
 * stores and notifies the new one. Other kinds send progress to c or, if c is null, to the last
 * enabled callback.
 */
package activity

class BackProgressLambda(
    val dispatcher: OnBackPressedDispatcher,
    val kind: Int
) : (BackEventCompat) -> Unit {

    override fun invoke(backEvent: BackEventCompat) {

        when (kind) {
            0 -> {
                val callbacks = dispatcher.b
                // The iterator starts at the end, so previous() walks from newest to oldest.
                val callback = callbacks.listIterator(callbacks.size)
                    .run {
                        generateSequence { if (hasPrevious()) previous() else null }
                    }.firstOrNull(OnBackPressedCallback::isEnabled)
                if (dispatcher.c != null) {
                    dispatcher.b()
                }
                dispatcher.c = callback
                callback?.handleOnBackStarted(backEvent)
            }
            else -> {
                val iterator = dispatcher.c ?: dispatcher.b.listIterator(
                    dispatcher.b.size
                ).run {
                    generateSequence { if (hasPrevious()) previous() else null }
                }.firstOrNull(OnBackPressedCallback::isEnabled)
                iterator?.handleOnBackProgressed(backEvent)
            }
        }
    }
}
