/*
 * Whether to ask the decoder for SDR output: only for HDR streams, only where MediaFormat's color
 * transfer request exists (API 31), and never when HDR output is to be kept.
 */
package com.renrelix.native_video_player.logic

object HdrToneMap {
    fun requestSdr(keepHdr: Boolean, sdkInt: Int, hdr: Boolean): Boolean =
        hdr && !keepHdr && sdkInt >= 31
}
