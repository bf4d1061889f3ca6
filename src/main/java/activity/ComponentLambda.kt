/*
 * Produces per-activity objects by kind: 0 gives a SavedStateViewModelFactory seeded with the
 * intent extras or null, 1 calls reportFullyDrawn, 2 gives a FullyDrawnReporter whose callback is
 * a kind-1 lambda, and any other kind gives an OnBackPressedDispatcher that falls back to
 * OwnerRunnable kind 1.
 */
package activity

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.SavedStateViewModelFactory

class ComponentLambda(val owner: ComponentActivity, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> SavedStateViewModelFactory(
                owner.application,
                owner,
                if (owner.intent != null) owner.intent.extras else null
            )
            1 -> {
                owner.reportFullyDrawn()
            }
            2 -> FullyDrawnReporter(owner.reportFullyDrawnExecutor, ComponentLambda(owner, 1))
            else -> {
                val dispatcher =
                    OnBackPressedDispatcher(OwnerRunnable(owner, 1))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and above the observer is always added on the main thread; calls
                    // from other threads post the registration, so the dispatcher is returned
                    // before it is registered.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper()).post {
                            ComponentActivity.addObserverForBackInvoker(owner, dispatcher)
                        }
                    } else {
                        ComponentActivity.addObserverForBackInvoker(owner, dispatcher)
                    }
                }
                dispatcher
            }
        }
    }
}
