/*
 * Whether to ask the decoder for SDR output: only for HDR streams, only where MediaFormat's color
 * transfer request exists (API 31), and never when HDR output is to be kept.
 */
package com.renrelix.native_video_player.logic

import android.os.Build

object HdrToneMap {
    fun requestSdr(keepHdr: Boolean, sdkInt: Int, hdr: Boolean): Boolean =
        hdr && !keepHdr && sdkInt >= Build.VERSION_CODES.S
}
