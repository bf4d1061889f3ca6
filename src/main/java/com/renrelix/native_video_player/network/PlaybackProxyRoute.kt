package com.renrelix.native_video_player.network

import java.net.IDN
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

internal sealed class PlaybackProxyRoute {
    object Direct : PlaybackProxyRoute()

    object Invalid : PlaybackProxyRoute()

    class HttpProxy(
        val host: String,
        val port: Int,
        val username: String,
        val password: String
    ) : PlaybackProxyRoute() {
        override fun equals(other: Any?): Boolean =
            other is HttpProxy &&
                host == other.host &&
                port == other.port &&
                username == other.username &&
                password == other.password

        override fun hashCode(): Int =
            31 * (31 * (31 * host.hashCode() + port) + username.hashCode()) + password.hashCode()

        override fun toString(): String = "HttpProxy(configured)"
    }

    companion object {
        fun fromWire(value: Any?): PlaybackProxyRoute {
            if (value == null) return Direct
            val map = value as? Map<*, *> ?: return Invalid
            if (map["invalid"] == true) return Invalid
            val host = map["host"] as? String ?: return Invalid
            val port = map["port"] as? Number ?: return Invalid
            val username = map["username"] as? String ?: if (map["username"] == null) {
                ""
            } else {
                return Invalid
            }
            val password = map["password"] as? String ?: if (map["password"] == null) {
                ""
            } else {
                return Invalid
            }
            val portInt = port.toInt()
            if (portInt !in 1..65535 || port.toDouble() != portInt.toDouble()) return Invalid
            if (username.length > 512 || password.length > 4096 || username.contains(':')) return Invalid
            if (username.isEmpty() && password.isNotEmpty()) return Invalid
            if (username.any(::unsafeCredentialChar) || password.any(::unsafeCredentialChar)) return Invalid
            val normalizedHost = normalizeHost(host) ?: return Invalid
            return HttpProxy(normalizedHost, portInt, username, password)
        }

        fun forMedia(route: PlaybackProxyRoute, source: String): PlaybackProxyRoute {
            val uri = try {
                URI(source)
            } catch (_: URISyntaxException) {
                return route
            }
            if (uri.scheme?.lowercase(Locale.ROOT) !in setOf("http", "https")) {
                return Direct
            }
            // URI leaves host null for numeric forms such as 127.1 or 0x7f000001, so the host is
            // then taken from the authority; isLocalHost removes IPv6 brackets.
            val host = uri.host ?: uri.rawAuthority?.substringAfterLast('@')?.substringBeforeLast(':')
            if (isLocalHost(host)) return Direct
            return route
        }

        private fun normalizeHost(raw: String): String? {
            val value = raw.trim().trimEnd('.')
            if (value.isEmpty() || value.length > 253 || value.any { it.isWhitespace() || it < ' ' || "/\\?#@[]".contains(it) }) {
                return null
            }
            return try {
                if (value.contains(':')) {
                    val uri = URI("http://[$value]/")
                    if (uri.host == null) return null
                    value.lowercase(Locale.ROOT)
                } else {
                    val ascii = IDN.toASCII(value, IDN.USE_STD3_ASCII_RULES).lowercase(Locale.ROOT)
                    if (ascii.length > 253) return null
                    val uri = URI("http://$ascii/")
                    if (uri.host == null) return null
                    ascii
                }
            } catch (_: IllegalArgumentException) {
                null
            } catch (_: URISyntaxException) {
                null
            }
        }

        private fun unsafeCredentialChar(char: Char): Boolean =
            char == '\r' || char == '\n' || char == '\u0000'

        fun isLocalHost(host: String?): Boolean {
            if (host == null) return false
            // URI.host keeps an IPv6 literal's brackets, so they are removed before parsing.
            val normalized = host.lowercase(Locale.ROOT).trim().trimEnd('.').removeSurrounding("[", "]")
            if (normalized == "localhost" || normalized.endsWith(".localhost")) return true
            val words = ipv6Words(normalized)
            if (words == null) {
                // Numeric IPv4 forms (dotted, single integer, hex) that point at loopback or the zero address.
                if (normalized.all { it.isDigit() || it == '.' }) {
                    val parts = normalized.split('.')
                    if (parts.size in 2..4 &&
                        parts.all { it.isNotEmpty() && it.toLongOrNull(10) != null } &&
                        (parts.first().toLong() == 127L || parts.all { it.toLong() == 0L })
                    ) {
                        return true
                    }
                    if (parts.size == 1) {
                        val value = normalized.toLongOrNull(10)
                        if (value == 0L || value == 127L) return true
                        if (value != null && value in 0x7F00_0000L..0x7FFF_FFFFL) return true
                    }
                }
                if (normalized.startsWith("0x")) {
                    val value = normalized.substring(2).toLongOrNull(16)
                    return value == 0L ||
                        value != null && value in 0x7F00_0000L..0x7FFF_FFFFL
                }
                return false
            }
            if (words.take(7).all { it == 0 } && words[7] in 0..1) {
                return true
            }
            // IPv4-compatible or IPv4-mapped loopback (127.0.0.0/8) or zero address.
            if (words.subList(0, 5).any { it != 0 } ||
                words[5] !in listOf(0x0000, 0xFFFF) ||
                words[6] !in 0x7F00..0x7FFF && (words[6] != 0 || words[7] != 0)
            ) {
                return false
            }
            return true
        }

        private fun ipv6Words(host: String): List<Int>? {
            var value = host
            if (!value.contains(':')) return null
            if (value.contains('.')) {
                val v4Start = value.lastIndexOf(':') + 1
                val octets = value.substring(v4Start).split('.')
                if (octets.size != 4) return null
                val words = octets.map {
                    val octet = it.toIntOrNull(10)
                    if (octet == null || octet !in 0..255) return null
                    octet
                }
                val v4Separator = value.lastIndexOf(':')
                val prefix = if (v4Separator == -1) value else value.substring(0, v4Separator)
                value = "$prefix:${((words[0] shl 8) + words[1]).toString(16)}:${((words[2] shl 8) + words[3]).toString(16)}"
            }
            val sides = value.split("::")
            if (sides.size > 2) return null
            val first = parseIpv6Part(sides[0]) ?: return null
            if (sides.size == 1) return first.takeIf { it.size == 8 }
            val second = parseIpv6Part(sides[1]) ?: return null
            val missing = 8 - first.size - second.size
            return if (missing >= 1) first + List(missing) { 0 } + second else null
        }

        private fun parseIpv6Part(part: String): List<Int>? {
            if (part.isEmpty()) return emptyList()
            return part.split(':').map {
                if (it.isEmpty() || it.length > 4) return null
                it.toIntOrNull(16)?.takeIf { word -> word in 0..0xFFFF } ?: return null
            }
        }
    }
}
