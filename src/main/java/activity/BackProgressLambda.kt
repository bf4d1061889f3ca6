/*
 * Handles back-gesture events for the dispatcher. Kind 0 starts a gesture: it picks the most
 * recently added enabled callback, first calls onBackCancelled() if a gesture's inProgressCallback
 * is already set, then stores and notifies the new one. Other kinds send progress to
 * inProgressCallback or, if it is null, to the last enabled callback.
 */
package activity

class BackProgressLambda(
    val dispatcher: OnBackPressedDispatcher,
    val kind: Int
) : (BackEventCompat) -> Unit {

    override fun invoke(backEvent: BackEventCompat) {

        when (kind) {
            0 -> {
                val callbacks = dispatcher.onBackPressedCallbacks
                // The iterator starts at the end, so previous() walks from newest to oldest.
                val callback = callbacks.listIterator(callbacks.size)
                    .run {
                        generateSequence { if (hasPrevious()) previous() else null }
                    }.firstOrNull(OnBackPressedCallback::isEnabled)
                if (dispatcher.inProgressCallback != null) {
                    dispatcher.onBackCancelled()
                }
                dispatcher.inProgressCallback = callback
                callback?.handleOnBackStarted(backEvent)
            }
            else -> {
                val callback = dispatcher.inProgressCallback ?: dispatcher.onBackPressedCallbacks.listIterator(
                    dispatcher.onBackPressedCallbacks.size
                ).run {
                    generateSequence { if (hasPrevious()) previous() else null }
                }.firstOrNull(OnBackPressedCallback::isEnabled)
                callback?.handleOnBackProgressed(backEvent)
            }
        }
    }
}
