/*
 * Gain policy for clear voice: a buffer's peak (0..1) picks a gain that brings it toward
 * TARGET_PEAK, between MIN_GAIN and MAX_GAIN; silence keeps unity gain. Gains move toward the
 * target a step at a time, falling faster than they rise so loud bursts are caught quickly.
 */
package com.renrelix.native_video_player.logic

object ClearVoiceGain {
    const val TARGET_PEAK = 0.7f
    const val MIN_GAIN = 0.5f
    const val MAX_GAIN = 2f
    private const val SILENCE = 0.01f

    fun target(peak: Float): Float {
        if (peak < SILENCE) return 1f
        return (TARGET_PEAK / peak).coerceIn(MIN_GAIN, MAX_GAIN)
    }

    fun smooth(current: Float, target: Float): Float {
        val step = if (target < current) 0.5f else 0.1f
        return current + (target - current) * step
    }
}
