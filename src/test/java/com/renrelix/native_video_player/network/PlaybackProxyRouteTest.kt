/*
 * Tests PlaybackProxyRoute's rules for hosts. It checks which spellings of loopback count as
 * local, that media URLs use the HttpProxy route unless their host is local or they are file URLs,
 * and that unusable hosts or ports parse to Invalid. The proxy field is parsed from the same map
 * shape the channel settings use.
 */
package com.renrelix.native_video_player.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.Proxy
import java.net.URI

class PlaybackProxyRouteTest {
    private val proxy = PlaybackProxyRoute.fromWire(mapOf("host" to "proxy.example", "port" to 8080))

    @Test
    fun loopbackFormsAreLocal() {
        // Covers a short dotted form, full dotted, a hex integer, IPv4-mapped IPv6, IPv6 loopback
        // and the name localhost.
        for (host in listOf("127.1", "127.0.0.1", "0x7f000001", "::ffff:127.0.0.1", "::1", "localhost")) {
            assertTrue(host, PlaybackProxyRoute.isLocalHost(host))
        }
        // The same notations for addresses that are not loopback must not count as local.
        for (host in listOf("example.com", "10.0.0.1", "0x08080808", "::ffff:8.8.8.8", "2001:db8::1")) {
            assertFalse(host, PlaybackProxyRoute.isLocalHost(host))
        }
    }

    @Test
    fun mediaGoesThroughTheProxyUnlessLocal() {
        assertTrue(proxy is PlaybackProxyRoute.HttpProxy)
        // A remote https URL gets the very route it was given.
        assertEquals(proxy, PlaybackProxyRoute.forMedia(proxy, "https://cdn.example.com/a.m3u8"))
        // Loopback hosts in short, hex and bracketed IPv4-mapped forms, with and without a port,
        // all go direct.
        for (url in listOf("http://127.1/a.mp4", "http://0x7f000001:80/a", "http://[::ffff:127.0.0.1]/a")) {
            assertEquals(url, PlaybackProxyRoute.Direct, PlaybackProxyRoute.forMedia(proxy, url))
        }
        // A file URL has no host and goes direct.
        assertEquals(PlaybackProxyRoute.Direct, PlaybackProxyRoute.forMedia(proxy, "file:///sdcard/a.mp4"))
        // The client's selector gets IPv6 hosts still in brackets.
        val selector = PlaybackProxyClient.create(proxy as PlaybackProxyRoute.HttpProxy).proxySelector
        // "[::1]" still counts as local in its brackets, so the selector gives only NO_PROXY.
        assertEquals(Proxy.NO_PROXY, selector.select(URI("http://[::1]:8080/a")).single())
    }

    @Test
    fun unsafeHostsAndPortsAreInvalid() {
        // A slash, an "@", a space or an empty host each make the route Invalid; so does port 0.
        for (host in listOf("a/b", "user@host", "a b", "")) {
            assertEquals(host, PlaybackProxyRoute.Invalid, PlaybackProxyRoute.fromWire(mapOf("host" to host, "port" to 80)))
        }
        assertEquals(PlaybackProxyRoute.Invalid, PlaybackProxyRoute.fromWire(mapOf("host" to "a.example", "port" to 0)))
    }
}
