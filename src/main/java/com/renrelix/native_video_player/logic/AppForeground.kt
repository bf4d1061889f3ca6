/*
 * Whether the app is in the foreground, from MainActivity's lifecycle: resume and window focus
 * bring it forward, pause, stop and leaving for home send it back (MainActivity does not report a
 * pause while in PiP, so PiP counts as foreground). Listeners hear each change; the native video
 * view pauses playback when the app goes to the background.
 */
package com.renrelix.native_video_player.logic

import java.util.concurrent.CopyOnWriteArrayList

object AppForeground {
    @Volatile
    var isForeground = false
        private set
    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    fun addListener(listener: (Boolean) -> Unit) { listeners.add(listener) }

    fun removeListener(listener: (Boolean) -> Unit) { listeners.remove(listener) }

    /** Losing focus alone (a dialog, a PiP window) leaves the state as it is. */
    fun onWindowFocus(hasFocus: Boolean) { if (hasFocus) set(true) }

    fun onResume() = set(true)

    fun onPause() = set(false)

    fun onStop() = set(false)

    fun onUserLeaveHint() = set(false)

    private fun set(value: Boolean) {
        if (isForeground == value) return
        isForeground = value
        for (listener in listeners) listener(value)
    }
}
