/*
 * Builds Media3 media sources whose HTTP loads go through an OkHttp client bound to a proxy,
 * reusing that client while the proxy stays the same. current and client always change together:
 * source replaces both when the proxy differs, and clear closes and resets both. failureCode turns
 * a playback failure into a short category by walking its cause chain.
 */
package com.renrelix.native_video_player.network

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import okhttp3.OkHttpClient

@UnstableApi
internal class PlaybackProxyMedia(
    private val context: Context,
) {
    private var current: PlaybackProxyRoute.HttpProxy? = null
    private var client: OkHttpClient? = null

    fun source(
        proxy: PlaybackProxyRoute.HttpProxy,
        item: MediaItem,
    ): MediaSource {
        // Compared with equals, so the same proxy settings keep the existing client and its
        // connection pool.
        if (proxy != current) {
            clear()
            current = proxy
            client = PlaybackProxyClient.create(proxy)
        }
        val transport = client ?: error("Required value was null.")
        val factory =
            OkHttpDataSource.Factory(transport)
                .setUserAgent("VLC/3.0.20 LibVLC/3.0.20")
        // DefaultDataSource handles local URIs itself and hands http and https loads to the OkHttp
        // factory.
        return DefaultMediaSourceFactory(DefaultDataSource.Factory(context, factory))
            .setLoadErrorHandlingPolicy(
                DefaultLoadErrorHandlingPolicy(6),
            )
            .createMediaSource(item)
    }

    fun clear() {
        client?.let(PlaybackProxyClient::close)
        client = null
        current = null
    }

    companion object {
        fun failureCode(failure: Throwable): String? {
            // Yields the failure, then each cause in turn, until a cause is null.
            val chain = generateSequence(failure) { it.cause }
            // Order decides the category. For example, an HttpDataSourceException caused by a
            // tagged ConnectException yields "connection", not "stream".
            return when {
                chain.any { it is PlaybackProxyClient.AuthenticationRequired } -> "authentication"
                chain.any { cause ->
                    cause.suppressed.any { it is PlaybackProxyClient.EndpointUnreachable }
                } -> "connection"
                chain.any { it is HttpDataSource.HttpDataSourceException } -> "stream"
                else -> null
            }
        }
    }
}
