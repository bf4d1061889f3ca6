/*
 * Test helpers for the native player under Robolectric: a small WebM clip with one V_VP8 track
 * (ExoPlayer's own extractor reads it), a VP8 decoder for ShadowMediaCodec and its codec list,
 * and the surface the host gives a platform view's SurfaceView once it shows.
 */
package com.renrelix.native_video_player

import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer

private const val VP8 = "video/x-vnd.on2.vp8"

private fun element(id: Long, vararg parts: ByteArray): ByteArray {
    val body = ByteArrayOutputStream().apply { parts.forEach(::write) }.toByteArray()
    val out = ByteArrayOutputStream()
    val idBytes = (3 downTo 0).map { (id shr (8 * it)).toByte() }.dropWhile { it == 0.toByte() }
    idBytes.forEach { out.write(it.toInt()) }
    out.write(0x01) // eight-byte size
    for (shift in 48 downTo 0 step 8) out.write((body.size.toLong() shr shift).toInt() and 0xff)
    out.write(body)
    return out.toByteArray()
}

private fun uint(id: Long, value: Long) = element(id, ByteArray(4) { (value shr (8 * (3 - it))).toByte() })

private fun text(id: Long, value: String) = element(id, value.toByteArray())

/** A 320x240 WebM clip of [frames] VP8 key frames, 40 ms apart; returns its path. */
fun webmClip(name: String, frames: Int = 10): String {
    val blocks = (0 until frames).map { i ->
        element(0xA3, byteArrayOf(0x81.toByte(), (i * 40 shr 8).toByte(), (i * 40).toByte(), 0x80.toByte()), ByteArray(32) { i.toByte() })
    }
    val bytes = element(0x1A45DFA3, text(0x4282, "webm"), uint(0x4287, 2), uint(0x4285, 2)) +
        element(
            0x18538067,
            element(0x1549A966, uint(0x2AD7B1, 1_000_000), element(0x4489, ByteBuffer.allocate(4).putFloat(frames * 40f).array())),
            element(
                0x1654AE6B,
                element(0xAE, uint(0xD7, 1), uint(0x73C5, 1), uint(0x83, 1), text(0x86, "V_VP8"), element(0xE0, uint(0xB0, 320), uint(0xBA, 240))),
            ),
            element(0x1F43B675, uint(0xE7, 0), *blocks.toTypedArray()),
        )
    val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.webm")
    file.writeBytes(bytes)
    return file.absolutePath
}

/** A VP8 decoder that passes each frame through, listed where MediaCodecList finds it. */
fun installVp8Decoder() {
    ShadowMediaCodec.addDecoder(VP8, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
    val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
        .setMediaFormat(MediaFormat.createVideoFormat(VP8, 1920, 1080))
        .setIsEncoder(false)
        .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
            profile = MediaCodecInfo.CodecProfileLevel.VP8ProfileMain
            level = MediaCodecInfo.CodecProfileLevel.VP8Level_Version0
        }))
        .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
        .build()
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.vp8.decoder").setCapabilities(capabilities).build())
}

/**
 * What the host does once the view shows: its SurfaceView's holder gets a 320x240 surface, which
 * the caller releases after the view is disposed.
 */
fun handSurface(view: View): Surface {
    val fake = shadowOf(view as SurfaceView).fakeSurfaceHolder
    val surface = Surface(SurfaceTexture(0))
    val holder = object : SurfaceHolder by fake {
        override fun getSurface() = surface
    }
    fake.callbacks.toList().forEach {
        it.surfaceCreated(holder)
        it.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 240)
    }
    return surface
}
