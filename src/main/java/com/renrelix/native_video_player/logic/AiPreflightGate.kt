/*
 * Holds the AI picture preflight back until a registered Flutter UI is shown, so it does not slow
 * startup. Each UI registers; toggle flips whether that UI is shown and close withdraws it. The
 * gate is open while at least one open registration is shown.
 */
package com.renrelix.native_video_player.logic

class AiPreflightGate {
    private val shown = HashSet<UiRegistration>()

    val isOpen: Boolean
        get() = synchronized(shown) { shown.isNotEmpty() }

    fun register(): UiRegistration = UiRegistration()

    inner class UiRegistration : AutoCloseable {
        private var closed = false

        fun toggle() = synchronized(shown) {
            if (closed) return
            if (!shown.remove(this)) shown.add(this)
        }

        override fun close() = synchronized(shown) {
            closed = true
            shown.remove(this)
            Unit
        }
    }
}
