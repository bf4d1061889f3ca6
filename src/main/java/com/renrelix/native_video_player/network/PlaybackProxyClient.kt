/*
 * Builds OkHttp clients that send non-local traffic through one HTTP proxy and answer Basic proxy
 * challenges at most once. The same Proxy instance is shared by the selector, authenticator, event
 * listener and interceptor, so each can tell this proxy's traffic apart. Failures are marked for
 * callers in two ways. AuthenticationRequired is thrown from the authenticator.
 * EndpointUnreachable is attached as a suppressed exception to connect failures toward the proxy.
 * close tears down a client's calls, pool and threads.
 */
package com.renrelix.native_video_player.network

import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection.HTTP_PROXY_AUTH
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Credentials
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal object PlaybackProxyClient {
    class AuthenticationRequired : IOException()
    class EndpointUnreachable : IOException()

    fun create(proxy: PlaybackProxyRoute.HttpProxy): OkHttpClient {
        /**
         * The host is not looked up here; resolution is left to the connection attempt.
         */
        val address = InetSocketAddress.createUnresolved(proxy.host, proxy.port)
        val javaProxy = Proxy(Proxy.Type.HTTP, address)
        return OkHttpClient.Builder()
            .proxySelector(object : ProxySelector() {
                // Local hosts, as judged by PlaybackProxyRoute.isLocalHost, go direct. Every other
                // URI gets only the proxy, so there is no direct fallback.
                override fun select(uri: URI): List<Proxy> =
                    listOf(
                        if (PlaybackProxyRoute.isLocalHost(uri.host)) {
                            Proxy.NO_PROXY
                        } else {
                            javaProxy
                        },
                    )

                override fun connectFailed(
                    uri: URI,
                    proxyAddress: SocketAddress,
                    exception: IOException,
                ) = Unit
            })
            .proxyAuthenticator { route, response ->
                proxyAuthenticate(javaProxy, proxy, route, response)
            }
            .eventListener(object : EventListener() {
                override fun connectFailed(
                    call: Call,
                    inetSocketAddress: InetSocketAddress,
                    proxy: Proxy,
                    protocol: Protocol?,
                    ioe: IOException,
                ) {
                    // Only connect failures toward this proxy are tagged; the suppressed marker is
                    // what PlaybackProxyMedia.failureCode searches for.
                    if (proxy == javaProxy && ioe is ConnectException) {
                        ioe.addSuppressed(EndpointUnreachable())
                    }
                }
            })
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    var request = chain.request()
                    // A route without a proxy counts as direct; a missing connection counts as not
                    // direct.
                    val direct =
                        chain.connection()?.route()?.proxy?.type() == Proxy.Type.DIRECT
                    // N'envoie Proxy-Authorization qu'aux requêtes HTTP passant par le proxy.
                    if (request.url.isHttps || direct) {
                        request = request.newBuilder()
                            .removeHeader("Proxy-Authorization")
                            .build()
                    }
                    return chain.proceed(request)
                }
            })
            .build()
    }

    private fun proxyAuthenticate(
        javaProxy: Proxy,
        proxy: PlaybackProxyRoute.HttpProxy,
        route: Route?,
        response: Response,
    ): Request? {
        val request = response.request
        val challenges = response.challenges()
        // Handles only a 407 from this proxy, and for HTTPS only on the CONNECT tunnel. Because &&
        // binds tighter than ||, the last clause means "non-CONNECT and HTTPS". Returning null
        // hands the response back unchanged.
        if (
            route?.proxy != javaProxy ||
            response.code != HTTP_PROXY_AUTH ||
            request.method != "CONNECT" && request.url.isHttps
        ) {
            return null
        }
        // OkHttp calls the authenticator with this synthetic challenge before opening a tunnel.
        // Returning null sends CONNECT without credentials first.
        if (challenges.any { it.scheme.equals("OkHttp-Preemptive", true) }) return null
        // With no username, or after credentials were already sent and rejected, it throws instead
        // of retrying. Example: a second 407 on a request carrying the header ends here.
        if (proxy.username.isEmpty() || request.header("Proxy-Authorization") != null) {
            throw AuthenticationRequired()
        }
        // Basic is the only scheme answered; a proxy offering only other schemes fails as
        // AuthenticationRequired.
        if (challenges.none { it.scheme.equals("Basic", true) }) {
            throw AuthenticationRequired()
        }
        return request.newBuilder()
            .header(
                "Proxy-Authorization",
                Credentials.basic(proxy.username, proxy.password, Charsets.UTF_8),
            )
            .build()
    }

    /**
     * Cancels calls, drops pooled connections and stops the dispatcher threads; the client cannot
     * run further calls after this.
     */
    fun close(client: OkHttpClient) {
        client.dispatcher.cancelAll()
        client.connectionPool.evictAll()
        client.dispatcher.executorService.shutdown()
    }
}
