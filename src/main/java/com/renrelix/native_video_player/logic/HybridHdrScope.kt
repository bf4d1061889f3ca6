/*
 * Which streams the hybrid HDR renderer reports its decoder for.
 */
package com.renrelix.native_video_player.logic

enum class HybridHdrScope {
    NONE,
    HDR,
    ALL;

    fun covers(hdr: Boolean): Boolean = this == ALL || (this == HDR && hdr)
}
